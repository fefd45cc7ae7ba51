/*
 * Queries the pay server for gifts owed to this device and reports which gift orders were
 * delivered. getQryGivenGift runs only when the "given_gift" online parameter is 1 and no query
 * has yet succeeded with a listener. It posts the app id and device id, turns each returned gift
 * into an orderNo/prodId/quantity map, saves the list in GiftStore and passes it to the listener;
 * every other path gives the listener an empty list. upSendGivenGiftResult marks the orders
 * pending in GiftStore, then posts one result entry per comma-separated id. Both requests choose
 * their host through getBaseUrl.
 */
package app.analytics;

import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.givengift.bean.GivenGift;
import com.common.common.givengift.bean.GivenGiftData;
import com.common.common.givengift.bean.PayQryGivenGiftOut;
import com.common.common.givengift.bean.UpGivenGiftResult;
import com.common.common.givengift.net.NetCallback;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.NumberFormatter;
import com.common.common.utils.UnionIdUtils;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gift.GiftStore;
import net.HttpClient;
import payresult.UpSendResponse;

/**
 * 查询补发礼物及上报礼物发放结果
 */
public class GivenGiftProviderImpl implements GivenGiftProvider {
    // 赠送礼物配置在线参数
    private static String GIVEN_GIFT_ONLINE_KEY = "given_gift";
    /**
     * Appended to the host picked by getBaseUrl.
     */
    private static String UPLOAD_GIFT_PATH = "/PayServer/givenGift/upSendGivenGiftResult";
    private static String QUERY_GIFT_PATH = "/PayServer/givenGift/qryGivenGift";

    private String logTag = "GivenGiftProviderImp";
    /**
     * Set only in the success callback and only when a listener was given; nothing resets it, so
     * once set, every later getQryGivenGift on this instance returns an empty list without a
     * request.
     */
    private boolean queryGivenGift = false;

    private String getBaseUrl() {
        String newPayUrl = "https://payverify.gameserver.example:8640";
        String oldPayUrl = "https://pay.gameserver.example:8609";

        // The "enable_remove_new_order" online parameter decides the host, with the
        // "enableRemoveNewOrder" pay constant (default 0) as the parse default. Example: "1"
        // selects the first host, "0" the second.
        int enable = NumberFormatter.parseInt(AppConfig2.getOnlineConfigParams("enable_remove_new_order"), PayConstantReader.getIntConstant("enableRemoveNewOrder", 0));
        return enable == 1 ? newPayUrl : oldPayUrl;
    }

    @Override
    public void getQryGivenGift(GetGivenGiftCallback listener) {
        // Any value other than 1, including a missing parameter (parse default 0), turns the query
        // off.
        boolean haveGivenGift = NumberFormatter.parseInt(AppConfig2.getOnlineConfigParams(GIVEN_GIFT_ONLINE_KEY), 0) == 1;
        DebugFlags.logDebug(logTag, "getQryGivenGift: haveGivenGift = " + haveGivenGift + ", queryGivenGift = " + queryGivenGift);
        if (!queryGivenGift && haveGivenGift) { // 配置了赠送礼物且尚未查询过
            Map<String, Object> params = new HashMap<>();
            // SDK builds identify the app with a key from UnionIdUtils; all others send the region
            // code.
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                params.put("aid", UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
            } else {
                params.put("aid", UserAppHelper.getRegionCode());
            }
            //设备ID
            params.put("deviceId", UserAppHelper.getDeviceStatus(false));
            String url = getBaseUrl() + QUERY_GIFT_PATH; // 后台地址
            // The anonymous TypeToken subclass keeps the generic type so the response can be
            // deserialized into PayQryGivenGiftOut.
            Type type = new TypeToken<PayQryGivenGiftOut>() {
            }.getType();
            HttpClient.post(params, url, 1, type, new NetCallback<PayQryGivenGiftOut>() {
                @Override
                public void onSuccess(PayQryGivenGiftOut out) {
                    DebugFlags.logDebug(logTag, "getQryGivenGift---onSuccess---code:" + out.getCode() + ",msg:" + out.getMsg());
                    List<Map<String, String>> giftList = new ArrayList<>();
                    GivenGiftData data = out.getData();
                    // With no data or no gift list, an empty list is still saved to GiftStore and
                    // passed to the listener.
                    if (data != null && data.getGiftList() != null) {
                        for (GivenGift gift : data.getGiftList()) {
                            Map<String, String> map = new HashMap<>();
                            map.put("orderNo", gift.getId());
                            map.put("prodId", gift.getProdId());
                            // The product count is sent as text, e.g. 3 becomes "3".
                            map.put("quantity", gift.getProdNum() + "");
                            giftList.add(map);
                        }
                    }
                    GiftStore.saveGifts(giftList);
                    if (listener != null) {
                        // Set before the callback, so a listener that queries again from inside it
                        // gets the empty-list path.
                        queryGivenGift = true;
                        DebugFlags.logDebug(logTag, "getQryGivenGift result = " + giftList);
                        listener.onGivenGiftCallback(giftList);
                    }
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    DebugFlags.logDebug(logTag, "getQryGivenGift---onFailed---code:" + code + ",errorMsg:" + errorMsg);
                    if (listener != null) {
                        // Failure leaves the flag unset, so a later call queries again.
                        listener.onGivenGiftCallback(new ArrayList<>());
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onGivenGiftCallback(new ArrayList<>());
            }
        }
    }

    @Override
    public void upSendGivenGiftResult(String orderNO) {
        DebugFlags.logDebug(logTag, "upSendGivenGiftResult: orderNO:" + orderNO);
        if (TextUtils.isEmpty(orderNO)) {
            DebugFlags.logError(logTag, "upSendGivenGiftResult: empty orderNo !");
            return;
        }
        // Orders are marked pending before the upload starts and stay so whatever the outcome,
        // because both callbacks below only log.
        GiftStore.markPending(orderNO);
        Map<String, Object> params = new HashMap<>();
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            params.put("aid", UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
        } else {
            params.put("aid", UserAppHelper.getRegionCode());
        }
        params.put("deviceId", UserAppHelper.getDeviceStatus(false));
        List<UpGivenGiftResult> upSendGiftResList = new ArrayList<>();
        // Example: "A1,B2" gives two entries, A1 and B2; "A1," gives one, since String.split drops
        // trailing empty strings, while a leading comma yields an empty id.
        String[] orderNOList = orderNO.split(",");
        for (String id : orderNOList) {
            UpGivenGiftResult up = new UpGivenGiftResult();
            up.setId(id);
            upSendGiftResList.add(up);
        }
        params.put("upSendGiftResList", upSendGiftResList);
        String url = getBaseUrl() + UPLOAD_GIFT_PATH; // 后台地址
        Type type = new TypeToken<UpSendResponse>() {
        }.getType();
        HttpClient.post(params, url, 1, type, new NetCallback<UpSendResponse>() {
            @Override
            public void onSuccess(UpSendResponse response) {
                DebugFlags.logDebug(logTag, "upSendGivenGiftResult---onSuccess---code:" + response.getCode() + ",msg:" + response.getMsg());
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                DebugFlags.logDebug(logTag, "upSendGivenGiftResult---onFailed---code:" + code + ",errorMsg:" + errorMsg);
            }
        });
    }
}

/*
 * Builds analytics events for the purchase flow and sends them through AppInitHelper, mostly under
 * the "in_app_purchase" event name with an "action" field that tells each step apart. Instance
 * methods and static methods both fill a HashMap with product, order and status fields, then track
 * it. Many events also merge the recent-request details from getRecentPaymentDetails, which only
 * adds data on the GOOGLE or AMAZON pay channel. Success and failure paths can look up the stored
 * order by ID through PaySqliteHelper, and successful purchases also go to StatisticHelper,
 * GravityEngineBridge, ApplogHelper and RevenueReporter. The singleton holds no per-call state.
 */
package com.common.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.ads.bridge.StatisticFilter;
import app.ads.bridge.StatisticHelper;
import codec.ByteStringDecoder;
import com.android.volley.RequestStatusRecord;
import com.common.common.Channel;
import com.common.common.PayConstantReader;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DebugFlags;
import com.common.newstatistic.StatisticsManager;
import com.google.gson.Gson;
import orderstats.OrderStatsStore;
import sdk.bridge.ApplogHelper;
import sdk.bridge.GravityEngineBridge;
import sdk.bridge.RevenueReporter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PayStatisticUtil {
    /**
     * Shared Gson instance; only startVerifyOrderStatistic uses it, to turn the stored order info
     * into JSON.
     */
    private static final Gson GSON = new Gson();
    private static String TAG = "PayModule-PayStatisticUtil";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile PayStatisticUtil instance;

    /**
     * Private so that getInstance is the only way to get an instance; the static event methods
     * need none.
     */
    private PayStatisticUtil() {
    }

    /**
     * Lazy singleton: the first null check skips the lock once the instance exists, and the second
     * check inside the lock stops two racing threads from each creating one.
     */
    public static PayStatisticUtil getInstance() {
        if (instance == null) {
            synchronized (PayStatisticUtil.class) {
                if (instance == null) {
                    instance = new PayStatisticUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a new map, empty unless the current pay channel is GOOGLE or AMAZON and a recent
     * request record exists. In that case it always adds "recent_pay_type", and when
     * doWithNetworkStatus is true it also adds the recent request's success flag and business
     * name. That makes at most three entries, which matches the initial capacity. Callers merge
     * the result with putAll, so these keys overwrite any keys of the same name that the caller
     * already set.
     */
    private static HashMap<String, Object> getRecentPaymentDetails(boolean doWithNetworkStatus) {
        HashMap<String, Object> extra = new HashMap<>(3);

        // The pay channel is read with an empty-string argument, and only an exact match with one
        // of the two channel strings goes on.
        String currentChannel = PayManagerCom.getInstance().getPayChannel("");
        if (!TextUtils.equals(Channel.GOOGLE.getChannel(), currentChannel)
            && !TextUtils.equals(Channel.AMAZON.getChannel(), currentChannel)) {
            return extra;
        }

        RequestStatusRecord.RecentStatus recentInfo = RequestStatusRecord.getRecentRequestInfo();
        if (recentInfo == null) {
            return extra;
        }

        boolean isSuccess = recentInfo.getRequestSuccess();
        String bizName = recentInfo.getBizName();


        extra.put("recent_pay_type", AdRequest2.getPayType());
        // Callers that pass false get only the pay type, with no network status and no log line.
        if (!doWithNetworkStatus) {
            return extra;
        }
        extra.put("recent_net_status", isSuccess);
        extra.put("recent_net_bizname", bizName);

        LogUtil.log(TAG, "支付成功事件_recent_request_status_" + bizName + ":" + isSuccess);

        return extra;
    }

    private void log(String msg) {
        LogUtil.log(TAG, msg);
    }

    /**
     * Records the "create_order" style event. sceneId appears only in the log line and is not put
     * in the map. The order ID goes under "msg" only when it is non-empty, and the recent details
     * are merged with network status.
     */
    private void newOrderEvent(String productID, String orderAction, int sceneId, String orderID) {
        log("buyProductEvent---sku:" + productID + "," +
            "action:" + orderAction + "," +
            "payType:" + sceneId);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", orderAction);
        map.put("", productID);
        if (!TextUtils.isEmpty(orderID)) {
            map.put("msg", orderID);
        }

        map.putAll(getRecentPaymentDetails(true));
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    /**
     * Static and instance-free, so callers can report ad removal without the singleton. Only this
     * one of the four ad events merges the recent payment details (without network status).
     */
    public static void onRemoveAdsStatic() {
        LogUtil.log(TAG, "onRemoveAdsStatic");

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "remove_ads");
        map.putAll(getRecentPaymentDetails(false));
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public static void onRemoveVideoAdsStatic() {
        LogUtil.log(TAG, "onRemoveVideoAdsStatic");

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "remove_video_ads");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public static void onRestoreAdsStatic() {
        LogUtil.log(TAG, "onRestoreAdsStatic");

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "restore_ads");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public static void onRestoreVideoAdsStatic() {
        LogUtil.log(TAG, "onRestoreVideoAdsStatic");

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "restore_video_ads");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    /**
     * Reports a confirmed purchase to every sink: StatisticHelper with the total price, the
     * "in_app_purchase" complete/succeed event, then either the detailed dry-run report or applog
     * plus the normal report, and lastly the revenue reporter on matching channels.
     */
    public static void onSucceedEvent(String orderID, String platOrderID, Float price, String productName, String productID, String priceCurrencyCode, String msg, String orderType, int quantity) {
        LogUtil.log(TAG, "onSucceedEvent---orderID:" + orderID + "," +
            "platOrderID:" + platOrderID + "," +
            "amount:" + price + "," +
            "contentType:" + productName + "," +
            "contentId:" + productID + "," +
            "currency:" + priceCurrencyCode + "," +
            "verify:" + msg + "," +
            "orderType:" + orderType);

        // The Float goes through its string form so BigDecimal sees the short decimal, not the
        // binary expansion; for example 0.99 times quantity 3 gives 2.97 exactly before
        // floatValue. A null price becomes the text "null", which BigDecimal rejects with
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(price + "");
        BigDecimal b2 = new BigDecimal(quantity);
        float count = b1.multiply(b2).floatValue();
        LogUtil.log(TAG, "totalPrice:" + count);
        StatisticHelper.logPurchaseInfo(count, productName, productID, priceCurrencyCode);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "complete");
        map.put("result", "succeed");
        // The order ID goes under the key returned by ByteStringDecoder; the other order-keyed
        // events use the same call.
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderID);
        map.put("plat_orderID", platOrderID);
        map.put("price", price);
        map.put("_desc", productName);
        map.put("", productID);
        map.put("currency", priceCurrencyCode);
        map.put("verify", msg);
        map.put("order_type", orderType);
        map.put("quantity", quantity);

        map.putAll(getRecentPaymentDetails(true));

        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
        // The config flag picks the path: when it is true only the detailed GravityEngine report
        // is sent, and applog is skipped; it defaults to false.
        if (PayConstantReader.getBooleanConstant("isGravityEngineDryRunMode",
            false)) {//Gravity Engine DryRun模式
            // The total is scaled by 100 and cast to int, which truncates toward zero; a total of
            // 2.97 gives 297. The pay channel is looked up from the product ID on each call.
            GravityEngineBridge.getInstance().reportPayEventDetailed(
                (int) (count * 100), priceCurrencyCode, orderID,
                productID, PayManagerCom.getPayChannelStatic(productID),
                quantity,
                productID, orderType);
        } else {
            ApplogHelper.getInstance().eventPurchase(orderType, productID, orderID, quantity, PayManagerCom.getPayChannelStatic(productID), true, count);////applog统计
            GravityEngineBridge.getInstance().reportPayEvent(
                (int) (count * 100), priceCurrencyCode, orderID,
                productID, PayManagerCom.getPayChannelStatic(productID));
        }

        // The revenue value comes from PayManagerCom's stored product price, not from the price
        // argument or the total, and it is sent only when that price is non-zero and the full
        // channel name contains the GOOGLE channel string.
        String fullChannelName = ChannelUtil.getInstance().getFullChannelName();
        float productPrice = PayManagerCom.getInstance().getProductPrice(productID);

        if (productPrice != 0 && !TextUtils.isEmpty(fullChannelName) && fullChannelName.contains(Channel.GOOGLE.getChannel())) {
            RevenueReporter.getInstance().reportPrice(productPrice);
        }
    }

    /**
     * Short form for events with no subscription count or quantity; passing 0 for both keeps those
     * keys out of the map.
     */
    private void payEvent(String action, String productID) {
        LogUtil.log(TAG, "payEvent---eventId:" + action + "" + productID);
        payEvent(action, productID, 0, 0);
    }

    public static void payPerformanceEvent(HashMap<String, Object> map) {
        AppInitHelper.trackEventWithFlag("pay_performance", map, 1);
    }

    /**
     * Turns one stored order map into a "fix_order_query" event. The quantity defaults to 1 when
     * it is absent or empty, and the order's "action" value is reported as "result".
     */
    private void queryFixOrderEvent(Map<String, String> orderInfo) {
        LogUtil.log(TAG, "queryFixOrderEvent");
        String orderNO = orderInfo.get("orderNo");
        String productID = orderInfo.get("prodId");
        String event = orderInfo.get("action");
        String quantity = orderInfo.get("quantity");
        int quantityNum = 1;
        if (quantity != null && !TextUtils.isEmpty(quantity)) {
            quantityNum = Integer.parseInt(quantity);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "fix_order_query");
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderNO);
        map.put("", productID);
        map.put("result", event);
        map.put("quantity", quantityNum);
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    /**
     * Same shape as queryFixOrderEvent, but a quantity that fails to parse is caught, so the event
     * is still sent with the default of 1.
     */
    private void queryRefundProductEvent(Map<String, String> orderInfo) {
        DebugFlags.log(TAG, "queryRefundProductEvent");
        String orderNO = orderInfo.get("orderNo");
        String productID = orderInfo.get("prodId");
        String quantity = orderInfo.get("quantity");
        int quantityNum = 1;
        if (quantity != null && !TextUtils.isEmpty(quantity)) {
            try {
                quantityNum = Integer.parseInt(quantity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "refund_product_query");
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderNO);
        map.put("", productID);
        map.put("quantity", quantityNum);
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public static void querySubsEvent(String productID) {
        LogUtil.log(TAG, "querySubsEvent---sku:" + productID);

        HashMap<String, Object> map = new HashMap<>();
        map.put("", productID);
        map.put("action", "query_subscription");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    /**
     * Sends the complete/failed event with network status at once, then emits "pay_failed" style
     * tracking through payFailEvent. With an empty product ID, the first stored record for the
     * order supplies it; if no record matches, no pay_fail event is sent. The flush comes right
     * after the query call, not inside its callback.
     */
    public void buyFailedStatistic(Context context, String orderID, String productID, int responseCode, String
        message) {
        log("buyFailedStatistic---orderID:" + orderID + "," +
            "errorMsg:" + message);

        HashMap<String, Object> inAppMap = new HashMap<>();
        inAppMap.putAll(getRecentPaymentDetails(true));
        inAppMap.put("action", "complete");
        inAppMap.put("result", "failed");
        inAppMap.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderID);
        inAppMap.put("", productID);
        inAppMap.put("error_code", responseCode);
        inAppMap.put("msg", message);
        AppInitHelper.trackEvent("in_app_purchase", inAppMap);

        if (TextUtils.isEmpty(productID)) {
            PaySqliteHelper.getInstance(context).queryByOrderId(orderID, new PaySqliteHelper.QueryCallback() {
                @Override
                public void onQuerySuccess(List<PayData> mList) {
                    if (mList.size() > 0) {
                        PayData bean = mList.get(0);
                        payFailEvent(bean.productId);
                    }
                }
            });
        } else {
            payFailEvent(productID);
        }

        StatisticsManager.getInstance().flush();
    }

    public void buyProductEvent(String productID, String orderAction) {
        LogUtil.log(TAG, "buyProductEvent---sku:" + productID + "," +
            "action:" + orderAction);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", orderAction);
        map.put("", productID);
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    /**
     * Marks the hand-off to the platform purchase ("platform_buy"); the recent details are merged
     * without network status.
     */
    public void buyProductStatistic(String productID, String orderID) {
        log("buyProductStatistic---productID:" + productID + "," +
            "orderID:" + orderID);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "platform_buy");
        map.put("", productID);
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderID);
        map.putAll(getRecentPaymentDetails(false));
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    /**
     * Product price, description and ID come from the first stored record for the order. With no
     * record, neither the success event nor pay_success is sent. The statistics flush is called
     * after the query call returns, not from the callback.
     */
    public void buySucceedStatistic(Context context, final String orderID, final String platOrderID, final String
        priceCurrencyCode, final String msg, final String orderType, final int quantity) {
        log("buySucceedStatistic---orderID:" + orderID + "," +
            "platOrderID:" + platOrderID + "," +
            "verify:" + msg + "," +
            "orderType:" + orderType + "," +
            "quantity:" + quantity);

        PaySqliteHelper.getInstance(context).queryByOrderId(orderID, new PaySqliteHelper.QueryCallback() {
            @Override
            public void onQuerySuccess(List<PayData> mList) {
                if (mList.size() > 0) {
                    LogUtil.log("COM-AppsFlyer", "" + mList.toString());
                    PayData bean = mList.get(0);
                    LogUtil.log("COM-AppsFlyer", "" + bean.toString());
                    // onSucceedEvent must get the stored price, because it multiplies that price
                    // by the quantity to get the reported total.
                    onSucceedEvent(orderID, platOrderID, bean.productPrice, bean.productDesc, bean.productId, priceCurrencyCode, msg, orderType, quantity);
                    paySuccessEvent(bean.productId, quantity);
                }
            }
        });

        StatisticsManager.getInstance().flush();
    }

    /**
     * Passes the channel name as the fourth argument, so it is stored under "result", while
     * "purchase_type" gets an empty string.
     */
    public void doOnPurchaseResultStatistic(String productID, String orderID, String channelName) {
        log("doOnPurchasesUpdatedStatistic---productID:" + productID + "," +
            "orderID:" + orderID);

        doOnPurchasesUpdatedStatistic(productID, orderID, "", channelName);
    }

    /**
     * Passes the purchase type as the third argument, so it is stored under "purchase_type", and
     * "result" gets an empty string.
     */
    public void doOnPurchasesUpdatedStatistic(String productID, String orderID, String result) {
        log("doOnPurchasesUpdatedStatistic---productID:" + productID + "," +
            "orderID:" + orderID + "," +
            "purchaseType:" + result);

        doOnPurchasesUpdatedStatistic(productID, orderID, result, "");
    }

    public void fixOrderResultStatistic(String orderNO, String orderStats, String msg) {
        LogUtil.log(TAG, "fixOrderResultStatistic---orderNO:" + orderNO + "," +
            "orderStats:" + orderStats + "," +
            "msg:" + msg);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "fix_order_result");
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderNO);
        map.put("status", orderStats);
        map.put("msg", msg);
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    /**
     * The response code is stored as a string, and the event has no product ID.
     */
    public void inAppMessagingSubsEvent(int responseCode) {
        LogUtil.log(TAG, "inAppMessagingSubsEvent start.");

        HashMap<String, Object> map = new HashMap<>();//没有产品ID
        map.put("status", responseCode + "");
        map.put("action", "in_app_messaging_subscription");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public void initiatePurchaseFlowStatistic(String productId, String orderID) {
        log("initiatePurchaseFlowStatistic---productID:" + productId + "," +
            "orderID:" + orderID);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "platform_ready");
        map.put("", productId);
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderID);
        map.putAll(getRecentPaymentDetails(false));
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    /**
     * Emits two events in a row: pay_click first, then the in_app_purchase "create_order" event
     * with the order ID.
     */
    public void newOrderStatistic(String productID, int sceneId, String orderID) {
        log("newOrderStatistic---productID:" + productID + "," +
            "payType:" + sceneId);

        payClickEvent(productID);
        newOrderEvent(productID, "create_order", sceneId, orderID);
    }

    public void payClickEvent(String productID) {
        LogUtil.log(TAG, "payClickEvent---sku:" + productID);
        payEvent("pay_click", productID);
    }

    public void payFailEvent(String productID) {
        LogUtil.log(TAG, "payFailEvent---sku:" + productID);
        payEvent("pay_fail", productID);
    }


    public void payShowEvent(String productID) {
        LogUtil.log(TAG, "payShowEvent---sku:" + productID);
        payEvent("pay_show", productID);
    }

    /**
     * A quantity of 0 leaves the "quantity" key out; pay_success also adds the mode name, mode
     * level and recent details in payEvent.
     */
    public void paySuccessEvent(String productID, int quantity) {
        LogUtil.log(TAG, "paySuccessEvent---sku:" + productID);
        payEvent("pay_success", productID, 0, quantity);
    }

    /**
     * Sends one fix_order_query event per map, in list order; a null or empty list sends nothing.
     */
    public void queryFixOrderStatistic(List<Map<String, String>> ofList) {
        LogUtil.log(TAG, "queryFixOrderStatistic");

        if (ofList != null && ofList.size() > 0) {
            for (int i = 0; i < ofList.size(); i++) {
                queryFixOrderEvent(ofList.get(i));
            }
        }
    }

    /**
     * Puts the purchase token under the same decoded order-ID key that the other order events use.
     */
    public void queryPayStatusEvent(String productID, String purchaseToken, String response) {
        LogUtil.log(TAG, "querySubsCompleteEvent---sku:" + productID + "," +
            "orderId:" + purchaseToken + "," +
            "status:" + response);

        HashMap<String, Object> map = new HashMap<>(4);
        map.put("", productID);//商品ID
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), purchaseToken);//订单号
        map.put("status", response);//订阅status
        map.put("action", "query_pay_status");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    /**
     * Sends one refund_product_query event per entry; a null or empty list sends nothing.
     */
    public void queryRefundProductStatistic(List<Map<String, String>> refundInfoList) {
        DebugFlags.log(TAG, "queryRefundProductStatistic");
        if (refundInfoList != null && refundInfoList.size() > 0) {
            for (int i = 0; i < refundInfoList.size(); i++) {
                queryRefundProductEvent(refundInfoList.get(i));
            }
        }
    }

    /**
     * The int status is sent as a string so it matches the string status values of the other
     * events.
     */
    public void querySubsCompleteEvent(String productID, String purchaseToken, int status, String result) {
        LogUtil.log(TAG, "querySubsCompleteEvent---sku:" + productID + "," +
            "orderId:" + purchaseToken + "," +
            "status:" + status + "," +
            "expiryTimeStr:" + result);

        HashMap<String, Object> map = new HashMap<>();
        map.put("", productID);
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), purchaseToken);
        map.put("status", status + "");
        map.put("result", result);
        map.put("action", "query_subscription_complete");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public void querySubsRetryEvent(String productID, String purchaseToken, int status, String result) {
        LogUtil.log(TAG, "querySubsRetryEvent---sku:" + productID + "," +
            "orderId:" + purchaseToken + "," +
            "status:" + status + "," +
            "expiryTimeStr:" + result);

        HashMap<String, Object> map = new HashMap<>();
        map.put("", productID);
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), purchaseToken);
        map.put("status", status + "");
        map.put("result", result);
        map.put("action", "query_subscription_retry");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public void reconnectBillingServiceEvent() {
        LogUtil.log(TAG, "reconnectBillingServiceEvent");

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "reconnect_billing_service");
        AppInitHelper.trackEventWithFlag("in_app_purchase", map, 1);
    }

    public void refundProductFinishStatistic(String orderNO) {
        DebugFlags.log(TAG, "fixOrderResultStatistic---orderNo:" + orderNO);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "refund_product_result");
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderNO);
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    public void resumeRequestEvent(String productID) {
        LogUtil.log(TAG, "resumeRequestEvent---sku:" + productID);
        payEvent("resume_request", productID);
    }

    public void resumeSuccessEvent(String productID) {
        LogUtil.log(TAG, "resumeSuccessEvent---sku:" + productID);
        payEvent("resume_success", productID);
    }

    /**
     * Reports the in-game delivery result for an order, with both the order and platform order IDs
     * and recent details without network status.
     */
    public void sendPropertyStatistic(String orderID, String platOrderID, String s_status, String s_msg) {
        //（发货）游戏发货监测-结果
        LogUtil.log(TAG, "sendDaoJuStatistic---orderID:" + orderID + "," +
            "pltOrderNum:" + platOrderID + "," +
            "status:" + s_status + "," +
            "resMsg:" + s_msg);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "send_property");
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderID);
        map.put("plat_orderID", platOrderID);
        map.put("status", s_status);
        map.put("msg", s_msg);
        map.putAll(getRecentPaymentDetails(false));
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    /**
     * If OrderStatsStore has info for this order, it is sent as a JSON string under "msg"; a null
     * or empty result leaves "msg" out.
     */
    public void startVerifyOrderStatistic(String productID, String orderID, String platOrderID) {
        log("startVerifyOrderStatistic---productID:" + productID + "," +
            "orderID:" + orderID);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "platform_verify");
        map.put("", productID);
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderID);
        map.put("plat_orderID", platOrderID);
        Map<String, String> orderInfo = OrderStatsStore.getOrderInfo(orderID);
        if (orderInfo != null && !orderInfo.isEmpty()) {
            String orderStr = GSON.toJson(orderInfo);
            map.put("msg", orderStr);
        }
        map.putAll(getRecentPaymentDetails(false));
        AppInitHelper.trackEvent("in_app_purchase", map);
    }

    public void subscriptionOverEvent(String productID) {
        LogUtil.log(TAG, "subscriptionOverEvent---sku:" + productID);
        payEvent("subscriptions_over", productID);
    }

    /**
     * The renewal count goes into subscriptions_count; a count of 0 is dropped, and so is the
     * quantity, which is fixed at 0.
     */
    public void subscriptionRenewEvent(String productID, int count) {
        LogUtil.log(TAG, "subscriptionRenewEvent---sku:" + productID + "," +
            "count:" + count);
        payEvent("subscriptions_renew", productID, count, 0);
    }

    /**
     * Common builder for the per-event-ID events, which are tracked under eventId itself rather
     * than "in_app_purchase". A null or empty eventId sends nothing. Zero counts and quantities
     * are left out of the map, and the game name from StatisticFilter is always added.
     */
    private void payEvent(String eventId, String productID, int subscriptions_count, int quantity) {
        LogUtil.log(TAG, "payEvent---eventId:" + eventId + "" + productID + "," +
            "quantity:" + quantity + "," +
            "subscriptions_count:" + subscriptions_count);

        if (eventId == null || eventId.isEmpty()) {
            return;
        }
        String gameName = StatisticFilter.getInstance().getGameName();

        LogUtil.log(TAG, "payEvent---sku:" + productID + "," +
            "gameName:" + gameName);

        HashMap<String, Object> map = new HashMap<>();
        if (subscriptions_count != 0) {
            map.put("subscriptions_count", subscriptions_count);//多次订阅的次数
        }
        map.put("game_name", gameName);
        map.put("", productID);

        if (quantity != 0) {
            map.put("quantity", quantity);
        }

        // Only pay_success gets the current mode and level.
        if (TextUtils.equals("pay_success", eventId)) {
            //当前模式
            map.put("mode_name", StatisticFilter.getInstance().getModeName());
            //当前关卡
            map.put("mode_level", StatisticFilter.getInstance().getModeLevel());

            map.putAll(getRecentPaymentDetails(false));
        }

        // pay_click and pay_fail also get the recent details, without network status.
        if (TextUtils.equals("pay_click", eventId) || TextUtils.equals("pay_fail", eventId)) {
            map.putAll(getRecentPaymentDetails(false));
        }

        AppInitHelper.trackEvent(eventId, map);
    }

    /**
     * The second parameter is stored as the order ID, the third under "purchase_type" and the
     * fourth under "result"; both overloads above feed into this one.
     */
    public void doOnPurchasesUpdatedStatistic(String productID, String event, String result, String purchaseType) {
        log("doOnPurchasesUpdatedStatistic---productID:" + productID + "," +
            "orderID:" + event + "," +
            "purchaseType:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "platform_success");
        map.put("", productID);
        map.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), event);
        map.put("purchase_type", result);
        map.put("result", purchaseType);
        map.putAll(getRecentPaymentDetails(false));
        AppInitHelper.trackEvent("in_app_purchase", map);
    }
}

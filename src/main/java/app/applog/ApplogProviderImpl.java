package app.applog;

import com.bytedance.applog.AppLog;
import com.common.route.applog.ApplogProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费与在线时长事件上报到 Applog
 */
public class ApplogProviderImpl implements ApplogProvider {

    @Override
    public void eventPayPurchase(String orderId, String productID, String currencyType, int quantity, String type,
                                 boolean isSuc, float totalPrices) {
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", orderId).put("content_id", productID).put("currency", currencyType)
                    .put("quantity", quantity).put("payment_channel", type).put("is_success", isSuc)
                    .put("currency_amount", totalPrices);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("purchase", params);
    }

    @Override
    public void onEventOnLineTimeNum(int onLineTimeNum) {
        JSONObject params = new JSONObject();
        try {
            params.put("online_time_num", onLineTimeNum);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("online_time", params);
    }
}

/*
 * Reports each purchase to the Gravity Engine SDK as the "$PayEvent" event. Both onPayEvent
 * overloads build the same base properties through payProps. The longer overload adds item count,
 * reason and method, and track then sends the object using the application context.
 */
package app.ge;

import cn.gravity.android.GravityEngineSDK;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.route.ge.GravityEngineProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费事件上报到引力引擎
 */
public class GravityEngineProviderImpl implements GravityEngineProvider {
    private static final String EVENT_PAY = "$PayEvent";

    @Override
    public void onPayEvent(int price, String currencyType, String orderId, String amount, String itemId) {
        track(payProps(price, currencyType, orderId, amount, itemId));
    }

    @Override
    public void onPayEvent(int price, String currencyType, String orderId, String amount, String itemId, int quantity,
                           String description, String paymentProcedure) {
        JSONObject props = payProps(price, currencyType, orderId, amount, itemId);
        try {
            // put returns the same object, so the chain writes all three keys; a null string value
            // leaves that key out of the event rather than storing a null.
            props.put("$item_num", quantity).put("$pay_reason", description).put("$pay_method", paymentProcedure);
        } catch (JSONException ignored) {
        }
        track(props);
    }

    private static JSONObject payProps(int price, String currencyType, String orderId, String amount, String itemId) {
        JSONObject props = new JSONObject();
        // If a put throws, the keys after it in the chain are skipped, but the partial object is
        // still returned and tracked. price goes as a number under $pay_amount, while amount goes
        // as a string under $amount.
        try {
            props.put("$pay_amount", price).put("$pay_type", currencyType).put("$order_id", orderId)
                    .put("$amount", amount).put("$item_id", itemId);
        } catch (JSONException ignored) {
        }
        return props;
    }

    private static void track(JSONObject props) {
        DebugFlags.debug("COM-GravityEngine", "pay " + props);
        GravityEngineSDK.getInstance(UserAppHelper.getApplication()).track(EVENT_PAY, props);
    }
}

/*
 * Turns payment and review events into numbered callbacks for the game page: each event method
 * packs its arguments into a HashMap under fixed keys and passes it with an ID ("23" new order,
 * "24" success, "25" failure, "84" review) to dispatchCallback. dispatchCallback reads the current
 * host from ActDelegate and forwards the map to commonCallbackByMap, and dispatchListEvent does
 * the same for list payloads through commonCallbackByList. When no host is registered, the event
 * is dropped.
 */
package app.callback;

import com.common.common.act.v2.ActDelegate;
import com.common.game.MainGameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentCallbackDispatcher extends GameCallbackHelper {

    @Override
    protected void dispatchCallback(String callbackId, HashMap<String,Object> map) {
        // The game page is the host the template registered (GameAct, a MainGameActivity).
        MainGameActivity mainsGameActivity = (MainGameActivity) ActDelegate.getInstance().getHost();
        // A null host means the event is lost, not queued; a host that is not a MainGameActivity
        // makes the cast throw ClassCastException.
        if (mainsGameActivity != null) mainsGameActivity.commonCallbackByMap(callbackId, map);
    }

    /**
     * The keys carry the meaning, not the parameter names: state goes under "orderId" and
     * adsPlacePos under "json".
     */
    @Override public void sendEvent(String state, String adsPlacePos) {
        logMessage("platSucceedCallback(24), orderId:" + state + ",json:" + adsPlacePos);
        HashMap<String, Object> video_after_succeed_params = new HashMap<>(4);
        video_after_succeed_params.put("orderId", state);
        video_after_succeed_params.put("json", adsPlacePos);
        dispatchCallback("24", video_after_succeed_params);
    }

    @Override public int getStateCode() {return 0;}

    @Override public int mapCode(int state) {return 0;}

    @Override public void dispatchEvent(String place, int state, String adsPlacePos) {
        logMessage("payFailedCallback(25), orderId:" + place + ",erroMsg:" + adsPlacePos);
        HashMap<String, Object> video_after_fail_params = new HashMap<>(4);
        video_after_fail_params.put("orderId", place);
        // -1 means there is no error code, so the key is left out: dispatchEvent("A1", 3, "x")
        // sends {orderId=A1, errorCode=3, msg=x}, while dispatchEvent("A1", -1, "x") sends
        // {orderId=A1, msg=x}.
        if (state != -1) video_after_fail_params.put("errorCode", state);
        video_after_fail_params.put("msg", adsPlacePos);
        dispatchCallback("25", video_after_fail_params);
    }

    @Override protected void dispatchListEvent(String callbackId, List<Map<String,String>> list) {
        MainGameActivity mainsGameActivity = (MainGameActivity) ActDelegate.getInstance().getHost();
        if (mainsGameActivity != null) mainsGameActivity.commonCallbackByList(callbackId, list);
    }
    @Override public boolean isSupported() {
        return true;
    }
    @Override public void initialize() {
        logMessage("好评回调了");
        // The map is null here, so the receiver of callback 84 must accept a missing payload.
        dispatchCallback("84", null);
    }
    /**
     * Hands the state to the inherited onVideoPlayResult with a fixed second argument of 1.
     */
    @Override public void setState(int state) {  onVideoPlayResult(state, 1);  }
    @Override public int getStatus() {return 0;}
    @Override public void handleMessage(String orderId) {
        logMessage("startNewOrderCallback(23), orderId:" + orderId);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("orderId", orderId);
        dispatchCallback("23", params);
    }
    @Override public int processRequest(int code, String adsPlacePos) {return 0;}
}

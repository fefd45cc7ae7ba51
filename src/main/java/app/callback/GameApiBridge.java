/*
 * Forwards calls from the SDK side to the game's host activity, which is found each time through
 * the `ActDelegate` singleton. Query methods call `commonCallbackByMap` at once on the caller's
 * thread and turn the returned string into a boolean or an int. Notification methods go through
 * `dispatchCallback`, which queues the call on the game's GL surface view and returns nothing.
 * When there is no host, a query gets "" back, which parses to false or 0, and a notification is
 * dropped.
 */
package app.callback;

import com.common.common.act.v2.ActDelegate;
import com.common.game.MainGameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameApiBridge extends GameCallbackHelper {
    /**
     * Runs synchronously on the calling thread, unlike `dispatchCallback`, and passes `params`
     * through unchanged, including null.
     */
    private String callGameApi(String apiId, HashMap<String, Object> params) {
        ActDelegate actDelegate = ActDelegate.getInstance();
        MainGameActivity game = (MainGameActivity) actDelegate.getHost();
        return game != null ? game.commonCallbackByMap(apiId, params) : "";
    }

    /**
     * Only the exact string "1" gives true, so "", null, "true" or " 1" all give false.
     */
    private boolean parseBoolResult(String input) {
        logMessage("getBooleanResult---before:" + input);
        boolean isTrue = "1".equals(input);
        logMessage("getBooleanResult---result:" + isTrue);
        return isTrue;
    }

    /**
     * Any text that is not a plain int, including "" and null, gives 0, so a real result of 0
     * cannot be told apart from a failed parse. For example, "42" gives 42, and both "4 2" and ""
     * give 0.
     */
    private int parseIntResult(String input) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean isSupported() {
        logMessage("isInstallVersion(101)");
        // This query needs no arguments, so null is sent as the parameter map.
        String result = callGameApi("101", null);
        boolean supported = parseBoolResult(result);
        logMessage("isInstallVersion(101)---result:" + supported);
        return supported;
    }

    @Override
    public int getStatus() {
        logMessage("getTotalUserGold(103)");
        String result = callGameApi("103", null);
        int code = parseIntResult(result);
        logMessage("getTotalUserGold(103)---result:" + code);
        return code;
    }

    @Override
    public int getStateCode() {
        logMessage("getGameID(105)");
        String result = callGameApi("105", null);
        int code = parseIntResult(result);
        logMessage("getGameID(105)---result:" + code);
        return code;
    }

    @Override
    public void setState(int flag) {
        logMessage("afterVideoFailed(75)---videoFlag:" + flag);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("videoFlag", flag);
        // The result is not waited for, and if the host or its surface view is missing the call is
        // silently lost.
        dispatchCallback("75", params);
    }

    @Override
    public void initialize() {
        logMessage("afterComment(85)");
        dispatchCallback("85", null);
    }

    @Override
    public int processRequest(int taskId, String message) {
        logMessage("launcherMiniGameCallback(99)---code:" + taskId + ",msg:" + message);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", taskId);
        params.put("msg", message);
        String result = callGameApi("99", params);
        int code = parseIntResult(result);
        logMessage("launcherMiniGameCallback(99)---result:" + code);
        return code;
    }

    @Override
    public int mapCode(int value) {
        logMessage("changeUserGold(104)---number:" + value);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("number", value);
        String result = callGameApi("104", params);
        int code = parseIntResult(result);
        logMessage("changeUserGold(104)---result:" + code);
        return code;
    }

    @Override
    public void dispatchEvent(String orderId, int errorCode, String errorMessage) {
        logMessage("payFailedCallback(buyProductCallBack 32)---orderId:" + orderId + ",errorMsg:" + errorMessage);
        // The three order methods share action "32" and differ only by "type": 2 for
        // `handleMessage`, 3 for `sendEvent` and 4 for `dispatchEvent`.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", 4);
        params.put("orderID", orderId);
        // -1 means "no code", and in that case the "errorCode" key is left out of the map instead
        // of being sent as -1.
        if (errorCode != -1) {
            params.put("errorCode", errorCode);
        }
        params.put("errorMsg", errorMessage);
        dispatchCallback("32", params);
    }

    @Override
    public void sendEvent(String orderId, String result) {
        logMessage("platSucceedCallback(buyProductCallBack 32)---orderId:" + orderId + ",json:" + result);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", 3);
        params.put("orderID", orderId);
        // On success the result text is sent under the "errorMsg" key, the same key that the
        // failure case uses.
        params.put("errorMsg", result);
        dispatchCallback("32", params);
    }

    @Override
    public void handleMessage(String orderId) {
        logMessage("startNewOrderCallback(buyProductCallBack 32), orderId:" + orderId);
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", 2);
        params.put("orderID", orderId);
        // An empty string is put in, not left out, so every type-32 message carries an "errorMsg"
        // key.
        params.put("errorMsg", "");
        dispatchCallback("32", params);
    }

    private static void callbackList(MainGameActivity game, String action, List data) {
        game.commonCallbackByList(action, data);
    }

    private static void callbackMap(MainGameActivity game, String action, HashMap<String, Object> data) {
        game.commonCallbackByMap(action, data);
    }

    @Override
    protected void dispatchCallback(String action, HashMap<String, Object> data) {
        ActDelegate delegate = ActDelegate.getInstance();
        MainGameActivity game = (MainGameActivity) delegate.getHost();
        // Both checks are needed because the call is queued on the surface view. If either is
        // missing, the event is dropped and not retried.
        if (game == null || game.getGameGLSurfaceView() == null) {
            return;
        }
        // `queueEvent` runs the lambda later on the surface view's render thread. The map is
        // captured by reference, not copied, so changes made to it after this call can be seen by
        // the callback.
        game.getGameGLSurfaceView().queueEvent(() -> callbackMap(game, action, data));
    }

    @Override
    protected void dispatchListEvent(String action, List<Map<String, String>> data) {
        ActDelegate delegate = ActDelegate.getInstance();
        MainGameActivity game = (MainGameActivity) delegate.getHost();
        if (game == null || game.getGameGLSurfaceView() == null) {
            return;
        }
        // Same path as `dispatchCallback`, but sends a list through `commonCallbackByList`. The
        // list is captured by reference in the same way.
        game.getGameGLSurfaceView().queueEvent(() -> callbackList(game, action, data));
    }
}

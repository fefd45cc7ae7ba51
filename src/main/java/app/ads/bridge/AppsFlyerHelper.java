/*
 * Forwards analytics events to an AppsFlyerProvider that it looks up lazily from the
 * ServiceLocator. initSDK has to run first: it sets the shared initialized flag, and until then
 * every event method logs a message and returns without sending anything. After that gate, each
 * method checks the provider for null again, so if the service is missing, events are dropped
 * without an error.
 */
package app.ads.bridge;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.route.statistic.af.AppsFlyerProvider;

import router.ServiceLocator;

import java.util.Map;

public class AppsFlyerHelper {

    /**
     * Cached after the first lookup that finds the service; a null result is not cached, so the
     * lookup is tried again on the next call.
     */
    private static AppsFlyerProvider provider;
    /**
     * Set only by initSDK and never cleared; it becomes true even when no provider was found.
     */
    private static boolean initialized = false;

    private static AppsFlyerProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(AppsFlyerProvider.class);
        }
        return provider;
    }

    private static boolean isInitialized() {
        return initialized;
    }

    public static void onEventWithParams(String eventId, Map<String, Object> map) {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }

        logMessage(eventId + " map:" + map.toString());
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            // Events are sent with the application from UserAppHelper, not a context supplied by
            // the caller.
            provider.onEvent(UserAppHelper.getApplication(), eventId, map);
        }
    }

    public static void initSDK(Application application, boolean debug) {
        logMessage("initSDK");
        AppsFlyerProvider af = getProvider();
        if (af != null) {
            af.initSDK(application, debug);
        }
        // Set after the provider call, whether or not a provider existed.
        initialized = true;
    }

    public static void onNextDayStart(Context context) {

        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }

        logMessage("");
        AppsFlyerProvider af = getProvider();
        if (af != null) {
            af.onEventNextDayStart(context);
        }
    }

    public static void startLogSession() {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider af = getProvider();
        if (af != null) {
            af.manualStartLogSession();
        }
    }


    protected static void logMessage(String msg) {

        DebugFlags.log("COM-AppsFlyerProvider", msg);
    }

    public static void onEvent(String eventId) {

        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }

        logMessage(eventId + "");
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEvent(UserAppHelper.getApplication(), eventId);
        }
    }

    public static void onOnlineTimeLevel(int level) {
        if(!isInitialized()){
            logMessage("Appsflyer 未初始化，不入库事件");
            return;
        }

        logMessage("上报在线时长等级 level:" + level);
        AppsFlyerProvider af = getProvider();
        if (af != null) {
            af.onEventOnLineTimeNum(level);
        }
    }

}

/*
 * Static entry points to the device tier manager, with every call wrapped in a catch of Throwable.
 * Failures inside the manager are logged through DebugFlags and never reach the caller.
 * initDeviceTier creates the singleton and computes its cached result, and the query methods read
 * from it, falling back to 0, an empty string or false on error.
 */
package sdk.bridge;

import android.util.Log;

/**
 * 设备天梯模块的桥接：委托 {@link app.device.DeviceTierManager}。
 */
public class DeviceTierHelper {

    public static void initStub() {

    }

    public static void releaseStub() {

    }

    /**
     * Only this method logs the full stack trace; the getters below log just the exception
     * message.
     */
    public static void initDeviceTier() {
        try {
            // 触发单例创建
            app.device.DeviceTierManager mgr = app.device.DeviceTierManager.getInstance();
            mgr.computeAndCache();
        } catch (Throwable t) {
            com.common.common.utils.DebugFlags.log("DeviceTierHelper", "DeviceTier init failed: " + Log.getStackTraceString(t));
        }
    }

    /**
     * A thrown error yields 0, which callers cannot tell apart from a real mask of 0.
     */
    public static int getPolicyMask() {
        try {
            return app.device.DeviceTierManager.getInstance().getTierMask();
        } catch (Throwable t) {
            com.common.common.utils.DebugFlags.log("DeviceTierHelper", "getPolicyMask error: " + t.getMessage());
            return 0;
        }
    }

    public static String getHitTiersDesc() {
        try {
            return app.device.DeviceTierManager.getInstance().getTiers();
        } catch (Throwable t) {
            com.common.common.utils.DebugFlags.log("DeviceTierHelper", "getHitTiersDesc error: " + t.getMessage());
            return "";
        }
    }

    //全天梯开关
    public static boolean shouldCloseAll() {
        // All three close switches report false on error, so banner and interstitial stay open
        // rather than closed when the manager cannot be read.
        try {
            return app.device.DeviceTierManager.getInstance().hasAll();
        } catch (Throwable t) {
            com.common.common.utils.DebugFlags.log("DeviceTierHelper", "shouldCloseAll error: " + t.getMessage());
            return false;
        }
    }

    //横幅天梯开关
    public static boolean shouldCloseBanner() {
        try {
            return app.device.DeviceTierManager.getInstance().hasAllOrBanner();
        } catch (Throwable t) {
            com.common.common.utils.DebugFlags.log("DeviceTierHelper", "shouldCloseBanner error: " + t.getMessage());
            return false;
        }
    }

    //插屏天梯开关
    public static boolean shouldCloseInterstitial() {
        try {
            return app.device.DeviceTierManager.getInstance().hasAllOrInter();
        } catch (Throwable t) {
            com.common.common.utils.DebugFlags.log("DeviceTierHelper", "shouldCloseInterstitial error: " + t.getMessage());
            return false;
        }
    }


}

/*
 * Static entry points that log each call, look up an upgrade provider from the ServiceLocator
 * every time, and forward to it. welcomeLoadConfig uses UpgradeProvider, while the entrance check
 * and both dialogs use ForeignUpgradeProvider. A missing provider turns each call into a no-op.
 */
package sdk.bridge;

import android.content.Context;

import com.common.common.utils.DebugFlags;
import com.common.route.upgrade.ForeignUpgradeProvider;
import com.common.route.upgrade.UpgradeProvider;

import router.ServiceLocator;

/**
 * Upgrade模块调用入口
 */
public class UpgradeHelper {
    private static String logTag = "UpgradeHelper";

    public static void welcomeLoadConfig() {
        DebugFlags.log(logTag, "call onWelcomeLoadConfig method");
        UpgradeProvider provider = ServiceLocator.getInstance().getService(UpgradeProvider.class);
        if (provider != null) {
            provider.onWelcomeLoadConfig();
        }
    }

    /**
     * Returns false when no ForeignUpgradeProvider is registered, so the update entrance stays
     * hidden.
     */
    public static boolean checkShowUpdateEntrance() {
        DebugFlags.log(logTag, "call checkShowUpdateEntrance method");
        ForeignUpgradeProvider provider = ServiceLocator.getInstance().getService(ForeignUpgradeProvider.class);
        if (provider != null) {
            return provider.checkShowUpdateEntrance();
        }
        return false;
    }

    public static void showClickDialog() {
        DebugFlags.log(logTag, "call showClickDialog method");
        ForeignUpgradeProvider provider = ServiceLocator.getInstance().getService(ForeignUpgradeProvider.class);
        if (provider != null) {
            provider.showClickDialog();
        }
    }

    public static void showConfigDialog(Context context) {
        DebugFlags.log(logTag, "call showConfigDialog method");
        ForeignUpgradeProvider provider = ServiceLocator.getInstance().getService(ForeignUpgradeProvider.class);
        if (provider != null) {
            provider.showConfigDialog(context);
        }
    }
}

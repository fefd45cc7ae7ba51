/*
 * Starts a force-update check through the provider from ServiceLocator, unless no provider is
 * registered or its dialog is already showing.
 */
package sdk.bridge;

import android.app.Activity;

import com.common.route.upgrade.ForceUpdateProvider;
import com.common.route.upgrade.IUpgradeCallBack;

import router.ServiceLocator;

/**
 * Description:
 * 强更功能
 */
public class ForceUpdateBridge {

    /**
     * 检查强更
     */
    public static void checkForceUpdate(Activity act, IUpgradeCallBack callback) {
        ForceUpdateProvider provider = ServiceLocator.getInstance().getProvider(ForceUpdateProvider.class);
        if (provider != null && !provider.isShowing()) {
            provider.startCheck(act);
        } else {
            // In both the no-provider case and the already-showing case, the callback receives 0
            // instead of a check being started.
            callback.showDialogCallback(0);
        }
    }

}

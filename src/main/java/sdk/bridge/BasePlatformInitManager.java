/*
 * Passes third-party account log-off requests and log-off success notices to the log-off provider.
 * Each method looks the provider up afresh from ServiceLocator and does nothing when none is
 * registered.
 */
package sdk.bridge;

import com.common.route.account.ThirdLoginOffProvider;

import router.ServiceLocator;

public class BasePlatformInitManager {
    public static void onLogOffSuccess(){
        ThirdLoginOffProvider provider = ServiceLocator.getInstance().getProvider(ThirdLoginOffProvider.class);
        if (provider != null) {
            provider.doLogOffSuccess();
        }
    }

    public static void startLogOff(){
        ThirdLoginOffProvider provider = ServiceLocator.getInstance().getProvider(ThirdLoginOffProvider.class);
        if (provider != null) {
            provider.doLogOff();
        }
    }
}

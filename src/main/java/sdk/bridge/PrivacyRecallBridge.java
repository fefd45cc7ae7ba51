/*
 * Asks the privacy recall provider whether to show recall and opens its screen. A missing provider
 * is treated as nothing to show, and openPrivacyRecall then does nothing.
 */
package sdk.bridge;

import com.common.route.privacy.PrivacyRecallProvider;

import router.ServiceLocator;

/**
 * @desc: 隐私召回
 */
public class PrivacyRecallBridge {
    public static boolean shouldShowPrivacyRecall() {
        PrivacyRecallProvider provider = ServiceLocator.getInstance().getProvider(PrivacyRecallProvider.class);
        if (provider != null) {
            return provider.showPrivacyRecall();
        } else {
            // Without a provider, recall is never shown.
            return false;
        }
    }

    public static void openPrivacyRecall() {
        PrivacyRecallProvider provider = ServiceLocator.getInstance().getProvider(PrivacyRecallProvider.class);
        if (provider != null) {
            provider.openPrivacyRecallAct();
        }
    }
}

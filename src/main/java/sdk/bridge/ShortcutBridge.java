/*
 * Forwards desktop shortcut setup, feedback-intent checks and shortcut event reports to the
 * shortcut provider from ServiceLocator. The provider is looked up per call, and all four methods
 * do nothing when none is registered.
 */
package sdk.bridge;

import android.content.Intent;

import com.common.route.shortcut.ShortcutProvider;

import router.ServiceLocator;

/**
 * Description:桌面快捷方式桥接
 */
public class ShortcutBridge {
    /**
     * 判断是否跳转进意见反馈
     */
    public static void judgeFeedbackIntent(Intent intent, String launchType) {
        ShortcutProvider provider = ServiceLocator.getInstance().getProvider(ShortcutProvider.class);
        if (provider != null) {
            // The intent and launchType go to the provider unchanged, and any decision to open
            // feedback is made there.
            provider.judgeIsGotoFeedback(intent, launchType);
        }
    }

    public static void initShortcut() {
        ShortcutProvider provider = ServiceLocator.getInstance().getProvider(ShortcutProvider.class);
        if (provider != null) {
            provider.init();
        }
    }

    /**
     * 快捷方式反馈信息上报
     */
    public static void reportShortcutFeedback(Intent intent) {
        ShortcutProvider provider = ServiceLocator.getInstance().getProvider(ShortcutProvider.class);
        if (provider != null) {
            // Reports using only the intent, while reportShortcutSubmit also passes launchType.
            provider.uploadShortcutFeedbackEvent(intent);
        }
    }

    /**
     * 快捷方式提交信息上报
     */
    public static void reportShortcutSubmit(Intent intent, String launchType) {
        ShortcutProvider provider = ServiceLocator.getInstance().getProvider(ShortcutProvider.class);
        if (provider != null) {
            provider.uploadShortcutSubmitEvent(intent, launchType);
        }
    }

}

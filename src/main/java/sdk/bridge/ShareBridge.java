/*
 * Forwards share initialisation, app sharing with or without a share type, and invite sharing to
 * the share provider from ServiceLocator. The provider is looked up per call, and each method does
 * nothing when none is registered.
 */
package sdk.bridge;

import com.common.route.share.ShareProvider;

import router.ServiceLocator;

public class ShareBridge {

    /**
     * 分享
     */
    public static void shareApp(int shareMediaId, String title, String imageDesc, String imagePath, String[] shareCallback) {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            // shareCallback is an array of strings passed through unchanged, and this class does
            // not read it.
            provider.shareApp(shareMediaId, title, imageDesc, imagePath, shareCallback);
        }
    }

    /**
     * 初始化分享
     */
    public static void initShare() {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            provider.init();
        }
    }

    public static void shareAppWithType(int shareMediaId, String title, String imageDesc, String imagePath, String[] shareCallback, int shareType) {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            // Works like shareApp but calls the provider's overload that also takes shareType.
            provider.shareApp(shareMediaId, title, imageDesc, imagePath, shareCallback, shareType);
        }
    }

    public static void shareInvite(String shareCallback, String title) {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            provider.shareInvite(shareCallback, title);
        }
    }
}

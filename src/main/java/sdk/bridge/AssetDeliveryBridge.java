/*
 * Wraps the asset delivery provider for size queries, downloads and path lookups, and fetches it
 * from ServiceLocator on every call. When no provider is registered, each method returns a neutral
 * value instead: 0 for sizes, an empty string for paths, and a failure callback for downloads.
 */
package sdk.bridge;

import com.common.route.other.GoogleAssetDeliveryProvider;
import com.common.route.other.GoogleAssetDownloadCallBack;

import router.ServiceLocator;

/**
 * Description:AssetDelivery桥接
 */
public class AssetDeliveryBridge {
    /**
     * 获取要下载的资源的总大小
     */
    public static long getAssetTotalSize(String tag) {
        GoogleAssetDeliveryProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleAssetDeliveryProvider.class);
        if (provider != null) {
            return provider.getGoogleAssetTotalSize(tag);
        }
        // Here 0 means there is no provider, not that the asset is empty.
        return 0L;
    }


    /**
     * 下载资源
     */
    public static void downloadAsset(String assetName, GoogleAssetDownloadCallBack callback) {
        GoogleAssetDeliveryProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleAssetDeliveryProvider.class);
        if (provider != null) {
            provider.downloadGoogleAsset(assetName, callback);
        } else {
            // Without a provider the download fails at once with code -100, so the caller's
            // callback still fires. A null callback is skipped.
            if (callback != null) {
                callback.downloadFailCallBack(assetName, -100);
            }
        }
    }

    /**
     * 获取下载资源的路径
     */
    public static String getAssetPath(String assetName) {
        GoogleAssetDeliveryProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleAssetDeliveryProvider.class);
        if (provider != null) {
            return provider.getGoogleAssetPath(assetName);
        }
        // Returns an empty string, not null, when no provider is present.
        return "";
    }

    /**
     * 获取已下载资源的大小
     */
    public static long getAssetDownloadSize(String assetName) {
        GoogleAssetDeliveryProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleAssetDeliveryProvider.class);
        if (provider != null) {
            return provider.getGoogleAssetDownloadSize(assetName);
        }
        return 0L;
    }
}

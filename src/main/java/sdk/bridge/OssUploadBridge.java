/*
 * Forwards file uploads to the OSS provider and caches that provider in a static field once a
 * lookup succeeds.
 */
package sdk.bridge;

import com.common.route.oss.OSSProvider;

import router.ServiceLocator;

public class OssUploadBridge {

    private static OSSProvider provider;

    public static void uploadFile(String localFilePath, String type, String uri
            , String metaData, boolean needSignUrl, OSSProvider.OnUploadListener listener) {
        // This local variable shadows the static field. With no provider the upload is dropped and
        // the listener is never called.
        OSSProvider provider = getProvider();
        if (provider != null) {
            provider.uploadFile(localFilePath, type, uri, metaData, needSignUrl, listener);
        }
    }

    private static OSSProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getProvider(OSSProvider.class);
        }
        return provider;
    }
}

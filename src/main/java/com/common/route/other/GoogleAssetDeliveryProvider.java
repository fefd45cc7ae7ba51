/*
 * Asset contract: size and downloaded-size queries, path lookup, and a download reporting through
 * a callback.
 */
package com.common.route.other;

public interface GoogleAssetDeliveryProvider {
    long getGoogleAssetTotalSize(String tag);

    void downloadGoogleAsset(String assetName, GoogleAssetDownloadCallBack callback);

    String getGoogleAssetPath(String assetName);

    long getGoogleAssetDownloadSize(String assetName);
}

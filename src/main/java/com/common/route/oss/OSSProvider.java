/*
 * Upload contract with a sync and an async variant that take the same parameters and report
 * through OnUploadListener.
 */
package com.common.route.oss;

public interface OSSProvider {
    void uploadFile(String bucketName, String ossPathParent, String fileName, String filePath, boolean needCompress,
                    OnUploadListener listener);

    void uploadFileAsync(String bucketName, String ossPathParent, String fileName, String filePath,
                         boolean needCompress, OnUploadListener listener);

    /**
     * Success has no payload, and failure carries the Exception.
     */
    interface OnUploadListener {
        void onSuccess();

        void onFailed(Exception e);
    }
}

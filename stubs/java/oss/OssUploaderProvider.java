/*
 * Stand-in for the OSS uploader module (see OssUploader): what it offers through the service locator.
 */
package oss;

import com.common.route.oss.OSSProvider;

public interface OssUploaderProvider {
    void init(String bucketName, OssUploader.BucketInfo info, OssUploader uploader);

    void upload(boolean async, String objectKey, String filePath, boolean compressed, OSSProvider.OnUploadListener listener);
}

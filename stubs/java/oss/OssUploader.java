/*
 * Stand-in for the OSS uploader module (object storage upload, an outside service): a bucket's
 * endpoint is the stand-in storage host oss.example, addressed path-style (/bucket/object).
 */
package oss;

public class OssUploader {
    static final String ENDPOINT = "https://oss.example";

    /** 存储桶的地址 */
    public static class BucketInfo {
        public final String bucket;
        public final String endpoint;

        BucketInfo(String bucket, String endpoint) {
            this.bucket = bucket;
            this.endpoint = endpoint;
        }
    }

    public BucketInfo getBucketInfo(String bucketName) {
        return new BucketInfo(bucketName, ENDPOINT);
    }
}

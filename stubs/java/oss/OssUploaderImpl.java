/*
 * Stand-in for the OSS uploader module (see OssUploader): puts the file to bucket/objectKey on the
 * storage host. The caller decides the thread; the upload itself runs where it is called.
 */
package oss;

import com.common.route.oss.OSSProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class OssUploaderImpl implements OssUploaderProvider {
    private volatile OssUploader.BucketInfo bucket;

    @Override
    public void init(String bucketName, OssUploader.BucketInfo info, OssUploader uploader) {
        bucket = info;
    }

    @Override
    public void upload(boolean async, String objectKey, String filePath, boolean compressed, OSSProvider.OnUploadListener listener) {
        OssUploader.BucketInfo b = bucket;
        try {
            if (b == null) {
                throw new IllegalStateException("bucket not set");
            }
            byte[] data = Files.readAllBytes(new File(filePath).toPath());
            HttpURLConnection c = (HttpURLConnection) new URL(b.endpoint + "/" + b.bucket + "/" + objectKey).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", compressed ? "application/zip" : "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            int code = c.getResponseCode();
            c.disconnect();
            if (code / 100 != 2) {
                throw new IOException("OSS answered " + code);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e);
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }
}

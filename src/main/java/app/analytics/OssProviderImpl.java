/*
 * Uploads a local file, optionally compressed first, to an OSS bucket through an
 * OssUploaderProvider obtained from ServiceLocator. uploadFile runs on the caller's thread and
 * uploadFileAsync posts the work to the task scheduler; both go through upload, which validates
 * the input, then doUpload, which picks the remote name and hands the file to the provider. Errors
 * found before the provider takes over are sent to the listener's onFailed.
 */
package app.analytics;

import android.text.TextUtils;

import com.common.common.utils.DebugFlags;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.route.oss.OSSProvider;

import router.ServiceLocator;

import java.io.File;

import oss.FileCompressor;
import oss.OssUploader;
import oss.OssUploaderProvider;

public class OssProviderImpl implements OSSProvider {
    /**
     * One uploader serves every upload; it supplies the bucket info and is passed to the provider
     * on each init.
     */
    private final OssUploader uploader = new OssUploader();

    private void doUpload(boolean needCompress, String fileName, String filePath, String ossPathParent, String bucketName, OssUploaderProvider uploaderProvider, final boolean async, final OnUploadListener listener) {
        try {
            String fileUploadPath;
            // With compression the compressor's output path is uploaded instead of the original
            // file.
            if (needCompress) {
                fileUploadPath = FileCompressor.compress(fileName, filePath);
            } else {
                fileUploadPath = filePath;
            }

            String remoteFileName;
            // With a parent the remote name uses the uploaded file's own name, so parent "ApmLog"
            // and path "/c/out.bin" give "ApmLog/out.bin"; without one the given fileName is used
            // as it stands, even after compression.
            if (!TextUtils.isEmpty(ossPathParent)) {
                remoteFileName = ossPathParent + "/" + new File(fileUploadPath).getName();
            } else {
                remoteFileName = fileName;
            }
            // The provider is initialized with the bucket before every upload, not just once.
            uploaderProvider.init(bucketName, uploader.getBucketInfo(bucketName), uploader);
            uploaderProvider.upload(async, remoteFileName, fileUploadPath, needCompress, listener);
        } catch (Exception e) {
            notifyFailure(listener, e);
        }
    }

    private void upload(boolean async, String bucketName, String ossPathParent, String fileName, String filePath, boolean needCompress, final OnUploadListener listener) {
        // Both names must be non-empty; the listener may be null, in which case failures are only
        // logged.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            notifyFailure(listener, new IllegalArgumentException("fileName or filePath is null"));
            return;
        }
        OssUploaderProvider uploaderProvider = ServiceLocator.getInstance().getService(OssUploaderProvider.class);
        if (uploaderProvider == null) {
            notifyFailure(listener, new IllegalArgumentException("OssUploaderProvider is null"));
            return;
        }
        final Runnable task = () -> doUpload(needCompress, fileName, filePath, ossPathParent, bucketName, uploaderProvider, async, listener);
        // The async flag both picks the thread here and is passed on to the provider's upload.
        if (async) {
            TaskScheduler.post(new NamedTask("oss-upload-task") {
                @Override
                protected void execute() {
                    task.run();
                }
            });
        } else {
            task.run();
        }
    }

    private void notifyFailure(OnUploadListener listener, Exception e) {
        DebugFlags.debug("OSS_OSSProviderImpl", e.getMessage());
        if (listener != null) {
            listener.onFailed(e);
        }
    }

    @Override
    public void uploadFile(String bucketName, String ossPathParent, String fileName, String filePath, boolean needCompress, OnUploadListener listener) {
        upload(false, bucketName, ossPathParent, fileName, filePath, needCompress, listener);
    }

    @Override
    public void uploadFileAsync(String bucketName, String ossPathParent, String fileName, String filePath, boolean needCompress, OnUploadListener listener) {
        upload(true, bucketName, ossPathParent, fileName, filePath, needCompress, listener);
    }
}

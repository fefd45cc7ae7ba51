/*
 * Uploads a log archive handed over by the game to the "gamelog" OSS bucket, in a folder named by
 * the device id, and tells the game through GameCallbackHelper once it is stored. The
 * feedback-closed signal is passed to the game the same way. The file check runs on the caller's
 * thread and each upload runs on a new thread. A failed upload is only logged, so the game gets no
 * callback in that case.
 */
package app.gamelog;

import android.text.TextUtils;

import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.route.log.GameLogCollectProvider;
import com.common.route.oss.OSSProvider;

import java.io.File;

import app.callback.GameCallbackHelper;
import sdk.bridge.OssUploadBridge;

/**
 * 游戏日志收集：游戏给出日志压缩包后上传到 OSS 的 gamelog 桶（按设备分目录），成功后通知游戏；
 * 反馈页关闭时也通知游戏
 */
public class GameLogCollectProviderImpl implements GameLogCollectProvider {
    private static final String TAG = "COM-GameLog";

    @Override
    public void gameLogPathStatic(final String path, final String extraInfo) {
        // An empty path, a missing file or a directory ends the call with a warning before any
        // thread starts.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            DebugFlags.warn(TAG, "no game log at " + path);
            return;
        }
        final String parent = DevicesUtils.getDeviceId();
        // The object name is the file's own name, so two archives with the same name from one
        // device go to the same name in the device folder.
        new Thread(() -> OssUploadBridge.uploadFile("gamelog", parent, new File(path).getName(), path, false,
                new OSSProvider.OnUploadListener() {
                    @Override
                    public void onSuccess() {
                        DebugFlags.debug(TAG, "game log uploaded " + path + " " + extraInfo);
                        GameCallbackHelper.getInstance().onGameLogUploadSuccess();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        DebugFlags.warn(TAG, "game log upload failed: " + e);
                    }
                }), "game-log-upload").start();
    }

    @Override
    public void feedbackOverCallback(String extraInfo) {
        GameCallbackHelper.getInstance().onFeedbackOver(extraInfo);
    }
}

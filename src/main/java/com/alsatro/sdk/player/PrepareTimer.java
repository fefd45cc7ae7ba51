/*
 * Countdown that fails an early, URL-backed preparation of a VideoPlayer if playback has not begun
 * when it expires, and stops watching once playback is seen.
 */
package com.alsatro.sdk.player;

import android.os.CountDownTimer;

import com.alsatro.sdk.device.AdLogger;

public class PrepareTimer extends CountDownTimer {
    private final VideoPlayer videoPlayer;

    public PrepareTimer(VideoPlayer instance, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.videoPlayer = instance;
    }

    @Override
    public void onFinish() {
        try {
            // 10: 仍未开始播放
            if (videoPlayer.getState() == 10) {
                AdLogger.logError(VideoPlayer.TAG + "提前缓冲超时，播放失败");
                videoPlayer.error = true;

                VideoPlayerListener l = videoPlayer.listener;
                if (l != null) {
                    l.onError(null, -1, -1);
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // 11: 已开始播放
            if (videoPlayer.getState() == 11) {
                CountDownTimer t = videoPlayer.timeoutTimer;
                // Cancels through the player's field rather than this object, so whichever timer
                // the player currently holds is stopped, and clearing the field lets the prepared
                // listener and releaseResources skip it.
                if (t != null) { t.cancel(); videoPlayer.timeoutTimer = null; }
            }
        } catch (Throwable ignored) {}
    }
}

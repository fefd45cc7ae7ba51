/*
 * Passes a VideoPlayer's events to one BannerVideoView by writing that view's public fields and
 * calling its methods. A prepare event records the video size and duration and attempts playback.
 * Completion moves the view to the finished state, reports it and releases the player. An error
 * either falls back once from the session's preloaded player to a freshly prepared one, or sends
 * the view to showError.
 */
package com.alsatro.sdk.banner;

import android.media.MediaPlayer;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.tracking.AdTrackingReporter;

// 视频播放回调
public class PlayerListener implements VideoPlayerListener {
    /**
     * Every event reads and writes this view's shared state directly, so calls happen in the order
     * the player delivers them.
     */
    private final BannerVideoView bannerView;

    // 通过构造函数传入 BannerVideoView 引用,访问其成员
    public PlayerListener(BannerVideoView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }

    // 视频准备就绪回调
    // 接收视频宽度、高度、时长
    @Override
    public void onPrepared(MediaPlayer player, int videoWidth, int videoHeight, int videoDuration) {
        bannerView.videoWidth = videoWidth;
        bannerView.videoHeight = videoHeight;
        bannerView.videoDuration = videoDuration;
        bannerView.videoReady = true;
        // 检查是否满足条件并开始播放
        bannerView.startPlayVideo();
    }

    @Override
    public void onResumeDownloadProgress(long downloadedBytes, long totalBytes, int percent) {
    }

    @Override
    public void onResumeDownloadStateChanged(boolean completed) {
    }

    // 视频播放完成回调（播放结束）
    @Override
    public void onCompletion(MediaPlayer player) {
        try {
            AdLogger.logInfo(bannerView.logTag + "视频播放完成");
            bannerView.playState = 12;
            bannerView.stopTimer();
            if (bannerView.adCallback != null) {
                bannerView.adCallback.onDestroy();
            }
            bannerView.loadCoverImage();
            AdTrackingReporter.reportComplete(bannerView.trackingList, bannerView.price, bannerView.logTag);
            if (bannerView.omSession != null) {
                bannerView.omSession.reportVideoComplete();
            }
            if (bannerView.player != null) {
                bannerView.player.release();
                bannerView.player = null;
            }
        } catch (Throwable e) {
            ErrorLogger.log("视频播放完成后处理出现异常 : ", e);
        }
    }

    // 视频播放错误回调（播放出错）
    // 接收错误码和错误信息
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (bannerView.playState == 10 && !bannerView.fallbackUsed && bannerView.player != null && bannerView.adSession != null && bannerView.adSession.getTracker() == bannerView.player) {
            bannerView.fallbackUsed = true;
            bannerView.stopTimer();
            AdLogger.logError(bannerView.logTag + "预热播放器 NOT_START 阶段异常(what=" + what + ",extra=" + extra + ")，回落到 legacy prepareVideo");
            try {
                bannerView.player.release();
            } catch (Throwable ignored) {
            }
            bannerView.player = null;
            bannerView.videoReady = false;
            bannerView.prepareVideo();
            return true;
        }
        if (bannerView.playState == 10 || bannerView.playState == 11) {
            bannerView.stopTimer();
            bannerView.showError("视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + bannerView.playState);
        }
        return true;
    }
}

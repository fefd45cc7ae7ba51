/*
 * Drives ad measurement for one video ad by passing each player event to a VAST tracking reporter
 * and an OMSDK session reporter, both built in the constructor from the same bid and inline
 * creative. Callers bind a player, may open OM tracking on the ad view, and then forward show,
 * prepare, click, pause, resume and complete. Showing starts a one-second polling loop on the main
 * thread that reports playback position to both reporters until completion or release. After
 * release runs, the event methods do nothing.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.player.VideoPlayer;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

public class VideoAdReportCoordinator {

    /**
     * Volatile so that a release is seen by the main-thread progress loop; the event methods and
     * each loop tick check it first.
     */
    private volatile boolean released = false;
    private final SafeHandler progressHandler = new SafeHandler(Looper.getMainLooper());
    private Runnable progressTask;

    private final VideoVastReporter vast;
    private final VideoOmsdkReporter omsdk;
    private VideoPlayer videoPlayer;

    private final String tag;

    public VideoAdReportCoordinator(
            Context context,
            AdData.BidResponse.SeatBid.Bid ad,
            VAST.Ad.InLine inLine,
            double successPrice,
            String tag
    ) {
        this.tag = (tag == null) ? "VideoReport->" : tag;
        this.vast = new VideoVastReporter(ad, inLine, successPrice, this.tag);
        this.omsdk = new VideoOmsdkReporter(context, ad, inLine, this.tag);
    }

    public void addFriendlyObstruction(
            View obstructionView,
            FriendlyObstructionPurpose purpose,
            String detailReason
    ) {
        omsdk.addFriendlyObstruction(obstructionView, purpose, detailReason);
    }

    public void bindVideoPlayer(VideoPlayer player) {
        this.videoPlayer = player;
    }

    public boolean hasOmSession() {
        return omsdk.hasSession();
    }

    public boolean initOmTracking(View adView) {
        if (released) return false;
        return omsdk.initSession(adView);
    }

    public void onShow() {
        if (released) return;
        vast.reportShow();
        omsdk.reportPlayState();
        startProgressTask();
    }

    public void onPrepared(int durationSeconds) {
        if (released) return;
        omsdk.reportLoaded(durationSeconds);
    }

    public void onClick() {
        if (released) return;
        omsdk.reportClick();
        vast.reportClick();
    }

    public void onPause() {
        if (released) return;
        vast.reportPause();
        omsdk.reportPause();
    }

    public void onResume() {
        if (released) return;
        vast.reportResume();
        omsdk.reportResume();
    }

    public void onComplete() {
        if (released) return;
        vast.reportComplete();
        omsdk.reportComplete();
        stopProgressTask();
    }

    /**
     * Any earlier pending task is removed first, so calling onShow twice leaves one loop
     * scheduled, not two.
     */
    private void startProgressTask() {
        stopProgressTask();

        progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (released || videoPlayer == null) return;

                    // While the player is not playing, the loop keeps polling every second but
                    // reports nothing, so a pause does not end it.
                    if (!videoPlayer.isPlaying()) {
                        progressHandler.postDelayed(this, 1000L);
                        return;
                    }

                    int currentTimePos;
                    try {
                        currentTimePos = videoPlayer.getCurrentPosition();
                    } catch (Throwable t) {
                        // If reading the position fails, position 0 is reported instead of
                        // skipping the tick.
                        currentTimePos = 0;
                    }

                    vast.reportProgress(currentTimePos, videoPlayer);
                    omsdk.reportProgress(currentTimePos, videoPlayer);

                    progressHandler.postDelayed(this, 1000L);
                } catch (Throwable t) {
                    AdLogger.logError(tag + "进度循环异常,继续尝试下一帧: " + t);
                    progressHandler.postDelayed(this, 1000L);
                }
            }
        };

        progressHandler.postDelayed(progressTask, 1000L);
    }

    private void stopProgressTask() {
        try {
            if (progressTask != null) {
                progressHandler.removeCallbacks(progressTask);
                progressTask = null;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Calling it more than once has no further effect; it ends the loop and the OM session but
     * sends no VAST event, and later event calls return early.
     */
    public void release() {
        if (released) return;
        released = true;

        stopProgressTask();
        omsdk.destroy();
        videoPlayer = null;
    }
}

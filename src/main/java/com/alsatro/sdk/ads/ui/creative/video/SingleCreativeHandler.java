/*
 * Drives one full-screen video ad from surface availability through playback to completion or
 * error, and then hands over to an end card. A host first sets views, material and tracking data
 * through the setters; when the TextureView surface becomes available, the handler builds a
 * VideoPlayer whose listener feeds back into onVideoPrepared, onVideoError and onVideoCompletion.
 * A repeating Runnable on a main-looper handler drives the countdown text, progress tracking and
 * the delayed skip permission. The integer playState gates pause, resume and error handling, while
 * showMap and clickMap, keyed by responseId, make impression and click reporting happen at most
 * once per response.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk2.OmEventDispatcher;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.TrackingEventDispatcher;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.endcard.EndCardHandler;
import com.alsatro.sdk.ads.ui.endcard.OnEndCardClickCallback;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The setters must run before onSurfaceTextureAvailable, because the surface callback reads
 * textureView, videoUrl or videoFile, endCardFrame and the tracking maps without reloading them.
 */
public class SingleCreativeHandler implements CreativeHandler {

    private static final String TAG = "SingleOfferHandler->";
    /**
     * Set by onRewardVideoCloseRevealFinished and reset to false in onVideoPrepared, so a reveal
     * must finish after prepare to count.
     */
    private boolean rewardVideoCloseRevealDone;
    /**
     * Marks that the video completed with no click callback and an end card present; the end card
     * then waits until rewardVideoCloseRevealDone is also true.
     */
    private boolean pendingRewardEndCardAfterCloseReveal;
    /**
     * Guards scheduleInteractionCanSkipOnce so canSkip is scheduled at most once until
     * cancelInteractionCanSkipSchedule clears it.
     */
    private boolean interactionCanSkipScheduled;
    /**
     * Kept so a pending delayed canSkip can be removed from the handler when the countdown is
     * restarted or stopped.
     */
    private Runnable pendingInteractionCanSkipRunnable;
    /**
     * Volatile so the once-only check in playError sees a value set from another thread; also read
     * after prepareSingleVideo to skip end-card setup.
     */
    private volatile boolean hasErrorOccurred = false;
    private Context context;
    private Activity activity;
    private EndCardHandler endCardHandler;
    private StopListener adClickCallback;
    /**
     * VAST tracking entries passed to every TrackingEventDispatcher call (START, PROGRESS,
     * SOUND_*, PAUSE, RESUME, COMPLETE).
     */
    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList;
    /**
     * Price forwarded with every impression, exposure, click and tracking report.
     */
    private double biddingSucceedPrice;
    /**
     * Key into showMap and clickMap; ConcurrentHashMap rejects null keys, so it must be non-null
     * once setAdData runs.
     */
    private String responseId;
    private OmidAdSession omSession;
    /**
     * Holds false for responseId after setAdData, then true once the show callbacks and impression
     * reports have fired.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();//展示相关上报
    /**
     * Holds false for responseId after setAdData, then true after the first click is reported; the
     * same map goes to EndCardHandler and ClickMapRegistry.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();//点击相关上报
    private BXTemplateAd.BaseAdListener adListener;
    private AdEventHandler adChainMetrics;
    private AdSessionCallback resourceMetrics;
    private MultiCreativeMaterial multiCreativeMaterial;
    private FrameLayout endCardFrame;
    //播放器
    private VideoPlayer videoPlayer;
    private File videoFile;
    private String videoUrl;
    /**
     * Recreated on demand by createCountDown and scheduleInteractionCanSkipOnce because
     * onActivityDestroy sets it to null.
     */
    protected Handler handler;
    private CreativeHandlerCallback callbacks;
    /**
     * Keeps its reference across pause so resume can post it again; only stopCountDown and
     * onActivityDestroy clear it.
     */
    private Runnable updateTimeTask;
    // 10 未开始，11 播放中，12 播放完成，13 播放出错
    private int playState = 10;
    private TextureView textureView;
    private TextView countDownTime;
    private CheckBox soundSwitch;
    private ImageView videoCoverImg;
    private LinearLayout loadingLayout;
    //最近一次轮询或暂停时更新；播放完成时由 MediaPlayer/播放器时长兜底。
    private long lastKnownPlayedDurationMs;
    //prepared 回调上报的时长，用于播放完成后兜底。
    private long preparedVideoDurationMs;

    private ImageView loadingImg;

    /**
     * Uses a main-looper handler so the countdown tick and delayed canSkip run on the UI thread
     * that owns the views they touch.
     */
    public SingleCreativeHandler(Context context, Activity activity, CreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        this.handler = new SafeHandler(Looper.getMainLooper());
    }

    /**
     * Entry point for playback; the width and height parameters are unused, because sizing happens
     * in onVideoPrepared from the video's own dimensions.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            AdLogger.logInfo(TAG + "prepareVideo() 开始, context=" + (context != null) +
                    ", textureView=" + (textureView != null) +
                    ", videoUrl=" + videoUrl +
                    ", videoFile=" + videoFile);

            // Both are needed: context builds the VideoPlayer and textureView supplies the
            // SurfaceTexture.
            if (context == null || textureView == null) {
                String errorMsg = "未发现有效资源,播放失败";
                AdLogger.logError(TAG + "未发现有效资源: " +
                        "context=" + (context != null) + 
                        ", textureView=" + (textureView != null));
                playError(errorMsg);
                return;
            }

            // A local file or a non-empty URL is enough; VideoPlayer.prepare receives both and may
            // get one of them as null.
            if (TextUtils.isEmpty(videoUrl) && videoFile == null) {
                String errorMsg = "视频资源为空,播放失败";
                AdLogger.logError(TAG + "视频资源为空: videoUrl=" + videoUrl + ", videoFile=" + videoFile);
                playError(errorMsg);
                return;
            }

            // LOADED is sent to the OM session before the player is created, so it precedes
            // PLAY_STATE and PROGRESS events.
            doOmSdkEventLoaded();
            showLoading();
            prepareSingleVideo();
            // playError sets hasErrorOccurred and asks the host to finish the activity, so
            // building an end card after a failed prepare would be wasted work.
            if (hasErrorOccurred) {
                return;
            }
            initEndCardView();
        } catch (Throwable throwable) {
            String errorMsg = "视频准备异常 : " + throwable;
            AdLogger.logError(TAG + "视频准备异常: " + throwable);
            playError(errorMsg);
        }
    }

    /**
     * Fires the OM LOADED event with zero duration and position and a volume of 0.0.
     */
    private void doOmSdkEventLoaded() {
        OmEventDispatcher.trigger("LOADED", omSession, 0, 0, null, true, 0.0F);
    }

    /**
     * Shows the loading layout and starts its animation; hideLoading in playVideo removes only the
     * layout, not the animation image.
     */
    private void showLoading() {
        try {
            if (loadingLayout != null) {
                UiUtils.showView(loadingLayout);
            }
            if (loadingImg != null && context != null) {
                ImageLoader.loadLoadingAnimation(context, loadingImg);
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "showLoading()异常: ", throwable);
        }
    }

    /**
     * Creates a fresh VideoPlayer bound to the current SurfaceTexture and wires its callbacks back
     * to this handler's methods before calling prepare.
     */
    private void prepareSingleVideo() {
        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // The texture can be detached even when onSurfaceTextureAvailable fired, so this is
            // checked again; without callbacks, no error is raised here.
            if (surfaceTexture == null) {
                String errorMsg = "SurfaceTexture 为空，无法准备视频";
                AdLogger.logError(TAG + errorMsg);
                if (callbacks != null) {
                    playError("SurfaceTexture 为空");
                }
                return;
            }

            AdLogger.logInfo(TAG + "开始准备视频");
            // Replaces any previous player reference without releasing it, so this is expected to
            // run once per surface.
            videoPlayer = new VideoPlayer(context);
            videoPlayer.setSurfaceTexture(surfaceTexture);
            AdLogger.logInfo(TAG + "设置 SurfaceTexture 成功");

            // Only onPrepared, onError and onCompletion are forwarded; onInfo returns false, and
            // the download progress hooks are left empty.
            videoPlayer.setListener(new VideoPlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer, int width, int height, int duration) {
                    SingleCreativeHandler.this.onVideoPrepared(mediaPlayer, width, height, duration);
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return SingleCreativeHandler.this.onVideoError(mp, what, extra);
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    SingleCreativeHandler.this.onVideoCompletion(mp);
                }

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }

                @Override
                public void onResumeDownloadProgress(long downloadedSize, long totalSize, int progress) {
                }

                @Override
                public void onResumeDownloadStateChanged(boolean isDownloading) {
                }
            });

            AdLogger.logInfo(TAG + "准备播放视频: videoUrl=" + videoUrl + ", videoFile=" + (videoFile != null ? videoFile.getAbsolutePath() : "null"));
            // Passes both sources as they stand; which one wins is decided inside VideoPlayer.
            videoPlayer.prepare(videoUrl, videoFile);
        } catch (Exception e) {
            String errorMsg = "视频准备时发生异常 : " + e;
            AdLogger.logError(TAG + errorMsg);
            if (callbacks != null) {
                playError(errorMsg);
            }
        }
    }

    /**
     * Resets per-playback caches and reward end-card flags, sizes the texture to the video, then
     * starts the countdown before playback.
     */
    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer, int width, int height, int duration) {
        if (null != mediaPlayer) {
            try {
                AdLogger.logInfo(TAG + "单Offer视频准备完成,即将播放->" + "width= " + width + ", height= " + height);
                // 重置缓存，避免上一次播放的数据影响
                lastKnownPlayedDurationMs = 0;
                // Negative durations from the player are clamped to 0, so the completion fallback
                // never goes below zero.
                preparedVideoDurationMs = Math.max(0L, duration);

                // fitTextureView needs both views; without the cover image, the texture keeps its
                // layout size.
                if (textureView != null && videoCoverImg != null) {
                    UiUtils.fitTextureView(textureView, width, height, videoCoverImg);
                }

                // Cleared so an earlier reveal or completion cannot trigger the deferred end card
                // for this playback.
                rewardVideoCloseRevealDone = false;
                pendingRewardEndCardAfterCloseReveal = false;

                // The countdown is posted before start(); the first tick then sees isPlaying and
                // position according to the player state at that moment.
                createCountDown(duration);
                playVideo(duration);
            } catch (Throwable throwable) {
                String errorMsg = "单Offer视频准备完播放时出现异常 : " + throwable;
                AdLogger.logError(TAG + errorMsg);
                playError(errorMsg);
            }
        }
    }

    /**
     * Moves playState to 11, notifies the metrics chain, starts the player, then runs show
     * reporting and applies the sound state.
     */
    private void playVideo(int duration) {
        try {
            if (videoPlayer != null) {
                // Set before start() so onVideoError during start is still treated as an error in
                // the playing state.
                playState = 11;
                if (adChainMetrics != null) {
                    adChainMetrics.onReady();
                }
                if (resourceMetrics != null) {
                    resourceMetrics.onSessionEnd();
                }
                // The host hears onVideoPlaybackStarted with a position of 0 right after start,
                // without waiting for the first frame.
                videoPlayer.start();
                if (callbacks != null) {
                    callbacks.onVideoPlaybackStarted(0);
                }
                hideLoading();
                // The show callbacks and impression reports fire only on the first start for this
                // responseId; START tracking and PLAY_STATE fire on each call.
                doShowCallBackAndReport(duration);
                doSoundLogic();
            }
        } catch (Throwable throwable) {
            String errorMsg = "开始播放视频异常: " + throwable;
            AdLogger.logError(TAG + errorMsg);
            playError(errorMsg);
        }
    }

    private void hideLoading() {
        try {
            if (loadingLayout != null) {
                UiUtils.hideView(loadingLayout);
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "hideLoading()异常: ", throwable);
        }
    }

    /**
     * Fires developer show and video-start callbacks plus impression and win-notice reports once
     * per responseId, then sends START tracking and the OM PLAY_STATE event.
     */
    private void doShowCallBackAndReport(int duration) {
        try {
            // If setAdData was never called, the map has no key, and the show callbacks and
            // reports are skipped entirely.
            if (showMap != null && showMap.containsKey(responseId)) {
                // Flipping the flag before any callback ensures that a re-entrant call or a later
                // start cannot report twice.
                if (Boolean.FALSE.equals(showMap.get(responseId))) {
                    showMap.put(responseId, true);
                    if (adListener != null) {
                        if (adChainMetrics != null) {
                            adChainMetrics.onClick();
                        }
                        try {
                            adListener.onAdShow();
                            adListener.onAdVideoStart();
                        } catch (Throwable throwable) {
                            AdLogger.logError(TAG + "onAdShow 回调异常: " + throwable);
                        }
                    } else {
                        if (adChainMetrics != null) {
                            InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + "adListener 为空，无法回调开发者");
                            adChainMetrics.onError(innerError);
                        }
                    }
                    // Impressions come from the first InLine's list and the win notices from the
                    // first Ad; each burl is reported separately with an index suffix in the tag.
                    if (multiCreativeMaterial != null) {
                        if (multiCreativeMaterial.getFirstInLine() != null) {
                            AdTrackingReporter.reportImpressions(multiCreativeMaterial.getFirstInLine().getImpList(), biddingSucceedPrice, TAG);
                        }
                        if (multiCreativeMaterial.getFirstAd() != null) {
                            // Each burl index j goes into the log tag, for example "三方-0" and
                            // "三方-1" for a two-entry list.
                            List<String> burlList = AdClickUtils.getBurlList(multiCreativeMaterial.getFirstAd());
                            if (!burlList.isEmpty()) {
                                for (int j = 0; j < burlList.size(); j++) {
                                    String burl = burlList.get(j);
                                    TrackingReporter.reportExposure(biddingSucceedPrice, burl, TAG + "三方-" + j);
                                }
                            }
                        }
                    }
                }
            }

            // Unlike the once-only block above, START tracking is dispatched on every call to this
            // method.
            TrackingEventDispatcher.dispatchEvent("START", trackingList, biddingSucceedPrice, 0, null, TAG);
            OmEventDispatcher.trigger("PLAY_STATE", omSession, duration, 0, null, true, 0.0F);
        } catch (Throwable throwable) {
            String errorMsg = "doShowCallBackAndReport 异常: ";
            AdLogger.logError(TAG + errorMsg + throwable);
            playError(errorMsg + throwable);
        }
    }

    /**
     * A checked soundSwitch means muted: checked gives volume 0 and SOUND_CLOSE, unchecked gives
     * volume 1 and SOUND_OPEN.
     */
    private void doSoundLogic() {
        try {
            if (soundSwitch != null) {
                UiUtils.showView(soundSwitch);
            }
            if (soundSwitch != null && soundSwitch.isChecked()) {
                videoPlayer.setVolume(0, 0);
                TrackingEventDispatcher.dispatchEvent("SOUND_CLOSE", trackingList, biddingSucceedPrice, 0, null, TAG);
            } else if (soundSwitch != null) {
                videoPlayer.setVolume(1, 1);
                TrackingEventDispatcher.dispatchEvent("SOUND_OPEN", trackingList, biddingSucceedPrice, 0, null, TAG);
            } else {
                // With no sound switch, the volume is left as VideoPlayer set it and no sound
                // event is sent.
                return;
            }
        } catch (Throwable throwable) {
            if (soundSwitch != null) {
                UiUtils.hideView(soundSwitch);
            }
        }
    }

    /**
     * Registered from setVideoView, so it reads trackingList and omSession as they are at the
     * moment of each toggle.
     */
    private void setSoundSwitchListener() {
        if (soundSwitch != null) {
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Toggles are ignored while not playing; the checkbox state is then
                        // applied by doSoundLogic only if playback starts later.
                        if (videoPlayer != null && videoPlayer.isPlaying()) {
                            if (isChecked) {
                                videoPlayer.setVolume(0, 0);
                                TrackingEventDispatcher.dispatchEvent("SOUND_CLOSE", trackingList, biddingSucceedPrice, 0, null, TAG);
                            } else {
                                videoPlayer.setVolume(1, 1);
                                TrackingEventDispatcher.dispatchEvent("SOUND_OPEN", trackingList, biddingSucceedPrice, 0, null, TAG);
                            }
                            // OM volume is 0.0 when muted and 1.0 otherwise, matching the volume
                            // set on the player just above.
                            OmEventDispatcher.trigger("VOLUME_CHANGE", omSession, 0, 0, null, true, isChecked ? 0.0F : 1.0F);
                        }
                    } catch (Throwable throwable) {
                        UiUtils.hideView(soundSwitch);
                    }
                }
            });
        }
    }

    /**
     * Cancels any pending canSkip and replaces updateTimeTask; the old task is not removed from
     * the handler here.
     */
    @Override
    public void createCountDown(int totalTime) {
        try {
            if (handler == null) {
                handler = new SafeHandler(Looper.getMainLooper());
            }
            // Clearing the schedule lets a new playback schedule canSkip again.
            cancelInteractionCanSkipSchedule();
            // totalTime is the prepared duration in milliseconds, and the task caps it at 30000
            // through getMaxTime.
            updateTimeTask = createUpdateTimeTask(totalTime);
            handler.post(updateTimeTask);
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "倒计时功能异常 : ", throwable);
        }
    }

    /**
     * Resets the once flag and removes the pending canSkip runnable if one is queued.
     */
    private void cancelInteractionCanSkipSchedule() {
        interactionCanSkipScheduled = false;
        if (handler != null && pendingInteractionCanSkipRunnable != null) {
            handler.removeCallbacks(pendingInteractionCanSkipRunnable);
            pendingInteractionCanSkipRunnable = null;
        }
    }

    /**
     * 互动类广告在可跳过时间到点后才回调 {@link CreativeHandlerCallback#canSkip()}，仅调度一次。
     */
    private void scheduleInteractionCanSkipOnce() {
        // Applies only when an ad click callback is present; without callbacks, canSkip would have
        // nowhere to go.
        if (adClickCallback == null || callbacks == null || interactionCanSkipScheduled) {
            return;
        }
        interactionCanSkipScheduled = true;
        // A configured delay of 0 or less grants skip at once; otherwise, for example, 5000 ms
        // posts canSkip five seconds after the first qualifying tick.
        long delayMs = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getVideoCloseDelayMs();
        if (delayMs <= 0) {
            callbacks.canSkip();
            return;
        }
        if (handler == null) {
            handler = new SafeHandler(Looper.getMainLooper());
        }
        // The runnable clears its own reference first, so a later cancel does not try to remove a
        // runnable that has already run.
        pendingInteractionCanSkipRunnable = () -> {
            pendingInteractionCanSkipRunnable = null;
            if (callbacks != null) {
                callbacks.canSkip();
            }
        };
        handler.postDelayed(pendingInteractionCanSkipRunnable, delayMs);
    }

    /**
     * Builds the one-second tick that updates the countdown text, fires onTimeOver, schedules
     * canSkip and sends PROGRESS events; it posts itself again only while playing.
     */
    private Runnable createUpdateTimeTask(int totalTime) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Before a player exists, it keeps polling every second so the countdown can
                    // begin once prepare creates one.
                    if (videoPlayer == null) {
                        if (handler != null) {
                            handler.postDelayed(this, 1000);
                        }
                        return;
                    }

                    // Read once per tick so the position, tracking and reschedule decisions all
                    // agree.
                    boolean isPlaying = videoPlayer.isPlaying();

                    int currentDuration = 0;
                    // When not playing, currentDuration stays 0, so the tick shows the full capped
                    // time instead of the last position.
                    if (isPlaying) {
                        currentDuration = videoPlayer.getCurrentPosition();
                        if (currentDuration > 0) {
                            lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs, currentDuration);
                        }
                    }

                    // A non-null click callback marks an interaction-type ad, which earns skip
                    // from elapsed time instead of the countdown.
                    boolean isInteractionCanSkip = adClickCallback != null;
                    // Remaining time is measured against the capped maximum: a 45000 ms video at
                    // 12300 ms gives 30000 - 12300 = 17700 ms.
                    long time = getMaxTime(totalTime) - currentDuration;
                    // Integer division truncates toward zero: 17700 ms shows "17s", anything from
                    // -999 to 999 ms gives 0, and past 31000 ms on a long video the value is
                    // negative, so nothing is updated.
                    long leftTime = time / 1000;
                    if (leftTime >= 0 && countDownTime != null) {
                        // Once the end card's close stage starts with "endcard", the countdown is
                        // hidden and neither onTimeOver nor canSkip runs from this tick.
                        if (isEndCardStageForUi()) {
                            UiUtils.hideView(countDownTime);
                        } else if (leftTime == 0) {
                            if (callbacks != null) {
                                callbacks.onTimeOver();
                            }
                        } else {
                            // Skip scheduling starts only after the position passes
                            // AppConstants.SHORT_INTERVAL_MS, and only on ticks that still show a
                            // positive count.
                            if (isInteractionCanSkip && currentDuration > AppConstants.SHORT_INTERVAL_MS) {
                                scheduleInteractionCanSkipOnce();
                            }
                            UiUtils.showView(countDownTime);
                            countDownTime.setText(leftTime + "s");
                        }
                    }

                    // PROGRESS goes to both VAST and OM with the current position, and the player
                    // is passed along for further reads.
                    if (isPlaying) {
                        TrackingEventDispatcher.dispatchEvent("PROGRESS", trackingList, biddingSucceedPrice, currentDuration, videoPlayer, TAG);
                        OmEventDispatcher.trigger("PROGRESS", omSession, 0, currentDuration, videoPlayer, true, 0.0F);
                    }

                    // Stopping when not playing ends the loop after pause or completion; resume
                    // posts the same task to restart it.
                    if (handler != null && isPlaying) {
                        handler.postDelayed(this, 1000);
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(TAG + "计时系统处理出现异常: ", t);
                    if (handler != null) {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        };
    }

    /**
     * Caps the countdown base at 30000 ms: 45000 becomes 30000, and 12000 stays 12000.
     */
    private static int getMaxTime(int totalTime) {
        if (totalTime > 30000) {
            return 30000;
        } else {
            return totalTime;
        }
    }

    /**
     * Reads the end card's close stage; with no end card, getCloseStageForMetrics returns "video"
     * and the countdown stays visible.
     */
    private boolean isEndCardStageForUi() {
        // 尾帧展示阶段倒计时隐藏；EndCard 生命周期外的播放阶段继续显示倒计时。
        String closeStageForMetrics = getCloseStageForMetrics();
        return closeStageForMetrics != null && closeStageForMetrics.startsWith("endcard");
    }

    /**
     * Notifies the metrics chain, reports the first click per responseId, then always dispatches
     * the click-through so repeat clicks still open it.
     */
    @Override
    public void onVideoClick() {
        try {
            if (adChainMetrics != null) {
                adChainMetrics.onVisibilityChanged(true);
            }
            // The flag is flipped before onAdClick, so the developer callback, click tracking and
            // the OM CLICK event happen once per responseId.
            if (clickMap != null && clickMap.containsKey(responseId)) {
                if (Boolean.FALSE.equals(clickMap.get(responseId))) {
                    clickMap.put(responseId, true);
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                    if (multiCreativeMaterial != null && multiCreativeMaterial.getFirstLinear() != null) {
                        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = multiCreativeMaterial.getFirstLinear().getVideoClicks();

                        if (null != videoClicks) {
                            AdTrackingReporter.reportClicks(videoClicks.getClickTrackingList(), biddingSucceedPrice, TAG);
                        }
                    }
                    OmEventDispatcher.trigger("CLICK", omSession, 0, 0, null, true, 0.0F);
                }
            }

            // This part runs on every click, reported or not; the type 1 and empty string are
            // passed through to AdClickUtils unchanged.
            if (multiCreativeMaterial != null && multiCreativeMaterial.getFirstLinear() != null) {
                VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = multiCreativeMaterial.getFirstLinear().getVideoClicks();

                if (videoClicks != null) {
                    String clickThrough = videoClicks.getClickThrough();
                    // adClickCallback may be null here; it is forwarded as is with the metrics
                    // chain.
                    AdClickUtils.dispatchAdClick(activity, clickThrough, adClickCallback, adChainMetrics, 1, "");
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "处理单 Offer 点击异常: ", throwable);
        }
    }

    /**
     * Only errors before completion or a first error count; once playState is 12 or 13, further
     * errors are absorbed silently.
     */
    @Override
    public boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            // The countdown is stopped first so no tick fires onTimeOver while the activity is
            // being finished.
            if (playState == 10 || playState == 11) {
                stopCountDown();
                playError("视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playState);
                playState = 13;
            }
            // Always reports the error as handled to the listener, including when the inner
            // handling throws.
            return true;
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onVideoError 异常: ", throwable);
            return true;
        }
    }

    /**
     * Reports a fatal playback error once: it logs, sends AD_SHOW_FAILED to the metrics chain,
     * calls onVideoError on the developer listener and asks the host to finish the activity.
     */
    public void playError(String msg) {
        try {
            // Later calls, for example onVideoError after a failed prepare, return here, so the
            // developer never sees onVideoError twice from the normal path.
            if (hasErrorOccurred) {
                return;
            }
            hasErrorOccurred = true;
            AdLogger.logError(TAG + msg);
            // The metrics error carries the same message as the log, prefixed with TAG.
            if (adChainMetrics != null) {
                InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + msg);
                adChainMetrics.onError(innerError);
            }
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable throwable) {
                    AdLogger.logError(TAG + "onVideoError 回调异常: " + throwable);
                }
            }
            // Finishing the activity is the last step, after all notifications have been sent.
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        } catch (Throwable throwable) {
            AdLogger.logError(TAG + "playError()出现异常: " + throwable + " ,msg: " + msg);
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable innerThrowable) {
                    ErrorLogger.log(TAG + "异常情况下 onVideoError 回调异常: ", innerThrowable);
                }
            }
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        }
    }

    /**
     * Marks completion, fixes the played duration, arranges the end card, swaps in a cover frame,
     * sends end callbacks and COMPLETE events, then releases the player.
     */
    @Override
    public void onVideoCompletion(MediaPlayer mediaPlayer) {
        try {
            // Set first so getCurrentPlayedDurationMs uses the completed-state maximum even if a
            // later step throws.
            playState = 12;
            // 缓存上报时长：用 prepared 时记录的总时长 + 播放器/MediaPlayer 当前位置兜底。
            long reportDurationMs = preparedVideoDurationMs;
            // The largest of the prepared duration, the player position and the MediaPlayer
            // duration wins: 15000, 14980 and 15012 give 15012.
            try {
                if (videoPlayer != null) {
                    reportDurationMs = Math.max(reportDurationMs, videoPlayer.getCurrentPosition());
                }
            } catch (Throwable ignored) {
            }
            // Each read sits in its own try because a player in a completed or released state may
            // throw, and the remaining value still stands.
            if (mediaPlayer != null) {
                try {
                    reportDurationMs = Math.max(reportDurationMs, mediaPlayer.getDuration());
                } catch (Throwable ignored) {
                }
            }
            // Never lowers the cache, so a position recorded earlier on pause or skip is kept if
            // it is larger.
            lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs, reportDurationMs);
            if (adChainMetrics != null) {
                adChainMetrics.onDestroy();
            }
            // 无点击回调且有 EndCard：等关闭揭露结束后再展示 EndCard。
            if (adClickCallback == null && endCardHandler != null) {
                // The end card shows only when onRewardVideoCloseRevealFinished has also run;
                // tryShowDeferredRewardEndCard below covers the case where that came first.
                pendingRewardEndCardAfterCloseReveal = true;
            }
            // Called before the end card is shown, so the host moves off the video phase first.
            if (callbacks != null) {
                callbacks.onTimeOver();
            }
            // With a click callback, the end card shows at once instead of waiting for the close
            // reveal.
            if (endCardHandler != null && adClickCallback != null) {
                endCardHandler.show();
                if (callbacks != null) {
                    callbacks.onEndCardVisible(true);
                }
            }
            // The sound switch becomes non-clickable and hidden because the player is released
            // below.
            if (soundSwitch != null) {
                soundSwitch.setClickable(false);
                UiUtils.hideView(soundSwitch);
            }
            // Runs while videoFile and videoUrl are still set; the cover replaces the texture only
            // when loading succeeds.
            loadVideoThumbnail();
            // Shows the deferred end card now if the close reveal already finished before
            // completion.
            tryShowDeferredRewardEndCard();

            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable throwable) {
                    AdLogger.logError(TAG + "onAdVideoEnd 回调异常: " + throwable);
                }
            }
            TrackingEventDispatcher.dispatchEvent("COMPLETE", trackingList, biddingSucceedPrice, 0, null, TAG);
            OmEventDispatcher.trigger("COMPLETE", omSession, 0, 0, null, true, 0.0F);

            // Releasing here means getCurrentPlayedDurationMs later relies on the cached values,
            // since refreshPlayedDurationCache returns early on a null player.
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "单 Offer 视频播放完成处理异常: ", throwable);
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable innerThrowable) {
                    ErrorLogger.log(TAG + "异常情况下 onAdVideoEnd 回调异常: ", innerThrowable);
                }
            }
        }
    }

    /**
     * Prefers an existing local file over the URL; when neither applies, the cover is left as it
     * is.
     */
    private void loadVideoThumbnail() {
        try {
            if (videoFile != null && videoFile.exists()) {
                ImageLoader.loadVideoFirstFrame(context, videoFile, videoCoverImg, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onFailed(String msg) {
                        AdLogger.logError(TAG + "加载本地视频第一帧图片失败");
                        return false;
                    }

                    // On success the cover takes clicks, becomes visible and hides the texture;
                    // both callbacks return false.
                    @Override
                    public boolean onSuccess() {
                        AdLogger.logError(TAG + "加载本地视频第一帧图片成功");
                        if (callbacks != null) {
                            callbacks.setVideoCoverClickEvent(videoCoverImg);
                        }
                        UiUtils.showView(videoCoverImg);
                        if (textureView != null) {
                            UiUtils.hideView(textureView);
                        }
                        return false;
                    }
                });
            } else if (!TextUtils.isEmpty(videoUrl)) {
                ImageLoader.loadVideoFirstFrame(context, videoUrl, videoCoverImg, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onFailed(String msg) {
                        AdLogger.logError(TAG + "加载网络视频第一帧图片失败");
                        return false;
                    }

                    @Override
                    public boolean onSuccess() {
                        AdLogger.logError(TAG + "加载网络视频第一帧图片成功");
                        if (callbacks != null) {
                            callbacks.setVideoCoverClickEvent(videoCoverImg);
                        }
                        UiUtils.showView(videoCoverImg);
                        if (textureView != null) {
                            UiUtils.hideView(textureView);
                        }
                        return false;
                    }
                });
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "加载视频第一帧图片异常: ", throwable);
        }
    }

    /**
     * Cancels the pending canSkip and drops updateTimeTask, so a later resume cannot restart the
     * tick.
     */
    @Override
    public void stopCountDown() {
        try {
            cancelInteractionCanSkipSchedule();
            // Removing the callbacks before nulling the reference is needed, because without the
            // reference, the queued tick could no longer be removed.
            if (handler != null && updateTimeTask != null) {
                handler.removeCallbacks(updateTimeTask);
                updateTimeTask = null;
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "stopCountDown()异常: ", throwable);
        }
    }

    /**
     * Returns "video" until initEndCardView has created an end card handler, which then decides
     * the stage.
     */
    @Override
    public String getCloseStageForMetrics() {
        if (endCardHandler != null) {
            return endCardHandler.getCloseStageForMetrics();
        }
        return "video";
    }

    /** 用播放器当前位置刷新已播放时长缓存. */
    private void refreshPlayedDurationCache() {
        try {
            if (videoPlayer == null) {
                return;
            }
            int position = videoPlayer.getCurrentPosition();
            // Positions of 0 or less are ignored so a reset or released player cannot lower the
            // cache.
            if (position > 0) {
                lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs, position);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 完成阶段用缓存与 prepared 时长中的较大值补齐。
     */
    @Override
    public long getCurrentPlayedDurationMs() {
        // Refreshes first, so during playback the value includes the current position, not just
        // the last tick.
        refreshPlayedDurationCache();
        // In the completed state it returns at least the prepared duration, for example max(14000,
        // 15000) = 15000 when the last poll missed the final second.
        if (playState == 12) {
            return Math.max(lastKnownPlayedDurationMs, preparedVideoDurationMs);
        }
        return lastKnownPlayedDurationMs;
    }

    /**
     * Acts only in the playing state and only if the player reports playing, so repeated pauses
     * send one PAUSE event.
     */
    @Override
    public void onActivityPause() {
        try {
            // The cache is refreshed before pausing so the played time includes the last partial
            // second.
            if (playState == 11) {
                refreshPlayedDurationCache();
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    // Removes the tick but keeps updateTimeTask so onActivityResume can post it
                    // again.
                    if (handler != null && updateTimeTask != null) {
                        handler.removeCallbacks(updateTimeTask);
                    }
                    AdLogger.logDebug(TAG + "视频暂停播放");
                    TrackingEventDispatcher.dispatchEvent("PAUSE", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.trigger("PAUSE", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onActivityPause 异常: ", throwable);
        }
    }

    /**
     * Restarts the player and the tick only if playState is still 11 and the player is not
     * playing, mirroring onActivityPause.
     */
    @Override
    public void onActivityResume() {
        try {
            if (playState == 11) {
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    videoPlayer.resume();
                    // Posting immediately refreshes the countdown without waiting a second.
                    if (updateTimeTask != null && handler != null) {
                        handler.post(updateTimeTask);
                    }
                    AdLogger.logDebug(TAG + "视频继续播放");
                    TrackingEventDispatcher.dispatchEvent("RESUME", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.trigger("RESUME", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onActivityResume 异常: ", throwable);
        }
    }

    /**
     * Stops the countdown, releases the player and drops the handler; createCountDown and
     * scheduleInteractionCanSkipOnce would recreate a handler if called later.
     */
    @Override
    public void onActivityDestroy() {
        try {
            stopCountDown();
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
            updateTimeTask = null;
            // Nulling the handler stops any tick already in flight from posting itself again.
            handler = null;
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onActivityDestroy 异常: ", throwable);
        }
    }

    /**
     * Skip mutes but does not pause the player; it hides the sound switch, shows the end card if
     * one exists and then reports onTimeOver.
     */
    @Override
    public void onSkipClick() {
        try {
            refreshPlayedDurationCache();
            // The player keeps running muted, so onVideoCompletion can still fire after a skip.
            if (videoPlayer != null) {
                videoPlayer.setVolume(0, 0);
            }
            if (soundSwitch != null) {
                soundSwitch.setClickable(false);
                UiUtils.hideView(soundSwitch);
            }
            // Unlike completion, skip shows the end card at once whether or not a click callback
            // is set.
            if (endCardHandler != null) {
                endCardHandler.show();
                if (callbacks != null) {
                    callbacks.onEndCardVisible(true);
                }
            }
            // Called after onEndCardVisible, the reverse of the order used in onVideoCompletion.
            if (callbacks != null) {
                callbacks.onTimeOver();
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "跳过按钮点击处理异常: ", throwable);
        }
    }

    /**
     * Returns what the end card decides for a close press, or false when there is no end card or
     * it throws.
     */
    @Override
    public boolean onCloseClick() {
        try {
            refreshPlayedDurationCache();
            // The duration cache is refreshed first so metrics read at close include the latest
            // position.
            if (endCardHandler != null) {
                return endCardHandler.onSingleOfferCloseClick();
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onCloseClick 处理异常: ", throwable);
        }
        return false;
    }

    /**
     * Host signal that the reward close reveal has finished; ignored for ads with a click
     * callback, which show the end card on completion.
     */
    public void onRewardVideoCloseRevealFinished() {
        if (adClickCallback != null) {
            return;
        }
        rewardVideoCloseRevealDone = true;
        tryShowDeferredRewardEndCard();
    }

    /**
     * Shows the end card only when both the completion flag and the reveal flag are set, whichever
     * arrives second, and clears the pending flag so it runs once.
     */
    private void tryShowDeferredRewardEndCard() {
        // 仅无点击回调时：等关闭揭露结束后再显示 EndCard。
        if (adClickCallback != null) {
            return;
        }
        // Either order works: completion first waits for the reveal call, and reveal first waits
        // for completion.
        if (!pendingRewardEndCardAfterCloseReveal || !rewardVideoCloseRevealDone) {
            return;
        }
        pendingRewardEndCardAfterCloseReveal = false;
        showRewardEndCardAfterVideoPhase();
    }

    /**
     * Shows the end card and tells the host it is visible; without an end card handler, nothing
     * happens.
     */
    private void showRewardEndCardAfterVideoPhase() {
        if (endCardHandler == null) {
            return;
        }
        endCardHandler.show();
        if (callbacks != null) {
            callbacks.onEndCardVisible(true);
        }
    }

    /**
     * Builds the end card after prepare, sharing the metrics chain, the OM media events for video
     * sessions and the same show and click maps.
     */
    private void initEndCardView() {
        try {
            // Needs endCardFrame from setEndCardView; a failure here leaves endCardHandler null,
            // so skip, close and completion fall back to their no-end-card paths.
            endCardHandler = new EndCardHandler(activity, endCardFrame);
            endCardHandler.setMetricsAdChain(adChainMetrics);
            if (omSession != null && omSession.getAdType() == OmidAdSession.CreativeType2.VIDEO) {
                MediaEvents mediaEvents = omSession.getMediaEvents();
                if (mediaEvents != null) {
                    endCardHandler.setOmSdk(mediaEvents);
                }
            }
            // The maps are handed over as the same objects held in showMap and clickMap.
            endCardHandler.setAdData(multiCreativeMaterial, responseId, clickMap, showMap);
            // End-card clicks call onAdClick directly, without the clickMap check used in
            // onVideoClick.
            endCardHandler.setOnEndCardClickCallback(new OnEndCardClickCallback() {
                @Override
                public void onEndCardClick() {
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                }
            });
            // Built ahead of time so show() later has its views ready.
            endCardHandler.preBuildEndCard();
        } catch (Exception e) {
            AdLogger.logError(TAG + "EndCard 资源 初始化异常: " + e);
        }
    }

    /**
     * With no material, it defaults to clickable; otherwise the first Ad decides.
     */
    @Override
    public boolean isFullscreenVideoLayerClickable() {
        return multiCreativeMaterial == null
                || AdClickUtils.isFullscreenClickAllowed(multiCreativeMaterial.getFirstAd());
    }

    //--------------------------Setter方法--------------------------
    public void setVideoData(MultiCreativeMaterial multiCreativeMaterial) {
        // A null material clears the material but keeps any earlier videoUrl and videoFile.
        this.multiCreativeMaterial = multiCreativeMaterial;
        // Only the first video URL and file are used; onSurfaceTextureAvailable fails if both are
        // empty.
        if (multiCreativeMaterial != null) {
            this.videoUrl = multiCreativeMaterial.getFirstVideoUrl();
            this.videoFile = multiCreativeMaterial.getFirstVideoFile();
        }
    }

    /**
     * Must run before playback so showMap and clickMap hold a false entry for responseId;
     * otherwise show and click reporting are skipped.
     */
    public void setAdData(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double biddingSucceedPrice, String responseId) {
        this.trackingList = trackingList;
        this.biddingSucceedPrice = biddingSucceedPrice;
        this.responseId = responseId;
        // Calling this again resets both flags to false, which allows the show and click reporting
        // to run once more.
        showMap.put(responseId, false);
        clickMap.put(responseId, false);
        // Registers the click map under responseId so other code can see whether this response was
        // clicked.
        ClickMapRegistry.register(responseId, clickMap);
    }

    /**
     * A non-null value switches the handler to interaction mode: time-based canSkip, the end card
     * shown at once on completion and no deferred reward end card.
     */
    public void setAdClickCallBack(StopListener adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    public void setOmSdk(OmidAdSession omSession) {
        this.omSession = omSession;
    }

    /**
     * Read only when initEndCardView runs, so it must be set before the surface becomes available.
     */
    public void setEndCardView(FrameLayout endCardFrame) {
        this.endCardFrame = endCardFrame;
    }

    public void setListener(BXTemplateAd.BaseAdListener listener) {
        this.adListener = listener;
    }

    /**
     * Sets all playback views and attaches the sound toggle listener; the textureView given here
     * is the one onSurfaceTextureAvailable uses.
     */
    public void setVideoView(TextView countdown, CheckBox soundSwitch, ImageView coverImage, TextureView textureView, LinearLayout loadingLayout, ImageView loadingImg) {
        this.countDownTime = countdown;
        this.soundSwitch = soundSwitch;
        this.videoCoverImg = coverImage;
        this.textureView = textureView;
        this.loadingLayout = loadingLayout;
        this.loadingImg = loadingImg;
        // The listener is attached even before a player exists, since it checks the player on each
        // toggle.
        setSoundSwitchListener();
    }

    /**
     * Both may be null; every use checks for null first.
     */
    public void setMetricsAdChain(AdEventHandler adChainMetrics, AdSessionCallback resourceMetrics) {
        this.adChainMetrics = adChainMetrics;
        this.resourceMetrics = resourceMetrics;
    }

    /**
     * Same behaviour as onActivityPause, but it refreshes the cache only after confirming the
     * player is playing.
     */
    public void pausePlay() {
        try {
            if (playState == 11) {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    refreshPlayedDurationCache();
                    videoPlayer.pause();
                    // Keeps updateTimeTask so resumePlay can post it again.
                    if (handler != null && updateTimeTask != null) {
                        handler.removeCallbacks(updateTimeTask);
                    }
                    AdLogger.logDebug(TAG + "视频暂停播放");
                    TrackingEventDispatcher.dispatchEvent("PAUSE", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.trigger("PAUSE", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "pausePlay 异常: ", throwable);
        }
    }

    /**
     * Same behaviour as onActivityResume; no effect once playback has completed or failed, because
     * playState is then no longer 11.
     */
    public void resumePlay() {
        try {
            if (playState == 11) {
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    videoPlayer.resume();
                    // Posting the kept task restarts the one-second loop, which had stopped itself
                    // while paused.
                    if (handler != null && updateTimeTask != null) {
                        handler.post(updateTimeTask);
                    }
                    AdLogger.logDebug(TAG + "视频继续播放");
                    TrackingEventDispatcher.dispatchEvent("RESUME", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.trigger("RESUME", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "resumePlay 异常: ", throwable);
        }
    }
}

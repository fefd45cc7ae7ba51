/*
 * Plays two video offers one after the other on a single TextureView, then shows an end card, and
 * reports shows, clicks, progress and completion for whichever offer is current. The host supplies
 * views, ad data, listener and metrics through the setters, then onSurfaceTextureAvailable
 * prepares the first player, builds the second player and pre-builds the end card. When the first
 * offer completes, or an interstitial user closes or skips it, the first player is released and
 * the second is prepared in the release callback. When the second offer ends, or is closed or
 * skipped, the end card appears: at once for interstitial, or for reward only after
 * onRewardVideoCloseRevealFinished has also been called. currentOfferState, playerLifecycleState,
 * isEndCardShowing and the responseId-keyed showMap and clickMap carry the state shared by all
 * these paths, and a once-a-second main-thread task drives the countdown, progress bars and
 * progress tracking.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.endcard.EndCardHandler;
import com.alsatro.sdk.ads.ui.endcard.OnEndCardClickCallback;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk2.OmEventDispatcher;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.TrackingEventDispatcher;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiCreativeHandler implements CreativeHandler {

    /**
     * Prefix for every log line and the source tag passed to the tracking dispatchers.
     */
    private static final String TAG = "MultiOfferHandler->";

    private Context context;

    private CreativeHandlerCallback callbacks;

    private Activity activity;

    private LinearLayout progressBarContainer;

    private ProgressBar progressBarLeft;

    private ProgressBar progressBarRight;

    private TextView countDownTime;

    /**
     * Main-looper handler that runs the countdown tick and the delayed canSkip task;
     * onActivityDestroy nulls it and createCountDown builds a new one if it is null.
     */
    protected Handler handler;

    /**
     * The repeating countdown runnable currently posted; stopCountDown sets it back to null, so a
     * null value means no tick is scheduled.
     */
    private Runnable updateTimeTask;

    private CheckBox soundSwitch;

    private ImageView loadingImg;

    private LinearLayout loadingLayout;

    private TextureView textureView;

    private ImageView videoCoverImg;

    private BXTemplateAd.BaseAdListener adListener;

    private MultiCreativeMaterial multiCreativeMaterial;

    private VideoPlayer currentVideoPlayer;

    private VideoPlayer firstVideoPlayer;

    private VideoPlayer secondVideoPlayer;

    private String responseId;

    private EndCardHandler endCardHandler;

    private FrameLayout endCardFrame;

    /**
     * Makes playError act only once; onSurfaceTextureAvailable also reads it between preparation
     * steps to stop after a failure.
     */
    private volatile boolean hasErrorOccurred = false;

    /**
     * Keyed by responseId; false means onAdShow has not yet been sent for this response. setAdData
     * seeds it, and initEndCardView hands it to EndCardHandler.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();
    /**
     * Keyed by responseId; false means the next click is the first one and gets reported. It is
     * reset to false at each switch to the second offer and when the end card is reached, and it
     * is also registered with ClickMapRegistry and shared with EndCardHandler.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();

    /**
     * Offer state values: NONE becomes FIRST in onVideoPrepared, FIRST becomes SECOND_PENDING on
     * first completion, SECOND is set once the second player's prepare call is issued, and
     * BOTH_FINISHED is set on second completion.
     */
    private static final int OFFER_NONE = 0;

    private static final int OFFER_FIRST = 1;

    private static final int OFFER_SECOND_PENDING = 2;

    private static final int OFFER_SECOND = 3;

    private static final int OFFER_SECOND_FINISHED_SHOW_ENDCARD = 4;

    private static final int OFFER_BOTH_FINISHED = 5;

    /**
     * Starts at OFFER_NONE, the default int value; it picks the tracking list, price, bid and
     * click target for the offer on screen.
     */
    private int currentOfferState;

    private OmidAdSession omSession;

    private AdEventHandler adChainMetrics;

    private AdSessionCallback resourceMetrics;

    /**
     * Null in the reward flow and non-null in the interstitial flow, as the countdown, close and
     * skip branches treat it; it is also passed to AdClickUtils on click-through.
     */
    private StopListener adClickCallback;

    /**
     * 是否已安排过可跳过回调
     */
    private boolean interactionCanSkipScheduled;

    /**
     * Delayed canSkip task kept so cancelInteractionCanSkipSchedule can remove it before it fires.
     */
    private Runnable pendingInteractionCanSkipRunnable;

    /**
     * Makes the 60-second cap send onTimeOver only once per countdown in the reward flow;
     * createCountDown clears it.
     */
    private boolean rewardSixtyCapTimeOverSent;

    /**
     * Once true in the reward flow, the countdown text stays hidden on every later tick;
     * createCountDown clears it.
     */
    private boolean rewardPostCountdownPhase;

    /** 激励：EndCard 待展示，等关闭层展示完成后再 show */
    private boolean pendingRewardEndCardAfterCloseReveal;
    /**
     * Set by onRewardVideoCloseRevealFinished and cleared each time playVideo starts an offer, so
     * a reveal that finished during the first offer does not release the end card for the second.
     */
    private boolean rewardVideoCloseRevealDone;

    /**
     * Largest played time seen so far in milliseconds, summed across both offers; every update
     * uses Math.max, so it never goes down.
     */
    private long lastKnownPlayedDurationMs;

    /**
     * 生命周期状态（10 准备中、11 播放中、12 播放完成、13 出错）
     */
    private int playerLifecycleState = 10;

    /**
     * True from the moment the end card is shown or marked as pending; it stops the countdown
     * text, ignores skip, redirects close to hiding the card, and stops a late-prepared second
     * video from playing.
     */
    private boolean isEndCardShowing = false;

    /**
     * Shows the loading layout and starts its animation; a failure is only logged, so playback
     * setup goes on.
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
     * Hides the loading layout once playVideo has started a player.
     */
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
     * The handler is bound to the main looper, so the countdown and canSkip runnables touch views
     * on the UI thread.
     */
    public MultiCreativeHandler(Context context, Activity activity, CreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        this.handler = new SafeHandler(Looper.getMainLooper());
    }

    /**
     * Returns {tracking list, price} for the offer on screen, or null without material. Only
     * OFFER_SECOND selects the second offer, so SECOND_PENDING and BOTH_FINISHED still return
     * first-offer data. Callers cast index 0 to List and unbox index 1 to double.
     */
    private Object[] getCurrentTrackingData() {
        if (multiCreativeMaterial == null) {
            return null;
        }
        if (currentOfferState == OFFER_SECOND) {
            return new Object[]{
                    multiCreativeMaterial.getSecondTrackingList(),
                    multiCreativeMaterial.getSecondPrice()
            };
        }
        return new Object[]{
                multiCreativeMaterial.getFirstTrackingList(),
                multiCreativeMaterial.getFirstPrice()
        };
    }

    /**
     * preDuration is the total countdown in ms fixed when the task is built; each run reads the
     * player, updates the countdown, the bars and progress tracking, and posts itself again one
     * second later only while the player is playing.
     */
    private Runnable createUpdateTimeTask(int preDuration) {
        return new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                try {
                    // If the player or material is still missing (during an offer switch, for
                    // example), keep polling every second instead of stopping.
                    if (currentVideoPlayer == null || multiCreativeMaterial == null) {
                        if (handler != null) {
                            handler.postDelayed(this, 1000);
                        }
                        return;
                    }

                    // isPlaying also decides whether the task reposts itself at the end; once the
                    // player is paused or finished the loop stops, and doResumePlay posts it
                    // again.
                    boolean isPlaying = currentVideoPlayer.isPlaying();
                    int currentPosition = isPlaying ? currentVideoPlayer.getCurrentPosition() : 0;

                    // Played time is cumulative: in OFFER_FIRST it is the position, and in
                    // OFFER_SECOND the first duration plus the position, for example 15000 + 4000
                    // = 19000 ms. Any other state counts 0.
                    int currentTotalDuration = 0;
                    if (currentOfferState == OFFER_FIRST) {
                        currentTotalDuration = currentPosition;
                    } else if (currentOfferState == OFFER_SECOND) {
                        int firstDuration = multiCreativeMaterial.getFirstDuration();
                        currentTotalDuration = firstDuration + currentPosition;
                    }
                    lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs,
                            Math.max(0, (long) currentTotalDuration));

                    // Example: preDuration 45000 and 19000 played give 26000 ms remaining, shown
                    // as 26s. Integer division truncates toward zero, so anything from -999 to 999
                    // ms becomes 0 and a countdown of 0 fires onTimeOver on each tick.
                    long remainingDuration = preDuration - currentTotalDuration;

                    long countdownTime = remainingDuration / 1000;

                    // The 60000 ms cap counts both offers together; for example a 30000 ms first
                    // offer plus 30000 ms into the second reaches it. In the interstitial branch
                    // onTimeOver repeats every one-second tick while this holds.
                    if (currentOfferState == OFFER_SECOND && currentTotalDuration >= 60000) {
                        // 第二段播放达到 60s：激励只回调一次 onTimeOver 并隐藏倒计时，插屏每次都回调
                        if (adClickCallback == null) {
                            if (!rewardSixtyCapTimeOverSent) {
                                rewardSixtyCapTimeOverSent = true;
                                rewardPostCountdownPhase = true;
                                if (countDownTime != null) {
                                    UiUtils.hideView(countDownTime);
                                }
                                if (callbacks != null) {
                                    callbacks.onTimeOver();
                                }
                            }
                        } else {
                            if (callbacks != null) {
                                callbacks.onTimeOver();
                            }
                        }
                    }

                    // Negative countdown values, meaning remaining time of -1000 ms or less, skip
                    // all countdown text handling.
                    if (countdownTime >= 0 && countDownTime != null) {
                        if (isEndCardShowing) {
                            UiUtils.hideView(countDownTime);
                        } else if (countdownTime == 0) {
                            // 倒计时结束：激励广告隐藏倒计时，并回调 onTimeOver
                            if (adClickCallback == null) {
                                // 这里表示是激励广告
                                rewardPostCountdownPhase = true;
                                UiUtils.hideView(countDownTime);
                            }
                            // This onTimeOver runs in both flows on every tick that computes a
                            // countdown of 0.
                            if (callbacks != null) {
                                callbacks.onTimeOver();
                            }
                        } else if (rewardPostCountdownPhase && adClickCallback == null) {
                            // Keeps the reward countdown hidden on later ticks once the 0-second
                            // or 60-second branch has switched to the post-countdown phase.
                            UiUtils.hideView(countDownTime);
                        } else {// 正常显示倒计时
                            // Interstitial only: after more than SHORT_INTERVAL_MS of cumulative
                            // play, a single canSkip is scheduled; scheduleInteractionCanSkipOnce
                            // ignores repeat calls.
                            if (adClickCallback != null && currentTotalDuration
                                    > AppConstants.SHORT_INTERVAL_MS) {
                                scheduleInteractionCanSkipOnce();
                            }
                            countDownTime.setText(countdownTime + "s");
                        }
                    }

                    // 更新进度条
                    if (isPlaying) {
                        if (currentOfferState == OFFER_FIRST) {
                            int firstDuration = multiCreativeMaterial.getFirstDuration();
                            // Percent of the first offer, for example 6000 * 100 / 15000 = 40,
                            // capped at 100. A zero duration throws ArithmeticException, which the
                            // catch below logs before posting the tick again.
                            int progress = currentPosition * 100 / firstDuration;
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(Math.min(progress, 100));
                            }
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(0);
                            }
                        } else if (currentOfferState == OFFER_SECOND) {
                            // During the second offer the left bar stays full and the right bar
                            // tracks the second video's own position, not the cumulative time.
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(100);
                            }
                            int secondDuration = multiCreativeMaterial.getSecondDuration();
                            int progress = currentPosition * 100 / secondDuration;
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(Math.min(progress, 100));
                            }
                        }
                        // The OM progress event is sent only while the first offer plays; the
                        // tracking progress below is sent for either offer.
                        if (currentOfferState == OFFER_FIRST) {
                            OmEventDispatcher.trigger("PROGRESS", omSession, 0, currentPosition, currentVideoPlayer, true, 0);
                        }

                        Object[] trackingData = getCurrentTrackingData();
                        if (trackingData != null) {
                            TrackingEventDispatcher.dispatchEvent("PROGRESS", (List) trackingData[0], (double) trackingData[1], currentPosition, currentVideoPlayer, TAG);
                        }
                    }

                    // 继续下一次计时任务
                    if (handler != null && isPlaying) {
                        // 继续计时，等待下一次进度更新
                        handler.postDelayed(this, 1000);
                    }

                } catch (Throwable e) {
                    // Any exception in a tick is logged and the task is posted again regardless of
                    // play state, so a tick that keeps failing retries every second until
                    // stopCountDown removes it.
                    ErrorLogger.log(TAG + "多 Offer 计时系统处理出现异常: ", e);
                    // 即使出现异常，也要继续计时任务
                    if (handler != null) {
                        // 继续计时，等待下一次进度更新
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        };
    }

    /**
     * Notifies metrics first, then routes the click by state: FIRST and SECOND_PENDING use the
     * first offer's clicks, the later states use the second's, and OFFER_NONE opens nothing.
     */
    @Override
    public void onVideoClick() {
        try {
            if (adChainMetrics != null) {
                adChainMetrics.onVisibilityChanged(true);
            }
            if (currentOfferState == OFFER_FIRST ||
                    currentOfferState == OFFER_SECOND_PENDING) {
                onFirstVideoClick();
            } else if (currentOfferState == OFFER_SECOND ||
                    currentOfferState == OFFER_SECOND_FINISHED_SHOW_ENDCARD ||
                    currentOfferState == OFFER_BOTH_FINISHED) {
                onSecondVideoClick();
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "处理多 Offer 点击异常: ", throwable);
        }
    }

    /**
     * Uses the first offer's VideoClicks and price; nothing happens when the material has no click
     * data.
     */
    private void onFirstVideoClick() {
        if (multiCreativeMaterial == null) {
            return;
        }
        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks
                = multiCreativeMaterial.getFirstVideoClicks();
        if (videoClicks != null) {
            handleVideoClick(videoClicks, multiCreativeMaterial.getFirstPrice(), "第一个 Offer");
        }
    }

    /**
     * Uses the second offer's VideoClicks and price, also while the end card is showing after both
     * videos.
     */
    private void onSecondVideoClick() {
        if (multiCreativeMaterial == null) {
            return;
        }
        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks
                = multiCreativeMaterial.getSecondVideoClicks();
        if (videoClicks != null) {
            handleVideoClick(videoClicks, multiCreativeMaterial.getSecondPrice(), "第二个 Offer");
        }
    }

    /**
     * Reporting is gated by clickMap: onAdClick, click tracking and the OM click event fire only
     * when the value for responseId is false, and it is then set to true. The click-through URL is
     * opened on every click. A missing key or a null value skips reporting.
     */
    private void handleVideoClick(VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks, double price, String offerName) {
        try {
            if (multiCreativeMaterial == null || videoClicks == null) {
                return;
            }
            if (clickMap != null && clickMap.containsKey(responseId)) {
                boolean isFirstClick = Boolean.FALSE.equals(clickMap.get(responseId));
                if (isFirstClick) {
                    clickMap.put(responseId, true);
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                    AdTrackingReporter.reportClicks(videoClicks.getClickTrackingList(), price, "MultiOfferHandler->");
                    OmEventDispatcher.trigger("CLICK", omSession, 0, 0, null, true, 0);
                }
            }
            // An empty or null click-through URL only skips navigation; the first-click reporting
            // above has already run.
            String clickUrl = videoClicks.getClickThrough();
            if (!TextUtils.isEmpty(clickUrl)) {
                AdClickUtils.dispatchAdClick(activity, clickUrl, adClickCallback, adChainMetrics, 1, "");
                AdLogger.logInfo(TAG + "点击" + offerName + "，处理点击跳转");
            }
        } catch (Throwable throwable) {
            // If anything above throws, onAdClick is still sent once for a not-yet-clicked
            // response, but without click tracking or the OM event.
            AdLogger.logError(TAG + "处理" + offerName + "点击异常: " + throwable);
            if (adListener != null && clickMap != null && clickMap.containsKey(responseId)) {
                boolean isFirstClick = Boolean.FALSE.equals(clickMap.get(responseId));
                if (isFirstClick) {
                    try {
                        clickMap.put(responseId, true);
                        adListener.onAdClick();
                    } catch (Throwable callbackError) {
                        ErrorLogger.log(TAG + "异常情况下 onAdClick 回调异常: ", callbackError);
                    }
                }
            }
        }
    }

    /**
     * Wired only to the first player's listener. The first duration is stored and the state moved
     * to FIRST only from NONE or SECOND_PENDING. Playback then starts with the material's total
     * duration as the countdown length.
     */
    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer, int videoWidth, int videoHeight, int duration) {
        try {
            if (mediaPlayer == null) {
                AdLogger.logError(TAG + "MediaPlayer 为空");
                playError("MediaPlayer 为空");
                return;
            }
            currentVideoPlayer = firstVideoPlayer;
            if (textureView != null && videoCoverImg != null) {
                UiUtils.fitTextureView(textureView, videoWidth, videoHeight, videoCoverImg);
            }
            if (currentOfferState == OFFER_NONE || currentOfferState == OFFER_SECOND_PENDING) {
                multiCreativeMaterial.setFirstDuration(duration);
                currentOfferState = OFFER_FIRST;
            }
            playVideo(firstVideoPlayer, multiCreativeMaterial.getTotalDuration());
        } catch (Throwable throwable) {
            AdLogger.logError(TAG + "第一个Offer视频准备完播放时出现异常 : " + throwable);
            playError("第一个Offer视频准备完播放时出现异常 : " + throwable);
        }
    }

    /**
     * Runs once per handler: later calls return at the hasErrorOccurred check. It reports
     * AD_SHOW_FAILED to metrics, sends onVideoError and asks the callbacks to finish the activity;
     * the catch path repeats the last two so the host still closes.
     */
    public void playError(String errMsg) {
        try {
            if (hasErrorOccurred) return;
            hasErrorOccurred = true;
            AdLogger.logError(TAG + errMsg);

            // 上报广告失败事件
            if (adChainMetrics != null) {
                InnerError errorWithInfo = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.AD_SHOW_FAILED,
                        TAG + errMsg
                );
                adChainMetrics.onError(errorWithInfo);
            }

            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable callbackError) {
                    AdLogger.logError(TAG + "onVideoError 回调异常: " + callbackError);
                }
            }
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        } catch (Throwable throwable) {
            AdLogger.logError(TAG + "playError()出现异常: " + throwable + " ,msg: " + errMsg);
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable error) {
                    ErrorLogger.log(TAG + "异常情况下 onVideoError 回调异常: ", error);
                }
            }
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        }
    }

    /**
     * Errors are acted on only while preparing (10) or playing (11); setting 13 afterwards makes
     * later errors no-ops. Every path returns true.
     */
    @Override
    public boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            if (playerLifecycleState == 10 || playerLifecycleState == 11) {
                stopCountDown();
                String errorMsg = "视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " +
                        playerLifecycleState;
                playError(errorMsg);
                playerLifecycleState = 13;
            }
            return true;
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onVideoError 异常: ", throwable);
            return true;
        }
    }

    /**
     * Shared by both players' listeners; currentOfferState decides whether this is the first or
     * second completion, and other states are ignored.
     */
    @Override
    public void onVideoCompletion(MediaPlayer mediaPlayer) {
        try {
            if (multiCreativeMaterial == null) {
                AdLogger.logError(TAG + "multiCreativeMaterial 为空，无法处理播放完成");
                return;
            }
            if (currentOfferState == OFFER_FIRST) {
                AdLogger.logInfo(TAG + "第一个Offer播放完成，准备切换到第二个Offer");
                // SECOND_PENDING blocks a repeat first-offer completion, and it keeps clicks on
                // the first offer while the switch is in progress.
                currentOfferState = OFFER_SECOND_PENDING;
                if (progressBarLeft != null) {
                    progressBarLeft.setProgress(100);
                }
                // 第一个视频播放完成时触发 COMPLETE 事件
                OmEventDispatcher.trigger("COMPLETE", omSession, 0, 0, null, true, 0);

                TrackingEventDispatcher.dispatchEvent("COMPLETE",
                        multiCreativeMaterial.getFirstTrackingList(),
                        multiCreativeMaterial.getFirstPrice(), 0, null,
                        TAG);

                // Closes the first offer's metrics chain before switchToSecondOffer starts the
                // second with onBidReceived.
                if (adChainMetrics != null) {
                    adChainMetrics.onDestroy();
                }
                switchToSecondOffer();
            } else if (currentOfferState == OFFER_SECOND) {
                onSecondVideoCompletion();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "多 Offer 视频播放完成处理异常: ", e);
        }
    }

    /**
     * Stops the countdown, re-arms the click flag for the second offer, and releases the first
     * player; preparing the second runs in the release callback, or directly when there is no
     * first player or release throws. The URL and file are read here, before the lambda runs.
     */
    private void switchToSecondOffer() {
        try {
            if (multiCreativeMaterial == null) {
                return;
            }
            stopCountDown();
            if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                clickMap.put(responseId, false);
            }
            String secondVideoUrl = multiCreativeMaterial.getSecondVideoUrl();
            File secondVideoFile = multiCreativeMaterial.getSecondVideoFile();
            Runnable prepareSecondVideoTask = () -> {
                try {
                    if (secondVideoPlayer == null || multiCreativeMaterial == null) {
                        return;
                    }
                    // A finishing activity skips the prepare, so the state stays SECOND_PENDING.
                    if (activity != null && activity.isFinishing()) {
                        return;
                    }
                    secondVideoPlayer.prepare(secondVideoUrl, secondVideoFile);
                    if (adChainMetrics != null) {
                        adChainMetrics.onBidReceived(multiCreativeMaterial.getSecondAd());
                    }
                    // The state becomes OFFER_SECOND as soon as prepare is issued, before
                    // onPrepared, so close or skip during loading already act on the second offer.
                    // Lifecycle 10 lets onVideoError act on loading errors.
                    currentOfferState = OFFER_SECOND;
                    playerLifecycleState = 10;
                } catch (Throwable e) {
                    AdLogger.logError(TAG + "第二个 Offer prepare 异常: " + e);
                    playError("第二个 Offer prepare 异常: " + e);
                }
            };
            if (firstVideoPlayer != null) {
                try {
                    // Fields are cleared before release so ticks, pause and resume see no current
                    // player while the release runs.
                    VideoPlayer playerToRelease = firstVideoPlayer;
                    firstVideoPlayer = null;
                    currentVideoPlayer = null;
                    playerToRelease.releaseResources(prepareSecondVideoTask);
                } catch (Throwable t) {
                    AdLogger.logError(TAG + "释放第一个 VideoPlayer 异常: " + t);
                    firstVideoPlayer = null;
                    currentVideoPlayer = null;
                    prepareSecondVideoTask.run();
                }
            } else {
                prepareSecondVideoTask.run();
            }
        } catch (Throwable e) {
            AdLogger.logError(TAG + "切换到第二个 Offer 异常: " + e);
            playError("切换到第二个 Offer 异常: " + e);
        }
    }

    /**
     * Marks both offers finished and fills the right bar. The reward flow only marks the end card
     * as pending; the interstitial flow shows it at once. tryShowDeferredRewardEndCard then shows
     * the reward card if the close reveal has already finished.
     */
    private void onSecondVideoCompletion() {
        try {
            if (multiCreativeMaterial == null) {
                AdLogger.logError(TAG + "multiCreativeMaterial 为空，无法处理第二个Offer完成");
                return;
            }
            currentOfferState = OFFER_BOTH_FINISHED;
            playerLifecycleState = 12;
            // Runs after BOTH_FINISHED is set, so the cache jumps to the material's full total
            // duration.
            refreshPlayedDurationCache();
            if (progressBarRight != null) {
                progressBarRight.setProgress(100);
            }

            if (adChainMetrics != null) {
                adChainMetrics.onDestroy();
            }
            if (adClickCallback == null) {
                if (endCardHandler != null) {
                    // 激励：先标记待展示，等 onRewardVideoCloseRevealFinished 再 show
                    pendingRewardEndCardAfterCloseReveal = true;
                    isEndCardShowing = true;
                }
            }
            if (callbacks != null) {
                callbacks.onTimeOver();
            }
            if (endCardHandler != null) {
                if (adClickCallback != null) {
                    isEndCardShowing = true;
                    endCardHandler.show();
                    if (callbacks != null) {
                        callbacks.onEndCardVisible(true);
                    }
                }
            }
            tryShowDeferredRewardEndCard();
            if (soundSwitch != null) {
                soundSwitch.setClickable(false);
                UiUtils.hideView(soundSwitch);
            }
            if (adListener != null) {
                adListener.onAdVideoEnd();
            }

            TrackingEventDispatcher.dispatchEvent("COMPLETE",
                    multiCreativeMaterial.getSecondTrackingList(),
                    multiCreativeMaterial.getSecondPrice(), 0, null,
                    TAG);


            // Sets the shared click flag back to false once the video phase is over.
            if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                clickMap.put(responseId, false);
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "第二个Offer播放完成处理异常: ", e);
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable error) {
                    ErrorLogger.log(TAG + "异常情况下 onAdVideoEnd 回调异常: ", error);
                }
            }
        }
    }

    /**
     * Raises lastKnownPlayedDurationMs from the live player. Example: in OFFER_SECOND at 4000 ms
     * with a 15000 ms first offer it becomes at least 19000. BOTH_FINISHED uses the total
     * duration, and without material only the raw position counts. Errors are swallowed.
     */
    private void refreshPlayedDurationCache() {
        try {
            if (multiCreativeMaterial == null) {
                VideoPlayer p = currentVideoPlayer;
                if (p != null) {
                    lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs, Math.max(0, (long) p.getCurrentPosition()));
                }
                return;
            }
            if (currentOfferState == OFFER_BOTH_FINISHED) {
                lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs,
                        Math.max(0, (long) multiCreativeMaterial.getTotalDuration()));
                return;
            }
            VideoPlayer p = currentVideoPlayer;
            long pos = p != null ? Math.max(0, (long) p.getCurrentPosition()) : 0L;
            long total;
            if (currentOfferState == OFFER_SECOND) {
                total = pos + Math.max(0, (long) multiCreativeMaterial.getFirstDuration());
            } else {
                total = pos;
            }
            lastKnownPlayedDurationMs = Math.max(lastKnownPlayedDurationMs,
                    Math.max(0, total));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when the close moved playback to the second offer or to the end card. It
     * returns false after hiding a visible end card, and in every other state.
     */
    @Override
    public boolean onCloseClick() {
        try {
            refreshPlayedDurationCache();
            if (isEndCardShowing) {
                AdLogger.logInfo(TAG + "EndCard已显示，关闭时隐藏EndCard");
                if (endCardHandler != null) {
                    endCardHandler.hide();
                }
                isEndCardShowing = false;
                return false;
            }
            boolean isInterstitial = adClickCallback != null;
            // Interstitial only: closing during the first offer jumps to the second instead of
            // closing.
            if (isInterstitial && currentOfferState == OFFER_FIRST) {
                AdLogger.logInfo(TAG + "插屏广告：第一个视频阶段点击关闭按钮，切换到第二个视频");
                if (progressBarLeft != null) {
                    progressBarLeft.setProgress(100);
                }
                switchToSecondOffer();
                return true;
            }

            // In OFFER_SECOND both flows mute the video, fill the bar, hide the sound switch,
            // re-arm the click flag and show the end card right away. The video player is not
            // paused here.
            if (currentOfferState == OFFER_SECOND) {
                AdLogger.logInfo(TAG + (isInterstitial ? "插屏广告" : "激励视频") + "：第二个视频阶段点击关闭按钮，显示 EndCard");
                if (currentVideoPlayer != null) {
                    currentVideoPlayer.setVolume(0, 0);
                }
                if (progressBarRight != null) {
                    progressBarRight.setProgress(100);
                }

                if (soundSwitch != null) {
                    soundSwitch.setClickable(false);
                    UiUtils.hideView(soundSwitch);
                }

                if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                    clickMap.put(responseId, false);
                }

                isEndCardShowing = true;

                if (endCardHandler != null) {
                    endCardHandler.show();
                    if (callbacks != null) {
                        callbacks.onEndCardVisible(true);
                    }
                }

                return true;
            }
            return false;
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onCloseClick 处理异常: ", throwable);
            return false;
        }
    }

    /**
     * Ignored while the end card shows. It mutes the current player, then an interstitial in FIRST
     * switches to the second offer. Every other case goes to the end card when one exists,
     * including a reward skip in any state.
     */
    @Override
    public void onSkipClick() {
        try {
            refreshPlayedDurationCache();
            if (isEndCardShowing) {
                AdLogger.logInfo(TAG + "EndCard已显示，跳过按钮不处理");
                return;
            }
            if (currentVideoPlayer != null) {
                currentVideoPlayer.setVolume(0, 0);
            }
            if (adClickCallback != null) {
                if (currentOfferState == OFFER_FIRST) {
                    AdLogger.logInfo(TAG + "插屏广告：第一个视频阶段点击跳过按钮，切换到第二个视频");
                    if (progressBarLeft != null) {
                        progressBarLeft.setProgress(100);
                    }
                    switchToSecondOffer();
                    return;
                } else if (currentOfferState == OFFER_SECOND) {
                    if (progressBarRight != null) {
                        progressBarRight.setProgress(100);
                    }
                }
            }

            if (endCardHandler != null) {
                AdLogger.logInfo(TAG + "第二个视频阶段点击跳过按钮，显示 EndCard");

                // 隐藏静音按钮并禁用点击
                if (soundSwitch != null) {
                    soundSwitch.setClickable(false);
                    UiUtils.hideView(soundSwitch);
                }

                if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                    clickMap.put(responseId, false);
                }
                isEndCardShowing = true;
                // The interstitial flow shows the card now; the reward flow marks it pending and
                // shows it only once the close reveal has finished.
                if (adClickCallback != null) {
                    if (callbacks != null) {
                        callbacks.onTimeOver();
                    }
                    endCardHandler.show();
                    if (callbacks != null) {
                        callbacks.onEndCardVisible(true);
                    }
                } else {
                    pendingRewardEndCardAfterCloseReveal = true;
                    if (callbacks != null) {
                        callbacks.onTimeOver();
                    }
                    tryShowDeferredRewardEndCard();
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "跳过按钮点击处理异常: ", throwable);
        }
    }

    /**
     * The layer is clickable according to the bid that is currently on screen.
     */
    @Override
    public boolean isFullscreenVideoLayerClickable() {
        return AdClickUtils.isFullscreenClickAllowed(bidForFullscreenLayerClick());
    }

    /**
     * While the end card shows in a multi-offer material the second bid counts; otherwise the
     * choice depends on the offer state.
     */
    private AdData.BidResponse.SeatBid.Bid bidForFullscreenLayerClick() {
        if (multiCreativeMaterial == null) {
            return null;
        }
        if (isEndCardShowing && multiCreativeMaterial.isMulti()) {
            return multiCreativeMaterial.getSecondAd();
        }
        return bidForCurrentFullscreenClick();
    }

    /**
     * Any state from OFFER_SECOND on selects the second bid, but only when the material reports
     * isMulti; otherwise the first bid is used.
     */
    private AdData.BidResponse.SeatBid.Bid bidForCurrentFullscreenClick() {
        if (multiCreativeMaterial == null) {
            return null;
        }
        if ((currentOfferState == OFFER_SECOND
                || currentOfferState == OFFER_SECOND_FINISHED_SHOW_ENDCARD
                || currentOfferState == OFFER_BOTH_FINISHED)
                && multiCreativeMaterial.isMulti()) {
            return multiCreativeMaterial.getSecondAd();
        }
        return multiCreativeMaterial.getFirstAd();
    }

    /**
     * Refreshes from the live player first, so the result reflects time played up to this call and
     * never drops below an earlier value.
     */
    @Override
    public long getCurrentPlayedDurationMs() {
        refreshPlayedDurationCache();
        return Math.max(0, lastKnownPlayedDurationMs);
    }

    /**
     * Any visible or pending end card reports "endcard_2", and everything else "video".
     */
    @Override
    public String getCloseStageForMetrics() {
        if (isEndCardShowing) {
            return "endcard_2";
        }
        return "video";
    }

    @Override
    public void onActivityPause() {
        try {
            doPausePlay();
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onActivityPause 异常: ", throwable);
        }
    }

    public void pausePlay() {
        try {
            doPausePlay();
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "pausePlay 异常: ", throwable);
        }
    }

    /**
     * Only acts while lifecycle is 11 and the player is actually playing. It caches the played
     * time before pausing, removes the tick so the countdown freezes, and sends PAUSE tracking and
     * OM events.
     */
    private void doPausePlay() {
        if (playerLifecycleState != 11) {
            return;
        }

        if (currentVideoPlayer != null && currentVideoPlayer.isPlaying()) {
            refreshPlayedDurationCache();
            currentVideoPlayer.pause();
            if (handler != null && updateTimeTask != null) {
                handler.removeCallbacks(updateTimeTask);
            }

            AdLogger.logDebug(TAG + "视频暂停播放");

            // 触发跟踪事件
            Object[] trackingData = getCurrentTrackingData();
            if (trackingData != null) {
                TrackingEventDispatcher.dispatchEvent("PAUSE", (List) trackingData[0], (double) trackingData[1], 0, null, "MultiOfferHandler->");
            }

            // 触发 OMSDK 暂停事件
            OmEventDispatcher.trigger("PAUSE", omSession, 0, 0, null, true, 0);
        }
    }

    @Override
    public void onActivityResume() {
        try {
            doResumePlay();
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onActivityResume 异常: ", throwable);
        }
    }

    public void resumePlay() {
        try {
            doResumePlay();
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "resumePlay 异常: ", throwable);
        }
    }

    /**
     * Only acts while lifecycle is 11 and the player is not playing. It resumes, posts the tick at
     * once so the countdown continues without a one-second gap, and sends RESUME events.
     */
    private void doResumePlay() {
        if (playerLifecycleState != 11) {
            return;
        }

        if (currentVideoPlayer != null && !currentVideoPlayer.isPlaying()) {
            currentVideoPlayer.resume();
            if (updateTimeTask != null && handler != null) {
                handler.post(updateTimeTask);
            }

            AdLogger.logDebug(TAG + "视频继续播放");

            // 触发跟踪事件
            Object[] trackingData = getCurrentTrackingData();
            if (trackingData != null) {
                TrackingEventDispatcher.dispatchEvent("RESUME", (List) trackingData[0], (double) trackingData[1], 0, null, "MultiOfferHandler->");
            }

            // 触发 OMSDK 恢复事件
            OmEventDispatcher.trigger("RESUME", omSession, 0, 0, null, true, 0);
        }
    }

    /**
     * The reward end card appears only when both the pending flag and the reveal flag are true, so
     * whichever of completion or skip and onRewardVideoCloseRevealFinished comes second triggers
     * it. The pending flag is cleared first so it shows once.
     */
    private void tryShowDeferredRewardEndCard() {
        if (adClickCallback != null) {
            return;
        }
        if (pendingRewardEndCardAfterCloseReveal && rewardVideoCloseRevealDone) {
            pendingRewardEndCardAfterCloseReveal = false;
            showRewardEndCardAfterVideoPhase();
        }
    }

    /**
     * Called by the host for the reward flow; the interstitial flow returns at once because it
     * never defers the end card.
     */
    public void onRewardVideoCloseRevealFinished() {
        if (adClickCallback != null) {
            return;
        }
        rewardVideoCloseRevealDone = true;
        tryShowDeferredRewardEndCard();
    }

    private void showRewardEndCardAfterVideoPhase() {
        if (endCardHandler == null) {
            return;
        }
        isEndCardShowing = true;
        endCardHandler.show();
        if (callbacks != null) {
            callbacks.onEndCardVisible(true);
        }
    }

    /**
     * Order matters: the first player is prepared, then the second is built, then the end card.
     * Each step stops early if playError has already run, and missing context, view, callbacks or
     * material end the ad.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int displayWidth, int displayHeight) {
        AdLogger.logInfo(TAG + "TextureView 可用,可以开始播放视频");

        if (context == null || textureView == null || callbacks == null || multiCreativeMaterial == null) {
            playError("未发现有效资源,播放失败");
            return;
        }
        try {
            // omsdk埋点事件回调
            OmEventDispatcher.trigger("LOADED", omSession, 0, 0, null, true, 0);

            showLoading();
            prepareFirstVideo();
            if (hasErrorOccurred) return; // 检查是否发生错误
            prepareSecondVideo();
            if (hasErrorOccurred) return; // 检查是否发生错误
            initEndCardView();
        } catch (Throwable throwable) {
            AdLogger.logError(TAG + "视频准备异常: " + throwable);
            playError("视频准备异常 : " + throwable);
        }
    }

    /**
     * Creates the first player on the view's surface and forwards its prepared, completion and
     * error events to this handler; a null surface or an exception reports a playback error.
     */
    private void prepareFirstVideo() {
        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture == null) {
                AdLogger.logError(TAG + "SurfaceTexture 为空，无法准备视频");
                if (callbacks != null) {
                    playError("SurfaceTexture 为空");
                }
                return;
            }
            AdLogger.logInfo(TAG + "开始准备第一个 Offer 视频");
            firstVideoPlayer = new VideoPlayer(context);
            firstVideoPlayer.setSurfaceTexture(surfaceTexture);
            firstVideoPlayer.setListener(new VideoPlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mp, int videoWidth, int videoHeight, int duration) {
                    onVideoPrepared(mp, videoWidth, videoHeight, duration);
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoCompletion(mp);
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return onVideoError(mp, what, extra);
                }

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }

                @Override
                public void onResumeDownloadProgress(long downloadedFileSize, long totalFileSize, int percent) {
                }

                @Override
                public void onResumeDownloadStateChanged(boolean success) {
                }
            });
            firstVideoPlayer.prepare(
                    multiCreativeMaterial.getFirstVideoUrl(),
                    multiCreativeMaterial.getFirstVideoFile());
        } catch (Exception e) {
            AdLogger.logError(TAG + "第一个Offer视频准备时发生异常 : " + e);
            if (callbacks != null) {
                playError("第一个Offer视频准备时发生异常 : " + e);
            }
        }
    }

    /**
     * Starts an offer: the reward reveal flags are cleared, lifecycle becomes 11, metrics are told
     * ready and the session ends, then start, countdown, loading hide, show reporting and volume
     * run in that order.
     */
    private void playVideo(VideoPlayer player, int totalDuration) {
        try {
            UiUtils.showView(progressBarContainer);
            rewardVideoCloseRevealDone = false;
            pendingRewardEndCardAfterCloseReveal = false;

            if (player != null) {
                playerLifecycleState = 11;
                if (adChainMetrics != null) {
                    adChainMetrics.onReady();
                }
                if (resourceMetrics != null) {
                    resourceMetrics.onSessionEnd();
                }

                player.start();
                createCountDown(totalDuration);
                hideLoading();
                doShowCallBackAndReport(totalDuration);
                doSoundLogic(player);
            }
        } catch (Throwable throwable) {
            AdLogger.logError(TAG + "开始播放视频异常: " + throwable);
            playError("开始播放视频异常: " + throwable);
        }
    }

    public void setOmSdk(OmidAdSession omSession) {
        this.omSession = omSession;
    }

    /**
     * 执行展示回调和上报
     *
     * @param totalDuration 总视频时长
     */
    private void doShowCallBackAndReport(int totalDuration) {
        // Developer show callbacks fire once per responseId, because showMap flips to true.
        // Impression and burl reports plus START tracking run on every call, once for each offer.
        // Without an adListener, metrics receive AD_SHOW_FAILED instead.
        try {
            if (showMap != null && showMap.containsKey(responseId) && !showMap.get(responseId)) {
                showMap.put(responseId, true);
                if (adListener != null) {
                    if (adChainMetrics != null) {
                        adChainMetrics.onClick();
                    }
                    try {
                        adListener.onAdShow();
                        adListener.onAdVideoStart();
                    } catch (Throwable callbackError) {
                        AdLogger.logError(TAG + "onAdShow 回调异常: " + callbackError);
                    }
                    OmEventDispatcher.trigger("PLAY_STATE", omSession, totalDuration, 0, null, true, 0);
                } else {
                    if (adChainMetrics != null) {
                        InnerError errorWithInfo = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.AD_SHOW_FAILED,
                                TAG + "adListener 为空，无法回调开发者"
                        );
                        adChainMetrics.onError(errorWithInfo);
                    }
                }
            }

            // 触发当前 Offer 的展示上报
            if (multiCreativeMaterial != null) {
                // Only OFFER_SECOND picks the second InLine and bid; secondVideoPrepared runs
                // after that state is set, so the second offer reports its own impressions.
                VAST.Ad.InLine inLine = currentOfferState == OFFER_SECOND ?
                        multiCreativeMaterial.getSecondInLine() : multiCreativeMaterial.getFirstInLine();
                AdData.BidResponse.SeatBid.Bid bid = currentOfferState == OFFER_SECOND ?
                        multiCreativeMaterial.getSecondAd() : multiCreativeMaterial.getFirstAd();
                double bidPrice = 0;
                // burl曝光上报
                if (bid != null) {
                    // The bid price is used for both burl and first-party impression reports; it
                    // stays 0 when there is no bid.
                    bidPrice = bid.getPrice();
                    List<String> burlList = AdClickUtils.getBurlList(bid);
                    if (!burlList.isEmpty()) {
                        for (int i = 0; i < burlList.size(); i++) {
                            TrackingReporter.reportExposure(
                                    bidPrice,
                                    burlList.get(i),
                                    TAG + "三方-" + i
                            );
                        }
                    }
                }
                // 一方曝光上报
                if (inLine != null) {
                    AdTrackingReporter.reportImpressions(
                            inLine.getImpList(),
                            bidPrice,
                            TAG
                    );
                }
            }

            // 触发 START 跟踪事件
            Object[] startTrackingData = getCurrentTrackingData();
            if (startTrackingData != null) {
                TrackingEventDispatcher.dispatchEvent("START", (List) startTrackingData[0],
                        (double) startTrackingData[1], 0, null, TAG);
            }
        } catch (Throwable e) {
            AdLogger.logError(TAG + "doShowCallBackAndReport 异常: " + e);
            playError("doShowCallBackAndReport 异常: " + e);
        }
    }

    /**
     * Applies the switch's current checked state to the player that just started, so a mute chosen
     * during the first offer carries over to the second, and reports SOUND_CLOSE or SOUND_OPEN.
     * Any error hides the switch.
     */
    private void doSoundLogic(VideoPlayer player) {
        try {
            if (soundSwitch != null) {
                UiUtils.showView(soundSwitch);
            }
            Object[] trackingData = getCurrentTrackingData();
            if (soundSwitch != null && soundSwitch.isChecked()) {
                player.setVolume(0, 0);
                if (trackingData == null) {
                    return;
                }
                TrackingEventDispatcher.dispatchEvent("SOUND_CLOSE", (List) trackingData[0],
                        (double) trackingData[1], 0, null, TAG);
            } else if (soundSwitch != null){
                player.setVolume(1, 1);
                if (trackingData == null) {
                    return;
                }
                TrackingEventDispatcher.dispatchEvent("SOUND_OPEN", (List) trackingData[0],
                        (double) trackingData[1], 0, null, TAG);
            } else {
                return;
            }
        } catch (Throwable e){
            if (soundSwitch != null) {
                UiUtils.hideView(soundSwitch);
            }
        }
    }

    /**
     * Only builds and wires the second player on the same surface; its prepare call is deferred to
     * switchToSecondOffer. Failures are logged without ending the ad.
     */
    private void prepareSecondVideo() {
        try {
            if (multiCreativeMaterial == null) {
                AdLogger.logError(TAG + "multiOfferMaterial 为空，无法准备第二个视频");
                return;
            }
            secondVideoPlayer = new VideoPlayer(context);

            if (textureView != null && textureView.getSurfaceTexture() != null) {
                secondVideoPlayer.setSurfaceTexture(textureView.getSurfaceTexture());
            }

            secondVideoPlayer.setListener(new VideoPlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mp, int videoWidth, int videoHeight, int duration) {
                    secondVideoPrepared(mp, videoWidth, videoHeight, duration);
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion goes to the shared handler, which routes by currentOfferState to
                    // the second-offer branch.
                    onVideoCompletion(mp);
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AdLogger.logError(TAG + "第二个Offer视频准备错误: what=" + what + ", extra=" + extra);
                    return onVideoError(mp, what, extra);
                }

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }

                @Override
                public void onResumeDownloadProgress(long downloadedFileSize, long totalFileSize, int percent) {
                }

                @Override
                public void onResumeDownloadStateChanged(boolean success) {

                }
            });
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "准备第二个 Offer 视频异常: ", throwable);
        }
    }

    /**
     * Replaces any running tick and pending canSkip, clears both reward countdown flags, recreates
     * the handler if destroy nulled it, and posts the first tick immediately.
     */
    @Override
    public void createCountDown(int totalDuration) {
        try {
            stopCountDown();
            rewardPostCountdownPhase = false;
            rewardSixtyCapTimeOverSent = false;

            if (handler == null) {
                handler = new SafeHandler(Looper.getMainLooper());
            }

            // 创建更新任务
            updateTimeTask = createUpdateTimeTask(totalDuration);
            handler.post(updateTimeTask);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "多 Offer 倒计时功能异常 : ", e);
        }
    }

    /**
     * 取消待执行的可跳过回调
     */
    private void cancelInteractionCanSkipSchedule() {
        // Clearing the flag lets the next countdown, such as the second offer's, schedule canSkip
        // again.
        interactionCanSkipScheduled = false;
        if (handler != null && pendingInteractionCanSkipRunnable != null) {
            handler.removeCallbacks(pendingInteractionCanSkipRunnable);
            pendingInteractionCanSkipRunnable = null;
        }
    }

    /**
     * Interstitial only and at most once per countdown. The delay comes from the ad config: zero
     * or less calls canSkip at once, otherwise the runnable is kept so stopCountDown can remove
     * it.
     */
    private void scheduleInteractionCanSkipOnce() {
        if (adClickCallback == null || callbacks == null || interactionCanSkipScheduled) {
            return;
        }
        interactionCanSkipScheduled = true;
        long delay = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getVideoCloseDelayMs();// 延迟时间
        // 延迟不大于 0：直接回调
        if (delay <= 0) {
            callbacks.canSkip();
            return;
        }
        pendingInteractionCanSkipRunnable = () -> {
            // The reference is dropped before the callback, so a later cancel does not try to
            // remove a task that has already run.
            pendingInteractionCanSkipRunnable = null;
            if (callbacks != null) {
                callbacks.canSkip();
            }
        };
        handler.postDelayed(pendingInteractionCanSkipRunnable, delay);
    }

    /**
     * Cancels the canSkip task and removes the tick; it is called before each new countdown, on
     * errors, on offer switch and on destroy.
     */
    @Override
    public void stopCountDown() {
        try {
            cancelInteractionCanSkipSchedule();
            if (handler != null && updateTimeTask != null) {
                handler.removeCallbacks(updateTimeTask);
                updateTimeTask = null;
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "stopCountDown()异常: ", throwable);
        }
    }

    /**
     * If close or skip already put up the end card, the prepared second video is not played.
     * Otherwise it becomes current, the second duration is stored, and playVideo restarts the
     * countdown with the updated total duration.
     */
    private void secondVideoPrepared(MediaPlayer mediaPlayer, int videoWidth, int videoHeight, int duration) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (isEndCardShowing) {
                AdLogger.logInfo(TAG + "EndCard已显示，第二个视频准备完成但不播放");
                return;
            }

            currentVideoPlayer = secondVideoPlayer;

            // 调整 TextureView 尺寸以适应视频宽高比
            if (textureView != null && videoCoverImg != null) {
                UiUtils.fitTextureView(textureView, videoWidth, videoHeight, videoCoverImg);
            }

            multiCreativeMaterial.setSecondDuration(duration);

            // 开始播放第二个视频
            playVideo(secondVideoPlayer, multiCreativeMaterial.getTotalDuration());
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "第二个Offer视频准备完播放时出现异常 : ", throwable);
            if (callbacks != null) {
                playError("第二个Offer视频准备完播放时出现异常 : " + throwable);
            }
        }
    }

    /**
     * Builds the end card in the host frame with the same metrics, the OM media events for video
     * sessions, and the shared maps and responseId, then pre-builds it so show() needs no later
     * setup. Failures leave the end card unbuilt.
     */
    private void initEndCardView() {
        try {
            endCardHandler = new EndCardHandler(activity, endCardFrame);
            endCardHandler.setMetricsAdChain(adChainMetrics);
            if (omSession != null && omSession.getAdType() == OmidAdSession.CreativeType2.VIDEO) {
                MediaEvents event = omSession.getMediaEvents();
                if (event != null) {
                    endCardHandler.setOmSdk(event);
                }
            }
            // 设置数据
            endCardHandler.setAdData(multiCreativeMaterial, responseId, clickMap, showMap);
            // The end card click only forwards onAdClick to the listener.
            endCardHandler.setOnEndCardClickCallback(new OnEndCardClickCallback() {
                @Override
                public void onEndCardClick() {
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                }
            });
            endCardHandler.preBuildEndCard();
        } catch (Exception e) {
            AdLogger.logError(TAG + "EndCard 资源 初始化异常: " + e);
        }
    }

    /**
     * 设置视频显示相关视图
     *
     * @param countDownTime  倒计时文本
     * @param soundSwitch    静音按钮
     * @param videoCoverImg  视频封面
     * @param textureView    视频播放器
     * @param loadingLayout  加载布局
     * @param loadingImg     加载动画
     */
    public void setVideoView(TextView countDownTime, CheckBox soundSwitch,
                             ImageView videoCoverImg, TextureView textureView,
                             LinearLayout loadingLayout, ImageView loadingImg) {
        this.countDownTime = countDownTime;
        this.soundSwitch = soundSwitch;
        this.videoCoverImg = videoCoverImg;
        this.textureView = textureView;
        this.loadingLayout = loadingLayout;
        this.loadingImg = loadingImg;

        // 设置静音按钮监听器
        setSoundSwitchListener();
    }

    /**
     * 设置进度条视图
     *
     * @param progressBarContainer 进度条容器
     * @param progressBarLeft      左侧进度条
     * @param progressBarRight     右侧进度条
     */
    public void setProgressView(LinearLayout progressBarContainer, ProgressBar progressBarLeft,
                                ProgressBar progressBarRight) {
        this.progressBarContainer = progressBarContainer;
        this.progressBarLeft = progressBarLeft;
        this.progressBarRight = progressBarRight;
    }

    /**
     * 设置EndCard视图
     *
     * @param endCardFrame EndCard容器
     */
    public void setEndCardView(FrameLayout endCardFrame) {
        this.endCardFrame = endCardFrame;
    }

    /**
     * 设置广告事件监听器
     *
     * @param adListener 广告事件监听器
     */
    public void setListener(final BXTemplateAd.BaseAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Activity 销毁时清理资源
     */
    @Override
    public void onActivityDestroy() {
        // Stops timers and releases both players; with handler null afterwards, any later tick or
        // canSkip scheduling finds no handler until createCountDown builds one again.
        try {
            stopCountDown();
            if (firstVideoPlayer != null) {
                firstVideoPlayer.release();
                firstVideoPlayer = null;
            }
            if (secondVideoPlayer != null) {
                secondVideoPlayer.release();
                secondVideoPlayer = null;
            }
            handler = null;
            updateTimeTask = null;
            currentVideoPlayer = null;
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG + "onActivityDestroy 异常: ", throwable);
        }
    }

    /**
     * 设置广告数据
     *
     * @param responseId        广告响应ID
     * @param multiCreativeMaterial 多 Offer 素材数据
     */
    public void setAdData(String responseId, MultiCreativeMaterial multiCreativeMaterial) {
        // Must be called before playback, because show and click reporting need the responseId
        // keys. Calling it again with the same responseId resets both flags to false.
        this.responseId = responseId;
        this.multiCreativeMaterial = multiCreativeMaterial;
        this.showMap.put(responseId, false);
        this.clickMap.put(responseId, false);     // 初始化点击状态
        ClickMapRegistry.register(responseId, clickMap);
    }

    /**
     * Checked means muted. Volume and tracking change only while the current player is playing, so
     * a toggle during loading takes effect through doSoundLogic when the next offer starts.
     */
    private void setSoundSwitchListener() {
        if (soundSwitch != null) {
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (currentVideoPlayer != null && currentVideoPlayer.isPlaying()) {
                            // 触发跟踪事件
                            Object[] trackingData = getCurrentTrackingData();
                            if (isChecked) {
                                currentVideoPlayer.setVolume(0, 0);
                                if (trackingData != null) {
                                    TrackingEventDispatcher.dispatchEvent("SOUND_CLOSE", (List) trackingData[0], (double) trackingData[1], 0, null, TAG);
                                }
                            } else {
                                currentVideoPlayer.setVolume(1, 1);
                                if (trackingData != null) {
                                    TrackingEventDispatcher.dispatchEvent("SOUND_OPEN", (List) trackingData[0], (double) trackingData[1], 0, null, TAG);
                                }
                            }
                            OmEventDispatcher.trigger("VOLUME_CHANGE", omSession, 0, 0, null, true,
                                    isChecked ? 0 : 1); // checked=true 静音（音量0），checked=false 播放（音量1）
                        }
                    } catch (Throwable e) {
                        UiUtils.hideView(soundSwitch);
                    }
                }
            });
        }
    }

    /**
     * resourceMetrics receives onSessionEnd each time an offer starts playing; adChainMetrics
     * follows the whole chain of events from ready to destroy.
     */
    public void setMetricsAdChain(AdEventHandler adChainMetrics, AdSessionCallback resourceMetrics) {
        this.adChainMetrics = adChainMetrics;
        this.resourceMetrics = resourceMetrics;
    }

    /**
     * Non-null selects the interstitial behaviour in countdown, close, skip and end-card timing,
     * and the callback is also passed on to click-through handling.
     */
    public void setAdClickCallBack(StopListener adClickCallback) {
        this.adClickCallback = adClickCallback;
    }
}

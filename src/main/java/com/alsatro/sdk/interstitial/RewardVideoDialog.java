/*
 * Plays a full-screen video ad in a dialog, built from parallel lists of VAST inline ads and bid
 * responses. onCreate rejects empty input, then inflates views, parses the lists into one
 * material, opens an OM SDK session on it, creates one creative handler and binds taps, in that
 * order because each step reads fields set by the one before. Playback, surface, pause, skip and
 * click events go to the handler that multiOfferActive selects. The handler answers through a
 * CreativeHandlerCallback that shows skip, close and CTA views. handleError reports a failure once
 * and closes; dismiss releases the player, OM session, popups and any pending timer.
 */
package com.alsatro.sdk.interstitial;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.cta.CtaBanner;
import com.alsatro.sdk.cta.Dismissible;
import com.alsatro.sdk.cta.CtaCreative;
import com.alsatro.sdk.cta.CtaMaterialUtils;
import com.alsatro.sdk.hotzone.HotZoneController;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.video.CreativeHandler;
import com.alsatro.sdk.ads.ui.creative.video.CreativeHandlerCallback;
import com.alsatro.sdk.ads.ui.creative.video.MultiCreativeHandler;
import com.alsatro.sdk.ads.ui.creative.video.SingleCreativeHandler;
import com.alsatro.sdk.ads.utils.MultiCreativeHelper;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.base.BaseDialog;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.EridDisclaimerPopup;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;

/**
 * 插屏视频弹窗
 */
public class RewardVideoDialog extends BaseDialog implements TextureView.SurfaceTextureListener {

    /**
     * Full-screen video dialog. At onCreate it picks either the single or the multi creative flow,
     * and every playback call goes to whichever handler matches multiOfferActive. TAG prefixes all
     * log lines and is also read by VideoActivityStopListener and WindowFocusListener.
     */
    static final String TAG = "插屏视频->";
    /**
     * Close hit-area size in dp, used when the first bid's extension gives none; getCloseHitAreaDp
     * clamps any configured value into the range set by the two constants below.
     */
    private static final int DEFAULT_CLOSE_HIT_AREA_DP = 100;
    private static final int MIN_CLOSE_HIT_AREA_DP = 0;
    private static final int MAX_CLOSE_HIT_AREA_DP = 300;

    /**
     * Host activity: supplies the Application for lifecycle registration and is the identity the
     * lifecycle callbacks compare against, so only its own pause and resume reach the handler.
     */
    private Activity activity;
    private View rootView;
    /**
     * Receives the onShow, playback-stop and error reports; while null, none of them are sent.
     */
    private AdEventHandler adChainMetrics;
    /**
     * True once onShow has been reported for this display; dismiss resets it.
     */
    private boolean adViewReported;
    private AdSessionCallback adLoadCallback;
    /**
     * Non-null exactly while a callback is registered; register and unregister both test it, so
     * repeated onStart, onStop and dismiss calls stay balanced.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Only one of the two handlers is created, chosen by multiOfferActive in initCreativeHandler;
     * the other stays null.
     */
    private SingleCreativeHandler singleHandler;
    private MultiCreativeHandler multiHandler;

    /**
     * Null when session creation returned none, and again after dismiss ends the session.
     */
    private OmidAdSession omSdk;

    /**
     * The static fields here are shared by all instances. Each constructor overwrites them; adId
     * and adListener belong to each dialog, and dismiss() clears its own adListener.
     */
    private static double duration;

    // 多投标模式
    private static List<VAST.Ad.InLine> inLineList;
    /**
     * Also read back through the static getBidList.
     */
    private static List<AdData.BidResponse.SeatBid.Bid> bidList;
    /**
     * Parsed from inLineList and bidList in initData; null when parsing failed, in which case the
     * single flow runs with no video data.
     */
    private MultiCreativeMaterial material;
    /**
     * Taken from material.isMulti(); it stays false when parsing fails, so the single-creative
     * path is the default.
     */
    private boolean multiOfferActive = false;

    /**
     * Built from the first bid only when one exists; it also gets rootView and stopListener, and
     * dismiss closes it.
     */
    private EridDisclaimerPopup adHandler;

    /**
     * Passed to whichever handler is created and used as the click-map key that dismiss
     * unregisters.
     */
    private String adId = "";

    private BXTemplateAd.InteractionAdListener adListener;
    /**
     * Lets handleError act on the first failure only; volatile so a flag set on one thread is seen
     * by another.
     */
    private volatile boolean errorReported = false;

    /**
     * Package-private because VideoActivityStopListener and WindowFocusListener attach a focus
     * listener to it; it is also the OM viewability view and the main video tap target.
     */
    LinearLayout parentLayout;
    private CheckBox soundSwitch;
    private TextView countDownText;
    private FrameLayout skipLayout;
    private View skipTouchLayer;
    private View skipExpandTriggerLayer;
    private TextView skipText;
    private FrameLayout countDownLayout;
    private ImageView closeButton;
    private View closeTouchLayer;
    private View closeExpandTriggerLayer;

    private TextureView videoView;
    private ImageView coverView;
    private TextView logoText;

    // offer 二段进度
    private LinearLayout progressContainer;   // 进度容器
    private ProgressBar offer1Progress;      // 前段进度
    private ProgressBar offer2Progress;      // 后段进度

    private LinearLayout loadingLayout;
    private ImageView loadingView;

    private FrameLayout endCardLayout;
    private FrameLayout stageLayout;
    private Dismissible interactionAdView;

    /**
     * Main-looper handler that runs the delayed close reveal posted by scheduleTimeOver.
     */
    private final Handler mainHandler = new SafeHandler(Looper.getMainLooper());
    /**
     * The close reveal currently posted on mainHandler, or null when none is pending; cleared when
     * it runs or is cancelled.
     */
    private Runnable pendingTimeout;

    /**
     * Owns the close and skip touch layers and their expanded trigger areas; its listener routes
     * taps to the active flow.
     */
    private HotZoneController skipController;
    /**
     * One listener shared by the popup, the logo click and the handler; it pauses playback and
     * arranges a resume once the window regains focus.
     */
    private StopListener stopListener = new VideoActivityStopListener(this);

    /**
     * Only stores inputs; views and handlers are built in onCreate. The lists are kept by
     * reference, and duration reaches only the single-creative handler.
     */
    public RewardVideoDialog(Activity context, double duration, String adId, BXTemplateAd.InteractionAdListener listener, List<VAST.Ad.InLine> multiInLineList, List<AdData.BidResponse.SeatBid.Bid> multiBidList) {
        super(context);
        this.activity = context;
        RewardVideoDialog.duration = duration;
        this.adId = adId;
        this.adListener = listener;
        RewardVideoDialog.inLineList = multiInLineList;
        RewardVideoDialog.bidList = multiBidList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty list ends setup here; handleError then closes the dialog while views,
        // material and handlers are still null, and dismiss null-checks each of them.
        if (inLineList == null || bidList == null || inLineList.isEmpty() || bidList.isEmpty()) {
            handleError("视频播放失败,资源为空 : multiInLineList=" + (inLineList != null) + ", multiBidList=" + (bidList != null));
            return;
        }
        // 初始化视图
        initViews();

        // 初始化数据
        initData();

        // 注册 OMSDK 友好 View
        attachOmSdkViews();

        // 初始化播放处理器
        initCreativeHandler();

        // 初始化事件
        initEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getWindow() != null) {
                // Stretches the window to match its parent on both axes each time the dialog
                // starts.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                getWindow().setAttributes(params);
            }
            // 注册 Activity 生命周期回调，用于前后台切换时暂停/恢复播放
            registerActivityCallbacks();
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "设置全屏显示异常: ", e);
        }
    }

    @Override
    public void onStop() {
        // After this, host pause and resume no longer reach the player until onStart registers a
        // new callback.
        super.onStop();
        // 注销 Activity 生命周期回调
        unregisterActivityCallbacks();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Forwards the surface to the active handler. In multi mode with no multi handler the
        // check falls through to singleHandler, which is null there, so the surface is dropped.
        if (multiOfferActive && multiHandler != null) {
            multiHandler.onSurfaceTextureAvailable(surfaceTexture, width, height);
        } else if (singleHandler != null) {
            singleHandler.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets TextureView release the SurfaceTexture itself after this call; the
        // dialog keeps no reference to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void setAdChainMetrics(AdEventHandler adChainMetrics) {
        // Call this before onCreate: the handler receives the value once when it is created, and a
        // later call only updates the field read by this class's own onShow, skip, close and error
        // reports.
        this.adChainMetrics = adChainMetrics;
    }

    // 关闭页面（先通知 OMSDK 再关窗口）
    private void closePage() {
        // Reports the player state change to OM before the window goes; the finally block runs
        // dismiss even when that report throws, so the dialog still closes.
        try {
            if (omSdk != null) {
                omSdk.reportPlayerStateChange(false);
            }
        } catch (Throwable e) {
            AdLogger.logError(TAG + "closePage() 出现异常: " + e);
        } finally {
            dismiss();
        }
    }

    // ========== 初始化数据 ==========

    private void initData() {
        try {
            // 1. 解析 MultiOfferMaterial（多投标核心数据）
            if (inLineList != null && !inLineList.isEmpty()) {
                // Both lists feed one material; bidList is known to be non-empty here only because
                // onCreate checked it.
                material = MultiCreativeHelper.parseMultiOfferFromInLineList(mContext, inLineList, bidList);
                if (material != null) {
                    // isMulti decides the whole flow: the progress bar, which handler is built,
                    // and every later routing branch.
                    multiOfferActive = material.isMulti();
                    // 多投标模式显示进度
                    if (progressContainer != null && multiOfferActive) {
                        UiUtils.showView(progressContainer);
                    }
                } else {
                    // multiOfferActive stays false, so the single handler is built next with a
                    // null material.
                    AdLogger.logError(TAG + "MultiOfferMaterial 解析失败");
                }
            } else {
                AdLogger.logError(TAG + "multiInLineList 为空，无法初始化数据");
            }

            // 2. 初始化弹窗处理器
            if (material != null && material.getFirstAd() != null) {
                // Needs rootView from initViews; without a first bid there is no popup, and
                // dismiss skips it.
                adHandler = new EridDisclaimerPopup(mContext, rootView, material.getFirstAd(), TAG, stopListener);
            }
        } catch (Throwable e) {
            // A failure here closes the dialog through handleError, but onCreate still goes on
            // with the remaining steps.
            handleError(CrashMessages.format("initData()方法初始化异常 : ", e));
        }
    }

    // ========== 初始化事件 ==========

    private void initEvents() {
        try {
            // Built first so its hit sizes, read from material, are set before taps arrive;
            // parentLayout then gets the video tap, and the logo click is bound with stopListener.
            initSkipController();
            bindVideoClick(parentLayout);
            AdClickUtils.bindLogoClickWithListener(mContext, logoText, TAG, stopListener);
        } catch (Throwable e) {
            handleError(CrashMessages.format("initEvent()异常 : ", e));
        }
    }

    // ========== 初始化视图 ==========

    private void initViews() {
        try {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_reward_video, null);
            setContentView(rootView);

            // Runs on the first layout pass to report the view as shown. It removes itself after
            // that pass whether or not reportAdViewAppear fired, and also after a throw.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (rootView != null) {
                            reportAdViewAppear(rootView);
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(TAG + "全局布局监听异常: ", e);
                        if (rootView != null) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });

            parentLayout = findViewById(R.id.bx_ads_reward_video_parent);
            soundSwitch = findViewById(R.id.bx_ads_reward_video_sound_switch);
            countDownText = findViewById(R.id.bx_ads_reward_video_time);

            skipLayout = findViewById(R.id.bx_ads_skip_fl);
            skipText = findViewById(R.id.bx_ads_skip);
            skipTouchLayer = findViewById(R.id.bx_ads_reward_video_skip_touch_layer);
            skipExpandTriggerLayer = findViewById(R.id.bx_ads_reward_video_skip_expand_trigger_layer);

            countDownLayout = findViewById(R.id.bx_ads_count_down_fl);
            closeButton = findViewById(R.id.bx_ads_reward_video_close);
            closeTouchLayer = findViewById(R.id.bx_ads_reward_video_close_touch_layer);
            closeExpandTriggerLayer = findViewById(R.id.bx_ads_reward_video_close_expand_trigger_layer);

            videoView = findViewById(R.id.bx_ads_reward_video_view);
            // The dialog is the surface listener and forwards availability to whichever handler
            // exists at that moment.
            videoView.setSurfaceTextureListener(this);
            coverView = findViewById(R.id.bx_ads_reward_video_cover);

            logoText = findViewById(R.id.bx_ads_reward_video_logo);

            // The progress views stay hidden unless initData finds a multi material.
            progressContainer = findViewById(R.id.bx_ads_offer_progress_container);
            offer1Progress = findViewById(R.id.bx_ads_offer1_progress);
            offer2Progress = findViewById(R.id.bx_ads_offer2_progress);

            loadingLayout = findViewById(R.id.bx_ads_reward_video_loading_parent);
            loadingView = findViewById(R.id.bx_ads_reward_video_loading);

            endCardLayout = findViewById(R.id.bx_ads_reward_endcard_view);
            stageLayout = findViewById(R.id.bx_ads_reward_video_stage);
        } catch (Throwable e) {
            // A lookup failure closes the dialog, and any views not yet assigned remain null.
            handleError(CrashMessages.format("initView()方法初始化异常: ", e));
        }
    }

    /**
     * Cancels the posted close reveal, if any, and clears the field, so repeated calls from
     * scheduleTimeOver, the end-card callback and dismiss do nothing extra.
     */
    private void clearPendingTimeout() {
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
    }

    private void initSkipController() {
        // Close taps pick the multi or single close path by reading multiOfferActive at tap time,
        // not when the controller is created.
        skipController = new HotZoneController(mContext, TAG, closeTouchLayer, closeExpandTriggerLayer, skipTouchLayer, skipExpandTriggerLayer, countDownLayout, skipLayout, new HotZoneController.Listener() {
            @Override
            public void onCloseClick(boolean isFromExpandTrigger) {
                if (multiOfferActive) {
                    handleMultiCloseClick(isFromExpandTrigger);
                } else {
                    handleCloseClick(isFromExpandTrigger);
                }
            }

            @Override
            public void onSkipClick() {
                // Runs before the handler acts on the skip, so the metric reads the close stage as
                // it was when the user tapped.
                RewardVideoDialog.this.reportSkipAdCloseMetrics();
                if (multiOfferActive && multiHandler != null) {
                    multiHandler.onSkipClick();
                } else if (singleHandler != null) {
                    singleHandler.onSkipClick();
                }
            }
        });
        skipController.bindListeners();
        // Reads the hit sizes from material, so it depends on initData having run.
        updateSkipArea();
    }

    private void initCreativeHandler() {
        try {
            CreativeHandlerCallback callback = new CreativeHandlerCallback() {
                @Override
                public void canSkip() {
                    try {
                        // Reveals the skip view and, when present in the layout, its touch and
                        // expand layers once the handler allows skipping.
                        UiUtils.showView(skipLayout);
                        if (skipTouchLayer != null) {
                            UiUtils.showView(skipTouchLayer);
                        }
                        if (skipExpandTriggerLayer != null) {
                            UiUtils.showView(skipExpandTriggerLayer);
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(TAG + "timeOver()异常: ", e);
                    }
                }

                @Override
                public void resumePlay() {
                    if (multiOfferActive && multiHandler != null) {
                        multiHandler.resumePlay();
                    } else if (singleHandler != null) {
                        singleHandler.resumePlay();
                    }
                }

                @Override
                public void setVideoCoverClickEvent(ImageView coverView) {
                    // The handler supplies its cover image, so taps on it go through the same
                    // clickable check and routing as taps on the parent layout.
                    bindVideoClick(coverView);
                }

                @Override
                public void pausePlay() {
                    if (multiOfferActive && multiHandler != null) {
                        multiHandler.pausePlay();
                    } else if (singleHandler != null) {
                        singleHandler.pausePlay();
                    }
                }

                @Override
                public void finishActivity() {
                    // Closes through dismiss directly, without closePage's OM report or onAdClose.
                    dismiss();
                }

                @Override
                public void onEndCardVisible(boolean visible) {
                    // Entering the end card removes the countdown, the CTA banner and the skip
                    // layers, and replaces any pending close reveal with one timed from the
                    // configured end-card delay. A false value changes nothing.
                    if (visible) {
                        if (countDownText != null) {
                            UiUtils.hideView(countDownText);
                        }
                        CtaBanner.dismiss(interactionAdView);
                        interactionAdView = null;
                        clearPendingTimeout();
                        if (skipTouchLayer != null) {
                            UiUtils.hideView(skipTouchLayer);
                        }
                        if (skipExpandTriggerLayer != null) {
                            UiUtils.hideView(skipExpandTriggerLayer);
                        }
                        // Delay in ms from the ad config: for example 3000 shows the close views 3
                        // s after the end card appears, while 0 or less shows them at once.
                        int mediaControlTimeout = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getEndcardCloseDelayMs();
                        scheduleTimeOver(mediaControlTimeout);
                    }
                }

                @Override
                public void onVideoPlaybackStarted(int segmentIndex) {
                    try {
                        // Without a stage layout or material, no CTA banner is shown for this
                        // segment.
                        if (stageLayout == null || material == null) {
                            return;
                        }
                        // The bid is the one the material paired with this segment's offer. Any
                        // other index gives a null bid.
                        AdData.BidResponse.SeatBid.Bid bid = segmentIndex == 0 ? material.getFirstAd()
                                : segmentIndex == 1 ? material.getSecondAd() : null;
                        // The result is kept in interactionAdView so the end card and dismiss can
                        // remove it.
                        CtaCreative cta = CtaMaterialUtils.buildCta(material, segmentIndex, bid);
                        // A CTA tap goes straight to the handler's onVideoClick, without the
                        // fullscreen-clickable check that bindVideoClick applies.
                        interactionAdView = CtaBanner.showIfEligible(activity, stageLayout, cta, () -> {
                            try {
                                if (multiOfferActive && multiHandler != null) {
                                    multiHandler.onVideoClick();
                                } else if (singleHandler != null) {
                                    singleHandler.onVideoClick();
                                }
                            } catch (Throwable e) {
                                ErrorLogger.log(TAG + "CTA Banner 点击异常: ", e);
                            }
                        }, omSdk, adChainMetrics);
                    } catch (Throwable e) {
                        ErrorLogger.log(TAG + "CTA Banner 展示异常: ", e);
                    }
                }

                @Override
                public void onTimeOver() {
                    // Time over hides the skip views and reveals close at once; see
                    // handleTimeOver.
                    RewardVideoDialog.this.handleTimeOver();
                }
            };
            // At most one handler is built here. A throw in either init is only logged, which
            // leaves the dialog open with no handler.
            if (multiOfferActive) {
                initMultiHandler(callback);
            } else {
                initSingleHandler(callback);
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "初始化 OfferHandler 异常: ", e);
        }
    }

    // 创建 OMSDK 会话并注册友好 View
    private void attachOmSdkViews() {
        // Viewability is measured on the parent layout, falling back to the video view if the
        // parent lookup failed.
        View viewabilityView = (parentLayout != null) ? parentLayout : videoView;
        // Needs material from initData. A null result leaves omSdk null, so no obstructions are
        // added and no handler gets a session.
        omSdk = OMSDKManager.createSessionFromMaterial(mContext, viewabilityView, material, TAG);
        if (omSdk != null) {
            try {
                if (countDownLayout != null) {
                    // The overlay controls are registered as friendly obstructions so OM
                    // viewability does not count them as covering the ad; each is added only if
                    // its view was found.
                    omSdk.addFriendlyObstruction(countDownLayout, FriendlyObstructionPurpose.CLOSE_AD, "InteractionVideoCloseButton");
                }
                if (skipText != null) {
                    omSdk.addFriendlyObstruction(skipText, FriendlyObstructionPurpose.CLOSE_AD, "InteractionVideoSkipButton");
                }
                if (countDownText != null) {
                    omSdk.addFriendlyObstruction(countDownText, FriendlyObstructionPurpose.VIDEO_CONTROLS, "InteractionVideoCountDown");
                }
                if (logoText != null) {
                    omSdk.addFriendlyObstruction(logoText, FriendlyObstructionPurpose.OTHER, "InteractionVideoLogo");
                }
                if (soundSwitch != null) {
                    omSdk.addFriendlyObstruction(soundSwitch, FriendlyObstructionPurpose.VIDEO_CONTROLS, "InteractionVideoSoundSwitch");
                }
            } catch (Exception e) {
                AdLogger.logError(TAG + "添加OMSDK 友好View 异常: " + e.getMessage());
            }
        }
    }

    /**
     * Reached only through the lifecycle callback, and only for the host activity.
     */
    private void onHostPause() {
        try {
            if (multiOfferActive && multiHandler != null) {
                multiHandler.onActivityPause();
            } else if (singleHandler != null) {
                singleHandler.onActivityPause();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "onHostActivityPause 异常: ", e);
        }
    }

    private void onHostResume() {
        try {
            if (multiOfferActive && multiHandler != null) {
                multiHandler.onActivityResume();
            } else if (singleHandler != null) {
                singleHandler.onActivityResume();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "onHostActivityResume 异常: ", e);
        }
    }

    /**
     * Package-private because VideoActivityStopListener calls it.
     */
    void pausePlayback() {
        if (multiOfferActive && multiHandler != null) {
            multiHandler.pausePlay();
        } else if (singleHandler != null) {
            singleHandler.pausePlay();
        }
    }

    // 注册 Activity 生命周期回调
    private void registerActivityCallbacks() {
        // Returns early when there is no host or a callback is already registered, so each onStart
        // adds at most one.
        if (activity == null || lifecycleCallbacks != null) {
            return;
        }
        try {
            Application application = activity.getApplication();
            if (application == null) {
                return;
            }
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Application callbacks fire for every activity in the app; the identity check
                    // keeps other activities from moving the player.
                    if (activity == RewardVideoDialog.this.activity) {
                        onHostResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == RewardVideoDialog.this.activity) {
                        onHostPause();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            AdLogger.logDebug(TAG + "已注册宿主 Activity 生命周期，支持 OMSDK 前后台切换");
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "注册 Activity 生命周期异常: ", e);
        }
    }

    // 上报跳过广告事件
    private void reportSkipAdCloseMetrics() {
        try {
            if (adChainMetrics == null) {
                return;
            }
            // Chosen by the flag without a null check; isEndCardStage treats a null handler as not
            // in the end card, so the report still goes out with a null handler.
            CreativeHandler handler = multiOfferActive ? multiHandler : singleHandler;
            // Skips in the end-card stage are not reported here; reportCloseTapMetrics covers that
            // stage, so the skip and close reports split by stage.
            if (isEndCardStage(handler)) {
                return;
            }
            // Reports with 0 as the first argument and false for the expand-trigger flag, which is
            // always false on this path.
            adChainMetrics.onPlaybackStopped(0, false, handler);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "reportInteractionSkipAdCloseMetrics 异常: ", e);
        }
    }

    /**
     * Called by WindowFocusListener when the window regains focus.
     */
    void resumePlayback() {
        if (multiOfferActive && multiHandler != null) {
            multiHandler.resumePlay();
        } else if (singleHandler != null) {
            singleHandler.resumePlay();
        }
    }

    private void stopCountDown() {
        try {
            if (multiOfferActive && multiHandler != null) {
                multiHandler.stopCountDown();
            } else if (singleHandler != null) {
                singleHandler.stopCountDown();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "stopTimer()异常: ", e);
        }
    }

    /**
     * Runs when playback time is over: it hides the countdown and skip views, stops the handler's
     * countdown and reveals close immediately. scheduleTimeOver(0) also cancels a delayed reveal
     * from the end card, for example one still 2000 ms away.
     */
    private synchronized void handleTimeOver() {
        try {
            if (countDownText != null) {
                UiUtils.hideView(countDownText);
                // Here the close button is shown only when the countdown text exists;
                // scheduleTimeOver below shows it in either case when the button was found.
                UiUtils.showView(closeButton);
            }
            UiUtils.hideView(skipLayout);
            if (skipTouchLayer != null) {
                UiUtils.hideView(skipTouchLayer);
            }
            if (skipExpandTriggerLayer != null) {
                UiUtils.hideView(skipExpandTriggerLayer);
            }
            stopCountDown();
            scheduleTimeOver(0);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "timeOver()异常: ", e);
        }
    }

    // 注销 Activity 生命周期回调
    private void unregisterActivityCallbacks() {
        // Null means nothing is registered. onStop and dismiss both call this, so the second call
        // returns here.
        if (lifecycleCallbacks == null) {
            return;
        }
        try {
            if (activity != null) {
                Application application = activity.getApplication();
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
            lifecycleCallbacks = null;
            AdLogger.logDebug(TAG + "已注销宿主 Activity 生命周期");
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "注销 Activity 生命周期异常: ", e);
            // Cleared even when unregistering throws, so a later onStart can register a fresh
            // callback.
            lifecycleCallbacks = null;
        }
    }

    // ========== 关闭按钮点击（单投标） ==========

    private void handleCloseClick(boolean isFromExpandTrigger) {
        // Reported first, so the metric sees the stage before the handler reacts to the tap.
        reportCloseTapMetrics(isFromExpandTrigger);
        try {
            // True means the handler consumed the close and the dialog stays open; a throw counts
            // as false, and the dialog closes.
            if (singleHandler != null && singleHandler.onCloseClick()) {
                // 关闭点击已由 handler 处理
                return;
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "singleCreativeHandler.onCloseClick 异常: ", e);
        }
        // Listener exceptions are logged so closePage still runs.
        if (adListener != null) {
            try {
                adListener.onAdClose();
            } catch (Throwable e) {
                ErrorLogger.log(TAG + "onAdClose 回调异常: ", e);
            }
        }
        closePage();
    }

    private void reportCloseTapMetrics(boolean isFromExpandTrigger) {
        try {
            if (adChainMetrics == null) {
                return;
            }
            CreativeHandler handler = multiOfferActive ? multiHandler : singleHandler;
            // Only taps made in the end-card stage are reported by this method.
            if (!isEndCardStage(handler)) {
                return;
            }
            adChainMetrics.onPlaybackStopped(0, isFromExpandTrigger, handler);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "reportCloseTapMetrics 异常: ", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Player release and lifecycle removal happen before super.dismiss while the window is
            // still up; a throw there is logged and the window still closes.
            unregisterActivityCallbacks();
            if (multiOfferActive && multiHandler != null) {
                multiHandler.onActivityDestroy();
            } else if (singleHandler != null) {
                singleHandler.onActivityDestroy();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "dismiss 前置释放播放器异常: ", e);
        }
        super.dismiss();
        try {
            // The rest of the cleanup runs after super.dismiss().
            if (!TextUtils.isEmpty(adId)) {
                // The click-map entry is keyed by adId and skipped when adId is empty.
                ClickMapRegistry.unregister(adId);
            }
            // Reset so that a later show can report onShow again.
            adViewReported = false;
            if (omSdk != null) {
                OMSDKManager.endSession(omSdk);
                omSdk = null;
            }
            if (adHandler != null) {
                adHandler.dismissPopup();
                adHandler = null;
            }
            CtaBanner.dismiss(interactionAdView);
            interactionAdView = null;
            clearPendingTimeout();
            // Cleared last, so the close and error paths in this class stop calling the listener
            // once the dialog is dismissed.
            adListener = null;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "页面关闭dismiss出现异常: ", e);
        }
    }

    /**
     * Static, so it returns the bid list passed to the most recently constructed dialog, which may
     * be null.
     */
    public static List getBidList() {
        return bidList;
    }

    private void updateSkipArea() {
        // With no ext values both sizes are 100 dp; a bid giving 40 dp and an expand size of 500
        // dp yields 40 and 300 after clamping.
        int closeHitAreaDp = getCloseHitAreaDp(false);
        int closeExpandPaddingDp = getCloseHitAreaDp(true);
        if (skipController != null) {
            skipController.initSizes(closeHitAreaDp, closeExpandPaddingDp);
        }
    }

    private static boolean isEndCardStage(CreativeHandler handler) {
        // A null handler, or one that reports no stage, is not in the end card.
        if (handler == null) {
            return false;
        }
        String stage = handler.getCloseStageForMetrics();
        // Prefix match: any stage name beginning with endcard counts as the end card.
        return stage != null && stage.startsWith("endcard");
    }

    // ========== 创建 MultiOfferHandler（多投标模式） ==========

    private void initMultiHandler(CreativeHandlerCallback callback) {
        // Multi mode is only set when material was parsed, so this branch normally runs.
        if (material != null) {
            multiHandler = new MultiCreativeHandler(mContext, activity, callback);
            multiHandler.setProgressView(progressContainer, offer1Progress, offer2Progress);
            multiHandler.setVideoView(countDownText, soundSwitch, coverView, videoView, loadingLayout, loadingView);
            multiHandler.setEndCardView(endCardLayout);
            // The listener, metrics and load callback are passed once here; later setter calls on
            // the dialog do not reach the handler.
            multiHandler.setListener(adListener);
            multiHandler.setMetricsAdChain(adChainMetrics, adLoadCallback);
            // The session is optional; the handler runs without OM when session creation failed.
            if (omSdk != null) {
                multiHandler.setOmSdk(omSdk);
            }
            multiHandler.setAdClickCallBack(stopListener);
            multiHandler.setAdData(adId, material);
            AdLogger.logInfo(TAG + "创建 MultiOfferHandler");
        } else {
            AdLogger.logError(TAG + "multiOfferMaterial 为空，无法创建 MultiOfferHandler");
        }
    }

    // ========== 创建 CreativeHandler（单投标模式） ==========

    private void initSingleHandler(CreativeHandlerCallback callback) {
        // Built even when material is null, in which case its video data and tracking list are
        // null.
        singleHandler = new SingleCreativeHandler(mContext, activity, callback);
        singleHandler.setVideoView(countDownText, soundSwitch, coverView, videoView, loadingLayout, loadingView);
        singleHandler.setVideoData(material);
        singleHandler.setEndCardView(endCardLayout);
        // Impression tracking comes from the first ad only.
        List impTracking = material != null ? material.getFirstTrackingList() : null;
        // duration is the static value set by the latest constructor.
        singleHandler.setAdData(impTracking, duration, adId);
        singleHandler.setListener(adListener);
        singleHandler.setMetricsAdChain(adChainMetrics, adLoadCallback);
        if (omSdk != null) {
            singleHandler.setOmSdk(omSdk);
        }
        singleHandler.setAdClickCallBack(stopListener);
        AdLogger.logInfo(TAG + "创建 SingleOfferHandler");
    }

    private void handleMultiCloseClick(boolean isFromExpandTrigger) {
        reportCloseTapMetrics(isFromExpandTrigger);
        // Same order as the single close: metric, handler veto, onAdClose, then closePage.
        if (multiHandler != null && multiHandler.onCloseClick()) {
            return;
        }
        if (adListener != null) {
            try {
                adListener.onAdClose();
            } catch (Throwable e) {
                ErrorLogger.log(TAG + "onAdClose 回调异常: ", e);
            }
        }
        closePage();
    }

    private void bindVideoClick(View clickLayer) {
        // A layer that was not found in the layout is ignored.
        if (clickLayer == null) {
            return;
        }
        clickLayer.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // Read at tap time, so the flag set in initData decides the routing.
                    CreativeHandler handler = multiOfferActive ? multiHandler : singleHandler;
                    // Taps are dropped only when a handler exists and reports that the fullscreen
                    // layer is not clickable at this stage.
                    if (handler != null && !handler.isFullscreenVideoLayerClickable()) {
                        return;
                    }
                    if (multiOfferActive && multiHandler != null) {
                        // 多投标模式：委托给 MultiOfferHandler
                        multiHandler.onVideoClick();
                    } else if (singleHandler != null) {
                        // 单投标模式：委托给 CreativeHandler
                        singleHandler.onVideoClick();
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(TAG + "视频点击事件处理异常 : ", e);
                }
            }
        });
    }

    private int getCloseHitAreaDp(boolean isExpandTrigger) {
        // Starts from the default; a configured field replaces it only when that field is present
        // in the first bid's ext.
        int hitAreaDp = DEFAULT_CLOSE_HIT_AREA_DP;
        try {
            if (material != null && material.getFirstAd() != null && material.getFirstAd().hasExt()) {
                AdData.BidResponse.SeatBid.Bid.BidExt bidExt = material.getFirstAd().getExt();
                // The expand trigger and the normal hit area have separate ext fields, and a
                // missing field keeps 100 dp.
                if (isExpandTrigger) {
                    if (bidExt.hasCloseBtnHitAreaExpandToDp()) {
                        hitAreaDp = bidExt.getCloseBtnHitAreaExpandToDp();
                    }
                } else if (bidExt.hasCloseBtnHitAreaDp()) {
                    hitAreaDp = bidExt.getCloseBtnHitAreaDp();
                }
            }
        } catch (Throwable e) {
            // A read failure keeps whatever value was set before the throw.
            ErrorLogger.log(TAG + "读取关闭按钮热区配置异常: ", e);
        }
        // Clamps to 0..300 dp: for example -20 gives 0, 450 gives 300, and 120 stays 120.
        if (hitAreaDp < MIN_CLOSE_HIT_AREA_DP) {
            return MIN_CLOSE_HIT_AREA_DP;
        }
        if (hitAreaDp > MAX_CLOSE_HIT_AREA_DP) {
            return MAX_CLOSE_HIT_AREA_DP;
        }
        return hitAreaDp;
    }

    private void handleError(String errorMsg) {
        try {
            // Only the first error is reported; later calls return here.
            if (errorReported) {
                return;
            }
            errorReported = true;
            AdLogger.logError(TAG + errorMsg);
            // The load callback gets a render failure and the metrics get a show failure with the
            // TAG-prefixed message; either may be null and is then skipped.
            if (adLoadCallback != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED, errorMsg);
                adLoadCallback.onSessionError(error);
            }
            if (adChainMetrics != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + errorMsg);
                adChainMetrics.onError(error);
            }
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable e) {
                    AdLogger.logError(TAG + "onVideoError 回调异常: " + e);
                }
            }
            // Closes through closePage so OM also gets the state change.
            closePage();
        } catch (Throwable e) {
            AdLogger.logError(TAG + "playError()异常: " + e + " ,msg: " + errorMsg);
            // If reporting throws outside the listener guard, the dialog is dismissed directly.
            dismiss();
        }
    }

    private void reportAdViewAppear(View rootView) {
        try {
            // Reports at most once per show. It needs metrics, a shown root, and some part of the
            // root on screen, which is when getGlobalVisibleRect returns true.
            if (!adViewReported && adChainMetrics != null && rootView != null && rootView.isShown() && rootView.getGlobalVisibleRect(new Rect())) {
                // Set before onShow, so a throwing onShow is not repeated.
                adViewReported = true;
                adChainMetrics.onShow();
            }
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(TAG).append("reportAdViewAppear 异常: "));
        }
    }

    private void scheduleTimeOver(long delayMs) {
        // Any earlier reveal is cancelled, so only the newest request stays pending.
        clearPendingTimeout();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (countDownLayout != null) {
                    UiUtils.showView(countDownLayout);
                }
                if (closeButton != null) {
                    UiUtils.showView(closeButton);
                }
                if (closeTouchLayer != null) {
                    UiUtils.showView(closeTouchLayer);
                }
                if (closeExpandTriggerLayer != null) {
                    UiUtils.showView(closeExpandTriggerLayer);
                }
                // Clears the field so clearPendingTimeout finds nothing to cancel after the reveal
                // has run.
                pendingTimeout = null;
            }
        };
        // A delay of zero or less runs at once on the caller's thread. A positive delay is posted
        // to the main looper: for example 1500 reveals the close views after 1.5 s unless dismiss
        // or a newer call cancels it.
        if (delayMs <= 0) {
            runnable.run();
        } else {
            pendingTimeout = runnable;
            mainHandler.postDelayed(runnable, delayMs);
        }
    }

    /**
     * Set this before onCreate for it to reach the handler; handleError reads the field at the
     * time of the error.
     */
    public void setAdLoadCallback(AdSessionCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

}

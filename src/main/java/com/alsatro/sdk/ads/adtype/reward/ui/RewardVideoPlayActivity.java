/*
 * Plays a full-screen reward video ad and manages everything around it: the close control reveal,
 * the OM viewability session, the CTA banner, and the reward and close callbacks.
 * presetRewardConfig must run before launch, because onCreate copies the static listener, and the
 * static amount and id are handed to the creative handlers. onCreate loads the payload by request
 * id and then runs bindViews, initData, initOmSdkViews, initOfferHandler and initEvent in order.
 * From then on, surface, lifecycle, click and close events are passed to whichever of
 * SingleCreativeHandler or MultiCreativeHandler isMultiOffer selects. The handler calls back
 * through a CreativeHandlerCallback to end the countdown, reveal the close controls, show the CTA
 * banner and finish the page. Errors go through playError once, and onAdClose goes through
 * safeNotifyClose once, with a fallback in onDestroy.
 */
package com.alsatro.sdk.ads.adtype.reward.ui;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.video.CreativeCallbackHelper;
import com.alsatro.sdk.ads.ui.creative.video.CreativeHandler;
import com.alsatro.sdk.ads.ui.creative.video.CreativeHandlerCallback;
import com.alsatro.sdk.ads.ui.creative.video.MultiCreativeHandler;
import com.alsatro.sdk.ads.ui.creative.video.SingleCreativeHandler;
import com.alsatro.sdk.ads.utils.MultiCreativeHelper;
import com.alsatro.sdk.common.base.BaseActivity;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.cta.CtaBanner;
import com.alsatro.sdk.cta.CtaCreative;
import com.alsatro.sdk.cta.CtaMaterialUtils;
import com.alsatro.sdk.cta.Dismissible;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.hotzone.HotZoneController;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.holder.AdBundle;
import com.alsatro.sdk.holder.ObjectRegistry;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.EridDisclaimerPopup;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;

/**
 * The activity is its own texture listener, so the video view's surface reaches the active
 * creative handler as soon as it is available.
 */
public class RewardVideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

  /**
   * These four static helpers only forward to instance methods, and the anonymous callbacks below
   * call them with RewardVideoPlayActivity.this.
   */
  private static void invokeNotifyCloseRevealFinished(RewardVideoPlayActivity rewardVideoPlayActivity) {
    rewardVideoPlayActivity.notifyRewardVideoCloseRevealFinished();
  }

  private static void invokeTimeOver(RewardVideoPlayActivity rewardVideoPlayActivity) {
    rewardVideoPlayActivity.timeOver();
  }

  private static void invokeReportAdViewAppear(RewardVideoPlayActivity rewardVideoPlayActivity, View view) {
    rewardVideoPlayActivity.reportAdViewAppear(view);
  }

  private static void invokeBindVideoClick(RewardVideoPlayActivity rewardVideoPlayActivity, View view) {
    rewardVideoPlayActivity.bindVideoClickListener(view);
  }

  /**
   * This prefix goes in front of every log line from this page, and playError also puts it in
   * front of the message sent to the metrics chain.
   */
  public final String logPrefix = "视频播放器->";
  public View rootView;
  /**
   * Created in initData for the first ad over rootView when that ad exists, and dismissed and
   * cleared in onDestroy.
   */
  public EridDisclaimerPopup impressionTracker;

  public LinearLayout parentLayout;
  public CheckBox soundSwitch;
  public TextView countDownText;
  public FrameLayout countDownContainer;
  public ImageView closeButton;
  public View closeTouchLayer;
  public View closeExpandTrigger;
  public HotZoneController playbackController;
  public TextureView videoTextureView;
  public ImageView coverImage;
  public TextView logoText;

  public LinearLayout progressContainer;
  public ProgressBar offer1Progress;
  public ProgressBar offer2Progress;

  public LinearLayout loadingContainer;
  public ImageView loadingImage;

  public FrameLayout endCardView;
  public FrameLayout videoStage;

  public VideoPlayer mediaPlayer;
  /**
   * Set on the first playError so that later errors neither report again nor close twice; volatile
   * because errors can be raised from callbacks as well as from lifecycle methods.
   */
  public volatile boolean errorReported = false;
  /**
   * Set by the first safeNotifyClose; onDestroy reads it to decide whether the fallback close is
   * still owed.
   */
  public volatile boolean closeNotified = false;
  public boolean appearReported; // 是否已上报曝光
  public boolean isRecreated = false; // 标记是否因系统重建而启动

  public OmidAdSession omSdkSession;
  public AdEventHandler metricsChain;
  public AdSessionCallback metricsContext;

  /**
   * The first creative's tracking list, taken in initData; only the single-offer handler receives
   * it.
   */
  public List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingEvents = null;

  /**
   * The reward amount and ad id are static and written by presetRewardConfig, so every instance
   * shares them and a later show overwrites them for any page still open.
   */
  public static double rewardAmount;
  public static String adId = "";
  public List<VAST.Ad.InLine> inlineList;
  public List<AdData.BidResponse.SeatBid.Bid> bidList;
  /**
   * The static listener is what the creative handlers, the reward callback and onVideoError use;
   * onDestroy clears it only while it is still this page's own listener.
   */
  public static BXTemplateAd.RewardAdListener rewardAdListener;
  /** The listener of this page, kept when a later show overwrites the static one. */
  private BXTemplateAd.RewardAdListener ownListener;
  /**
   * Bounds for the close hit area sizes read from the first bid's ext; any value outside 0..300 is
   * clamped, and a missing value gives 100.
   */
  public static final int DEFAULT_CLOSE_HIT_AREA = 100;
  public static final int MIN_CLOSE_HIT_AREA = 0;
  public static final int MAX_CLOSE_HIT_AREA = 300;
  /**
   * The intent extra key for the id under which the AdBundle payload is looked up in
   * ObjectRegistry.
   */
  public static final String EXTRA_REQUEST_ID = "extra_reward_video_request_id";

  /**
   * Makes timeOver run its body only once per page; onDestroy resets it.
   */
  public boolean timeOverFired = false;
  public MultiCreativeMaterial creativeMaterial; // 单素材或多素材
  public boolean isMultiOffer = false; // 单多素材
  public SingleCreativeHandler singleHandler; // 单素材
  public MultiCreativeHandler multiHandler; // 多素材
  public Dismissible ctaBannerHolder; // CTA Banner 句柄，onDestroy 时销毁
  public Runnable pendingHideTask; // scheduleHide 的延迟任务，onDestroy 时取消
  /**
   * stopTimer removes countDownTask from this handler and then nulls both fields, so that cleanup
   * happens at most once.
   */
  public Handler countDownHandler = new SafeHandler(Looper.getMainLooper());
  public Runnable countDownTask;
  /**
   * Runs the delayed close reveal posted by scheduleHide on the main looper, so the view changes
   * happen on the UI thread.
   */
  public final Handler hideHandler = new SafeHandler(Looper.getMainLooper());

  @Override
  public void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    // Captured before anything else, so that onAdClose reaches the listener that was current when
    // this page was created.
    ownListener = rewardAdListener;
    // 检测到系统重建,直接结束
    if (bundle != null) {
      // With isRecreated set, onDestroy skips the fallback close and the metrics onFinish for this
      // restored instance.
      isRecreated = true;
      AdLogger.logInfo("RewardVideoPlayActivity 检测到系统重建,直接结束");
      safeNotifyClose();
      finish();
      return;
    }
    // Fills metricsChain, metricsContext, inlineList and bidList; a missing payload leaves the
    // lists null, and the else branch below then reports it.
    parseIntentPayload();
    // Only null lists are rejected here. Empty lists pass and are reported by initData.
    if (inlineList != null && bidList != null) {
      // Order matters. bindViews supplies rootView for the popup in initData. initData sets
      // creativeMaterial and isMultiOffer, which the OM session and handler choice read. The
      // session must exist before the handler is created so setOmSdk receives it.
      bindViews();
      initData();
      initOmSdkViews();
      initOfferHandler();
      initEvent();
    } else {
      // playError reports the failure and finishes the page through closePage.
      playError("视频播放失败,资源为空 ");
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back presses are consumed, so the page can only be left through the close controls or a
    // finish call.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
    // 通知Handler暂停
    if (isMultiOffer && multiHandler != null) {
      multiHandler.onActivityPause();
    } else if (singleHandler != null) {
      singleHandler.onActivityPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 通知Handler恢复
    if (isMultiOffer && multiHandler != null) {
      multiHandler.onActivityResume();
    } else if (singleHandler != null) {
      singleHandler.onActivityResume();
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // Returning true lets the framework release the SurfaceTexture once this callback returns.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  @Override
  public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    // A surface can arrive when handler creation has already failed; that case is reported through
    // playError, which closes the page instead of leaving a blank screen.
    try {
      if (isMultiOffer) {
        if (multiHandler == null) {
          playError("MultiOffer 创意未创建");
          return;
        }
        multiHandler.onSurfaceTextureAvailable(surfaceTexture, width, height);
      } else {
        if (singleHandler == null) {
          playError("SingleOffer 创意未创建");
          return;
        }
        singleHandler.onSurfaceTextureAvailable(surfaceTexture, width, height);
      }
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "onSurfaceTextureAvailable 异常: " + t);
      playError("SurfaceTexture可用时发生异常: " + t.getMessage());
    }
  }

  /**
   * Called through the handler's onTimeOver. When getCountDownDuration is positive, the close
   * controls are hidden and scheduleHide reveals them after that many ms; when it is zero they are
   * shown at once and scheduleHide(0, true) runs its task immediately. Example: with a 3000 ms
   * config delay and a 15 s single offer, the close button appears 3 s after time over. With a 40
   * s single offer it appears at once. Both paths end with notifyRewardVideoCloseRevealFinished.
   */
  public final synchronized void timeOver() {
    try {
      if (timeOverFired) {
        return;
      }
      timeOverFired = true;
      int countDown = getCountDownDuration();
      if (countDownText != null) {
        // The countdown text is hidden in both branches, because the countdown has ended either
        // way.
        UiUtils.hideView(countDownText);
      }
      if (countDown > 0) {
        if (closeButton != null) {
          UiUtils.hideView(closeButton);
        }

        if (countDownContainer != null) {
          UiUtils.hideView(countDownContainer);
        }
        if (closeTouchLayer != null) {
          UiUtils.hideView(closeTouchLayer);
        }
      } else {
        if (closeButton != null) {
          UiUtils.showView(closeButton);
        }
        if (closeTouchLayer != null) {
          UiUtils.showView(closeTouchLayer);
        }
        if (closeExpandTrigger != null) {
          UiUtils.showView(closeExpandTrigger);
        }
      }
      // The handler's countdown is stopped before the reveal is scheduled, so it cannot write to
      // the countdown views after time over.
      stopTimer();
      scheduleHide(countDown, true);
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->timeOver()异常: ", t);
    }
  }

  /**
   * Steps in order: report the tap, let the handler keep the page open by returning true, send
   * onRewardArrived(true) with an empty Bundle, send onAdClose once, and finish. If any step
   * throws, the page still closes, through the catch.
   */
  public final void handleSingleOfferCloseClick(boolean fromHotZone) {
    try {
      reportCloseTapMetrics(fromHotZone);
      if (singleHandler != null) {
        boolean shouldStay = singleHandler.onCloseClick();
        if (shouldStay) {
          return;
        }
      }
      // A failing reward callback is logged on its own, so the close callback and finish still
      // happen.
      if (rewardAdListener != null) {
        try {
          rewardAdListener.onRewardArrived(true, new Bundle());
        } catch (Throwable t) {
          AdLogger.logError("视频播放器->onRewardArrived 回调异常: " + t);
        }
      }
      safeNotifyClose();
      closePage();
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->handleSingleOfferCloseClick 异常: ", t);
      closePage();
    }
  }

  /**
   * The same sequence as the single-offer close, but the multi-offer handler decides whether the
   * page stays.
   */
  public final void handleMultiOfferCloseClick(boolean fromHotZone) {
    try {
      reportCloseTapMetrics(fromHotZone);
      if (multiHandler != null) {
        boolean shouldStay = multiHandler.onCloseClick();
        if (shouldStay) {
          return;
        }
      }
      if (rewardAdListener != null) {
        try {
          rewardAdListener.onRewardArrived(true, new Bundle());
        } catch (Throwable t) {
          AdLogger.logError("视频播放器->onRewardArrived 回调异常: " + t);
        }
      }
      safeNotifyClose();
      closePage();
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->handleMultiOfferCloseClick 异常: ", t);
      closePage();
    }
  }

  /**
   * 只回调一次 onAdClose
   */
  private void safeNotifyClose() {
    // This gates onAdClose to one call across the close taps and the fallback in onDestroy. It
    // goes to this page's own listener, even after a later show has replaced the static one.
    if (closeNotified) {
      return;
    }
    closeNotified = true;
    BXTemplateAd.BaseAdListener listener = ownListener;
    if (listener != null) {
      try {
        listener.onAdClose();
      } catch (Throwable t) {
        ErrorLogger.log("视频播放器->safeNotifyClose onAdClose 回调异常: ", t);
      }
    }
  }

  /**
   * The config delay is the default. The duration comes from the material's total, or from its
   * first duration when the total is not positive. A long creative gives 0, which means reveal the
   * close control immediately: above 60_000 for multi-offer, above 30_000 for single-offer.
   * Examples: multi with a total of 70000 gives 0; single with a total of 0 and a first duration
   * of 20000 gives the config delay; null material or no positive duration also gives the config
   * delay.
   */
  public final int getCountDownDuration() {
    int adPlay = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getVideoCloseDelayMs();
    if (creativeMaterial == null) {
      return adPlay;
    }
    int duration = creativeMaterial.getTotalDuration();
    if (duration <= 0) {
      duration = creativeMaterial.getFirstDuration();
    }
    if (duration <= 0) {
      return adPlay;
    }
    if (isMultiOffer) {
      if (duration > 60_000) {
        return 0;
      }
    } else if (duration > 30_000) {
      return 0;
    }
    return adPlay;
  }

  /**
   * Called from initData and from initPlaybackController. The first call comes before initEvent
   * creates playbackController, so it does nothing, and the second call applies the sizes.
   */
  public final void updateCloseHitAreas() {
    int size = getCloseHitArea(false);
    int expandSize = getCloseHitArea(true);
    if (playbackController != null) {
      playbackController.initSizes(size, expandSize);
    }
  }

  /**
   * Reads the first bid's ext: the expand field when expand is true, otherwise the normal field. A
   * missing ext, a missing field or any exception gives 100. Example: 500 becomes 300 and -20
   * becomes 0.
   */
  public final int getCloseHitArea(boolean expand) {
    try {
      if (creativeMaterial != null && creativeMaterial.getFirstAd() != null && creativeMaterial.getFirstAd().hasExt()) {
        AdData.BidResponse.SeatBid.Bid.BidExt ext = creativeMaterial.getFirstAd().getExt();
        if (expand) {
          if (ext.hasCloseBtnHitAreaExpandToDp()) {
            return clampHitArea(ext.getCloseBtnHitAreaExpandToDp());
          }
        } else if (ext.hasCloseBtnHitAreaDp()) {
          return clampHitArea(ext.getCloseBtnHitAreaDp());
        }
      }
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->读取关闭按钮热区配置异常: ", t);
    }
    return DEFAULT_CLOSE_HIT_AREA;
  }

  private int clampHitArea(int value) {
    return Math.max(MIN_CLOSE_HIT_AREA, Math.min(MAX_CLOSE_HIT_AREA, value));
  }

  // 分发视频相关点击动作
  public final void bindVideoClickListener(View parentLayout) {
    if (parentLayout == null) {
      return;
    }
    parentLayout.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View view) {
        try {
          // A null handler passes this gate, but the dispatch below then finds no handler, so the
          // tap does nothing.
          CreativeHandler handler = isMultiOffer ? multiHandler : singleHandler;
          // 全屏视频层不可点击时忽略点击
          if (handler == null || handler.isFullscreenVideoLayerClickable()) {
            if (isMultiOffer && multiHandler != null) {
              multiHandler.onVideoClick();
            } else if (singleHandler != null) {
              singleHandler.onVideoClick();
            }
          }
        } catch (Throwable t) {
          ErrorLogger.log("视频播放器->视频点击事件处理异常 : ", t);
        }
      }
    });
  }

  public final void initOmSdkViews() {
    // The session is anchored to parentLayout when it exists, otherwise to the texture view;
    // creativeMaterial comes from initData, which runs first.
    View omAnchor = (parentLayout != null) ? parentLayout : videoTextureView;
    omSdkSession = OMSDKManager.createSessionFromMaterial(this, omAnchor, creativeMaterial, logPrefix);

    // 添加友好View
    if (omSdkSession != null) {
      try {
        if (countDownContainer != null) {
          omSdkSession.addFriendlyObstruction(countDownContainer, FriendlyObstructionPurpose.CLOSE_AD, "RewardVideoCloseButton");
        }
        if (countDownText != null) {
          omSdkSession.addFriendlyObstruction(countDownText, FriendlyObstructionPurpose.VIDEO_CONTROLS, "RewardVideoCountDown");
        }
        if (logoText != null) {
          omSdkSession.addFriendlyObstruction(logoText, FriendlyObstructionPurpose.OTHER, "RewardVideoLogo");
        }
        if (soundSwitch != null) {
          omSdkSession.addFriendlyObstruction(soundSwitch, FriendlyObstructionPurpose.VIDEO_CONTROLS, "RewardVideoSoundSwitch");
        }
      } catch (Exception e) {
        AdLogger.logError(logPrefix + "OMSDK 添加友好View 异常:" + e.getMessage());
      }
    }
  }

  /**
   * 初始化广告数据:
   * 提取 InLine 列表
   */
  private void initData() {
    // Needs rootView from bindViews for the popup. After a failure here, onCreate still runs the
    // later steps, and their own null checks call playError again, which errorReported makes a
    // no-op.
    try {
      // 1.检查InLine列表
      if (inlineList == null || inlineList.isEmpty()) {
        playError("InLine列表为空，无法初始化数据");
        return;
      }

      // 2. 检查Bid列表
      if (bidList == null || bidList.isEmpty()) {
        playError("Bid列表为空，无法初始化数据");
        return;
      }
      // 3. 整合多个 InLine（多个Ad）为一个数据结构
      creativeMaterial = MultiCreativeHelper.parseMultiOfferFromInLineList(mContext, inlineList, bidList);
      if (creativeMaterial == null) {
        playError("获取资源multiOfferMaterial 方法初始化异常");
        return;
      }
      isMultiOffer = creativeMaterial.isMulti(); //判断多素材 / 单素材
      trackingEvents = creativeMaterial.getFirstTrackingList();
      if (creativeMaterial.getFirstAd() != null) {
        impressionTracker = new EridDisclaimerPopup(this, rootView, creativeMaterial.getFirstAd(), logPrefix, null);
      }
      // playbackController does not exist yet, so the sizes actually take effect in
      // initPlaybackController.
      updateCloseHitAreas();
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "initData()方法初始化异常 : " + t);
      playError("initData()方法初始化异常 : " + t);
    }
  }

  /**
   * 初始化关闭按钮热区控制
   */
  public final void initPlaybackController() {
    // Close taps route by isMultiOffer, which initData has already set by the time events are
    // bound.
    playbackController = new HotZoneController(this, logPrefix, closeTouchLayer, closeExpandTrigger, null, null, countDownContainer, null, new HotZoneController.Listener() {
      @Override
      public void onCloseClick(boolean fromHotZone) {
        if (isMultiOffer) {
          handleMultiOfferCloseClick(fromHotZone);
        } else {
          handleSingleOfferCloseClick(fromHotZone);
        }
      }

      @Override
      public void onSkipClick() {
        if (isMultiOffer && multiHandler != null) {
          multiHandler.onSkipClick();
        } else if (singleHandler != null) {
          singleHandler.onSkipClick();
        }
      }
    });
    // Listeners are bound before the sizes are applied, and the second updateCloseHitAreas call is
    // the one that reaches the controller.
    playbackController.bindListeners();
    updateCloseHitAreas();
  }

  /**
   * 初始化事件监听
   */
  private void initEvent() {
    // A failure in any of the three bindings goes to playError, so the page is not left showing
    // with controls that cannot be tapped.
    try {
      // 1. 初始化关闭按钮热区
      initPlaybackController();
      // 2. 绑定视频点击事件
      bindVideoClickListener(parentLayout);
      // 3. 设置Logo点击事件
      AdClickUtils.bindLogoClickWithListener(mContext, logoText, logPrefix, null);
    } catch (Throwable t) {
      playError(CrashMessages.format("initEvent()异常 : ", t));
    }
  }

  /**
   * 初始化 Handler 策略（根据单多素材选择对应的 Handler）
   */
  private void initOfferHandler() {
    try {
      if (creativeMaterial == null) {
        playError("multiCreativeMaterial 为空，无法初始化 Handler");
        return;
      }
      // The handlers call back into the page only through this object, for countdown end, cover
      // clicks, playback start, the end card and finishing.
      CreativeHandlerCallback callback = new CreativeHandlerCallback() {
        @Override
        public void canSkip() {
        }

        @Override
        public void onTimeOver() {
          // Goes through timeOver, whose timeOverFired guard makes repeated calls harmless.
          invokeTimeOver(RewardVideoPlayActivity.this);
        }

        @Override
        public void pausePlay() {
          CreativeCallbackHelper.start(this);
        }

        @Override
        public void resumePlay() {
          CreativeCallbackHelper.stop(this);
        }

        @Override
        public void finishActivity() {
          // The isFinishing check avoids a second finish when a close path has already started
          // one.
          if (!isFinishing()) {
            finish();
          }
        }

        @Override
        public void setVideoCoverClickEvent(ImageView coverImage) {
          if (coverImage != null) {
            invokeBindVideoClick(RewardVideoPlayActivity.this, coverImage);
          }
        }

        @Override
        public void onVideoPlaybackStarted(int index) {
          // 视频开始播放后展示 CTA Banner
          try {
            if (videoStage == null || creativeMaterial == null) {
              return;
            }
            // The bid is the one the material paired with the playing offer. Any other index leaves
            // matchBid null, and the CTA is still built from the material alone.
            AdData.BidResponse.SeatBid.Bid matchBid = index == 0 ? creativeMaterial.getFirstAd()
                : index == 1 ? creativeMaterial.getSecondAd() : null;
            // The CTA banner is built for the playing offer index, and its handle is kept so that
            // the end card and onDestroy can dismiss it.
            CtaCreative ctaCreative = CtaMaterialUtils.buildCta(creativeMaterial, index, matchBid);
            ctaBannerHolder = CtaBanner.showIfEligible(mActivity, videoStage, ctaCreative, new Runnable() {
              @Override
              public void run() {
                try {
                  // 点击交给当前 Handler 处理
                  if (isMultiOffer && multiHandler != null) {
                    multiHandler.onVideoClick();
                  } else if (singleHandler != null) {
                    singleHandler.onVideoClick();
                  }
                } catch (Throwable t) {
                  ErrorLogger.log("视频播放器->CTA Banner 点击异常: ", t);
                }
              }
            }, omSdkSession, metricsChain);
          } catch (Throwable t) {
            ErrorLogger.log("视频播放器->CTA Banner 展示异常: ", t);
          }
        }

        @Override
        public void onEndCardVisible(boolean visible) {
          // When the end card shows, any reveal still queued from timeOver is cancelled and the
          // close area is hidden. It is then revealed again after the end card delay, with
          // notifyCloseOnReveal false, so the handler gets no second reveal-finished call.
          if (visible) {
            if (countDownText != null) {
              UiUtils.hideView(countDownText);
            }
            CtaBanner.dismiss(ctaBannerHolder);
            ctaBannerHolder = null;
            cancelPendingHide();
            UiUtils.hideView(countDownContainer);
            // endCard可见时隐藏关闭热区
            if (closeTouchLayer != null) {
              UiUtils.hideView(closeTouchLayer);
            }
            int delay = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getEndcardCloseDelayMs();
            scheduleHide(delay, false);
          }
        }
      };

      // The handler kind must match isMultiOffer, because every later routing branch checks the
      // same flag.
      if (isMultiOffer) {
        createMultiOfferHandler(callback);
      } else {
        createSingleOfferHandler(callback);
      }
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "初始化 OfferHandler 异常: " + t);
      playError("初始化 OfferHandler 异常: " + t);
    }
  }

  /**
   * 关闭按钮展示完成后通知当前 Handler。
   */
  public final void notifyRewardVideoCloseRevealFinished() {
    try {
      if (isMultiOffer && multiHandler != null) {
        multiHandler.onRewardVideoCloseRevealFinished();
      } else if (singleHandler != null) {
        singleHandler.onRewardVideoCloseRevealFinished();
      }
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->notifyRewardVideoCloseRevealFinished 异常: ", t);
    }
  }

  /**
   * Removes a queued reveal so that it cannot show the close controls later; used before a new
   * schedule, when the end card shows, and in onDestroy.
   */
  public final void cancelPendingHide() {
    if (pendingHideTask != null) {
      hideHandler.removeCallbacks(pendingHideTask);
      pendingHideTask = null;
    }
  }

  /**
   * Any earlier queued reveal is cancelled first, so only the newest delay applies. The task shows
   * the close container, button, touch layer and expand trigger. A delay of 0 or less runs it
   * synchronously without touching pendingHideTask; otherwise it is posted on hideHandler.
   */
  public final void scheduleHide(long delayMs, boolean notifyCloseOnReveal) {
    cancelPendingHide();
    Runnable task = new Runnable() {
      @Override
      public void run() {
        if (countDownContainer != null) {
          UiUtils.showView(countDownContainer);
        }
        if (closeButton != null) {
          UiUtils.showView(closeButton);
        }
        if (closeTouchLayer != null) {
          UiUtils.showView(closeTouchLayer);
        }
        if (closeExpandTrigger != null) {
          UiUtils.showView(closeExpandTrigger);
        }
        // The field is cleared before the notify, so a later cancelPendingHide does not try to
        // remove a task that has already run.
        pendingHideTask = null;
        if (notifyCloseOnReveal) {
          invokeNotifyCloseRevealFinished(RewardVideoPlayActivity.this);
        }
      }
    };

    if (delayMs <= 0) {
      task.run();
      return;
    }

    pendingHideTask = task;
    hideHandler.postDelayed(task, delayMs);
  }

  /**
   * Views, material, end card, tracking data with the static reward amount and ad id, the listener
   * and the metrics chain are all set before any surface arrives. The OM session is passed only
   * when initOmSdkViews created one.
   */
  public final void createSingleOfferHandler(CreativeHandlerCallback callback) {
    try {
      singleHandler = new SingleCreativeHandler(mContext, this, callback);
      singleHandler.setVideoView(countDownText, soundSwitch, coverImage, videoTextureView, loadingContainer, loadingImage);
      singleHandler.setVideoData(creativeMaterial);
      singleHandler.setEndCardView(endCardView);
      singleHandler.setAdData(trackingEvents, rewardAmount, adId);
      singleHandler.setListener(rewardAdListener);
      singleHandler.setMetricsAdChain(metricsChain, metricsContext);
      if (omSdkSession != null) {
        singleHandler.setOmSdk(omSdkSession);
      }
      singleHandler.setAdClickCallBack(null);
      AdLogger.logInfo(logPrefix + "创建 SingleOfferHandler");
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "创建 SingleOfferHandler 异常: " + t);
      playError("创建 SingleOfferHandler 异常: " + t);
    }
  }

  /**
   * Material is checked here again because this method is public. The two progress bars are set
   * for the multi-offer view, and setAdData is given the whole material last, after the OM
   * session.
   */
  public final void createMultiOfferHandler(CreativeHandlerCallback callback) {
    try {
      if (creativeMaterial == null) {
        AdLogger.logError(logPrefix + "multiCreativeMaterial 为空，无法创建 MultiOfferHandler");
        playError("multiCreativeMaterial 为空，无法创建 Handler");
        return;
      }

      multiHandler = new MultiCreativeHandler(mContext, mActivity, callback);
      multiHandler.setProgressView(progressContainer, offer1Progress, offer2Progress);
      multiHandler.setVideoView(countDownText, soundSwitch, coverImage, videoTextureView, loadingContainer, loadingImage);
      multiHandler.setEndCardView(endCardView);
      multiHandler.setListener(rewardAdListener);
      multiHandler.setMetricsAdChain(metricsChain, metricsContext);
      if (omSdkSession != null) {
        multiHandler.setOmSdk(omSdkSession);
      }
      multiHandler.setAdData(adId, creativeMaterial);

      AdLogger.logInfo(logPrefix + "创建 MultiOfferHandler");
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "创建 MultiOfferHandler 异常: " + t);
      playError("创建 MultiOfferHandler 异常: " + t);
    }
  }

  /**
   * Stops a playing media player and reports the player as not active to the OM session. The
   * finally block finishes the page even if either step throws.
   */
  private void closePage() {
    try {
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      if (omSdkSession != null) {
        omSdkSession.reportPlayerStateChange(false);
      }
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "closePage() 出现异常: " + t);
    } finally {
      if (!isFinishing()) {
        finish();
      }
    }
  }

  public final void stopTimer() {
    try {
      if (isMultiOffer) {
        if (multiHandler != null) {
          multiHandler.stopCountDown();
        }
      } else if (singleHandler != null) {
        singleHandler.stopCountDown();
      }
      // countDownHandler is set to null after the first removal, so later calls skip this block.
      if (countDownHandler != null && countDownTask != null) {
        countDownHandler.removeCallbacks(countDownTask);
        countDownHandler = null;
        countDownTask = null;
      }
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->stopTimer()异常: ", t);
    }
  }

  /**
   * The handler and player are released before super.onDestroy. After that, the click map entry is
   * unregistered, the guard flags are reset, the OM session is ended, and the popup, banner and
   * pending reveal are cleared. Finally comes the fallback close and the clearing of the static
   * listener.
   */
  @Override
  public void onDestroy() {
    // 在 super.onDestroy() 之前先释放 Handler 与播放器资源
    try {
      if (isMultiOffer && multiHandler != null) {
        multiHandler.onActivityDestroy();
      } else if (singleHandler != null) {
        singleHandler.onActivityDestroy();
      }
      if (mediaPlayer != null) {
        mediaPlayer.release();
        mediaPlayer = null;
      }
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->onDestroy 前置释放资源异常: ", t);
    }
    super.onDestroy();
    try {
      // Unregisters under the current static adId, which presetRewardConfig sets for each show.
      if (!TextUtils.isEmpty(adId)) {
        ClickMapRegistry.unregister(adId);
      }
      appearReported = false;
      timeOverFired = false;

      // 销毁 OMID Session
      if (omSdkSession != null) {
        OMSDKManager.endSession(omSdkSession);
        omSdkSession = null;
        AdLogger.logDebug(logPrefix + "OMSDK 会话已销毁");
      }

      if (impressionTracker != null) {
        impressionTracker.dismissPopup();
        impressionTracker = null;
      }

      CtaBanner.dismiss(ctaBannerHolder);
      ctaBannerHolder = null;
      cancelPendingHide();

      // 非配置变更、尚未回调关闭且不是系统重建时，兜底回调 onAdClose 并上报异常关闭
      if (!isChangingConfigurations() && !closeNotified && !isRecreated) {
        safeNotifyClose();
        if (metricsChain != null) {
          try {
            metricsChain.onFinish();
          } catch (Throwable t) {
            AdLogger.logError(logPrefix + "onBxAdCloseAbnormal 上报异常: " + t);
          }
        }
        AdLogger.logInfo(logPrefix + "Activity 异常销毁兜底回调 onAdClose");
      }
      // 清理静态监听引用（配置变更时保留，重建后的页面还要回调关闭；已被下一次展示替换时保留）
      if (!isChangingConfigurations() && rewardAdListener == ownListener) {
        rewardAdListener = null;
      }

    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->页面关闭触发onDestroy()出现异常: ", t);
    }
  }

  /**
   * Only the first error takes effect. It goes to the metrics chain as AD_SHOW_FAILED with the
   * prefixed message, then to the static listener's onVideoError, and then the page closes. If
   * reporting throws, the page is finished directly.
   */
  private void playError(String msg) {
    try {
      // 只处理第一次错误
      if (errorReported) {
        return;
      }
      errorReported = true;

      AdLogger.logError(logPrefix + msg);
      if (metricsChain != null) {
        InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, logPrefix + msg);
        metricsChain.onError(innerError);
      }
      if (rewardAdListener != null) {
        rewardAdListener.onVideoError();
      }
      closePage();
    } catch (Throwable t) {
      AdLogger.logError(logPrefix + "playError()出现异常: " + t + " ,msg: " + msg);
      if (!isFinishing()) {
        finish();
      }
    }
  }

  /**
   * Reports onShow at most once, and only when the view is shown and has a visible area on screen.
   * The layout listener in bindViews removes itself after its first call, so a page not yet
   * visible at that moment is not reported from that listener.
   */
  private void reportAdViewAppear(View rootView) {
    try {
      if (appearReported || metricsChain == null || rootView == null) {
        return;
      }
      // 视图已显示且有可见区域时才上报曝光
      Rect bounds = new Rect();
      if (rootView.isShown() && rootView.getGlobalVisibleRect(bounds)) {
        appearReported = true;
        metricsChain.onShow();
      }
    } catch (Throwable t) {
      ErrorReporter.logThrowable(t, new StringBuilder("视频播放器->reportAdViewAppear 异常: "));
    }
  }

  public final void reportCloseTapMetrics(boolean confirmed) {
    try {
      if (metricsChain == null) {
        return;
      }
      // Sends 0L, whether the tap came from the hot zone, and the active handler.
      metricsChain.onPlaybackStopped(0L, confirmed, isMultiOffer ? multiHandler : singleHandler);
    } catch (Throwable t) {
      ErrorLogger.log("视频播放器->reportCloseTapMetrics 异常: ", t);
    }
  }

  public final void parseIntentPayload() {
    try {
      // A missing intent or extra gives a null requestId, which is still passed to the lookup; the
      // result is cast to AdBundle.
      String requestId = getIntent() != null ? getIntent().getStringExtra(EXTRA_REQUEST_ID) : null;
      AdBundle payload = (AdBundle) ObjectRegistry.retrieve(requestId);
      if (payload != null) {
        this.metricsChain = payload.tracker;
        this.metricsContext = payload.placement;
        this.inlineList = payload.inLines;
        this.bidList = payload.bids;

      } else {
        // Only logged here; onCreate sees the null lists and calls playError.
        AdLogger.logError(logPrefix + "Payload 为空，requestId: " + requestId);
      }
    } catch (Throwable t) {
      ErrorReporter.logThrowable(t, new StringBuilder("视频播放器->一次性数据载荷 获取异常: "));
    }
  }

  public final void bindViews() {
    try {
      // Inflated without a parent and then set as the content view; initData needs this rootView
      // for the popup.
      rootView = LayoutInflater.from(this).inflate(R.layout.bx_ads_reward_video, null);
      setContentView(rootView);
      // Registered before the views are looked up, so the first layout pass can report the
      // impression.
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          try {
            if (rootView != null) {
              invokeReportAdViewAppear(RewardVideoPlayActivity.this, rootView);
              // 只需上报一次，移除监听器
              rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          } catch (Throwable t) {
            ErrorLogger.log(logPrefix + "全局布局监听异常: ", t);
            // 异常路径也移除监听器
            if (rootView != null) {
              rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        }
      });
      parentLayout = findViewById(R.id.bx_ads_reward_video_parent);
      soundSwitch = findViewById(R.id.bx_ads_reward_video_sound_switch);
      countDownText = findViewById(R.id.bx_ads_reward_video_time);
      countDownContainer = findViewById(R.id.bx_ads_count_down_fl);
      closeButton = findViewById(R.id.bx_ads_reward_video_close);
      closeTouchLayer = findViewById(R.id.bx_ads_reward_video_close_touch_layer);
      closeExpandTrigger = findViewById(R.id.bx_ads_reward_video_close_expand_trigger_layer);
      videoTextureView = findViewById(R.id.bx_ads_reward_video_view);
      // From here on, surface callbacks can reach onSurfaceTextureAvailable, which relies on
      // initOfferHandler having run during onCreate.
      videoTextureView.setSurfaceTextureListener(this);
      coverImage = findViewById(R.id.bx_ads_reward_video_cover);
      logoText = findViewById(R.id.bx_ads_reward_video_logo);
      progressContainer = findViewById(R.id.bx_ads_offer_progress_container);
      offer1Progress = findViewById(R.id.bx_ads_offer1_progress);
      offer2Progress = findViewById(R.id.bx_ads_offer2_progress);
      loadingContainer = findViewById(R.id.bx_ads_reward_video_loading_parent);
      loadingImage = findViewById(R.id.bx_ads_reward_video_loading);
      endCardView = findViewById(R.id.bx_ads_reward_endcard_view);
      videoStage = findViewById(R.id.bx_ads_reward_video_stage);
    } catch (Exception e) {
      playError("视频资源 初始化异常: " + e);
    }
  }

  /**
   * Must be called before the activity starts, because onCreate copies the listener and the
   * handlers read the amount and id; the values are static, so the next call overwrites them.
   */
  public static void presetRewardConfig(double rewardAmount, String adId, BXTemplateAd.RewardAdListener rewardAdListener) {
    RewardVideoPlayActivity.rewardAmount = rewardAmount;
    RewardVideoPlayActivity.adId = adId;
    RewardVideoPlayActivity.rewardAdListener = rewardAdListener;
  }
}

/*
 * Shows a full-screen reward ad that plays image creatives in a WebView. Before the page starts,
 * the caller stores the play data in static fields through setPlayData. onCreate then looks up a
 * tracker and a placement in ObjectRegistry using the intent's request id, and builds the views,
 * the disclaimer popup and one creative handler: the multi handler for two or more bids, otherwise
 * the single one. Lifecycle events, close clicks and WebView taps go to whichever handler
 * multiMode selects. The handler reports back through ImgCreativeHandlerCallback. The closed and
 * errorReported flags make the close and error callbacks fire at most once per page.
 */
package com.alsatro.sdk.ads.adtype.reward.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alsatro.sdk.holder.AdBundle;
import com.alsatro.sdk.holder.ObjectRegistry;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.EridDisclaimerPopup;
import com.alsatro.sdk.vast.WebViewSafeUtil;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.image.ImgCreativeHandlerCallback;
import com.alsatro.sdk.ads.ui.creative.image.ImgCreativeHelper;
import com.alsatro.sdk.ads.ui.creative.image.MultiImgCreativeHandler;
import com.alsatro.sdk.ads.ui.creative.image.SingleImgCreativeHandler;
import com.alsatro.sdk.common.base.BaseActivity;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;

import java.util.List;

/**
 * Every instance reads the same static play data. A later setPlayData call therefore changes what
 * a page still open will see, except for the listener captured in ownListener.
 */
public class RewardImgPlayActivity extends BaseActivity {
    
    public final String logPrefix ="激励视频->图片播放器->";

    // ---- intent extra key ----

    public static final String REQUEST_ID_EXTRA = "extra_reward_img_request_id";

    // ---- 静态数据（调用方设置，全局共享）----

    public static List<String> webViewTexts;

    /**
     * Each entry is one bid. The list size decides multiMode, and the entry at index 0 feeds the
     * single handler, the disclaimer popup and the OMID check in onDestroy.
     */
    public static List<AdData.BidResponse.SeatBid.Bid> adLists;

    /**
     * Only the single handler receives this price. The multi handler is given no price.
     */
    public static double price;

    /**
     * Passed unchanged to whichever handler is created.
     */
    public static String sessionTag = "";

    /**
     * Read at the time of each call by the close click and playError, and given to the handler
     * when it is created. onDestroy clears it only while it still equals this page's ownListener.
     */
    public static BXTemplateAd.RewardAdListener rewardListener;
    /** The listener of this page, kept when a later show overwrites the static one. */
    private BXTemplateAd.RewardAdListener ownListener;

    // ---- 指标链数据 ----

    public AdEventHandler adEventListener;

    /**
     * Stays null when no AdBundle is registered under the request id. This class only forwards it
     * to the handler.
     */
    public AdSessionCallback metricsChain;

    // ---- 视图 ----

    public View rootView;

    /**
     * Built for the first bid on rootView in initData. onDestroy dismisses and nulls it, so the
     * dismiss runs at most once.
     */
    public EridDisclaimerPopup offerController;

    public WebView webView;

    public LinearLayout loadingView;

    public TextView logoView, timeView;

    public ImageView closeButton;

    public LinearLayout progressContainer;

    /**
     * Only the multi handler receives these two bars and their container.
     */
    public ProgressBar offerProgress1, offerProgress2;

    // ---- 模式标记 ----

    public boolean multiMode = false;

    // ---- Handler（避免重复创建）----

    public MultiImgCreativeHandler multiHandler;

    /**
     * At most one of the two handlers is created per page. Every dispatch checks multiMode with
     * multiHandler first and otherwise falls back to singleHandler.
     */
    public SingleImgCreativeHandler singleHandler;

    // ---- 标志位 ----

    public boolean appearReported;

    /**
     * 是否检测到系统重建
     */
    public boolean recreated = false;

    /**
     * Set on the first playError call. Later errors are only dropped, not logged.
     */
    public volatile boolean errorReported = false;

    /**
     * Set by notifyAdClose. onDestroy reads it to decide whether the fallback close still has to
     * be sent.
     */
    public volatile boolean closed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before the static field can be overwritten. notifyAdClose then reaches this
        // page's listener, and onDestroy can tell whether a later show has replaced the static
        // one.
        ownListener = rewardListener;
        // A non-null state means the system recreated this page. The static play data may no
        // longer match it, so the page reports the close and finishes. The recreated flag also
        // stops onDestroy from sending the fallback close callbacks.
        if (savedInstanceState != null) {
            recreated = true;
            AdLogger.logInfo("RewardImgPlayActivity 检测到系统重建,直接结束");
            notifyAdClose();
            finish();
            return;
        }

        try {
            // A missing intent or request id leads to a null lookup. adEventListener and
            // metricsChain then stay null, and every later use checks for null first.
            String requestId = getIntent() != null ? getIntent().getStringExtra(REQUEST_ID_EXTRA) : null;
            AdBundle adBundle = (AdBundle) ObjectRegistry.retrieve(requestId);
            if (adBundle != null) {
                this.adEventListener = adBundle.tracker;
                this.metricsChain = adBundle.placement;
            }
        } catch (Throwable ignored) {
            // 异常情况下忽略，不影响后续逻辑
        }

        // The listeners are resolved before this check so that playError can still report
        // AD_SHOW_FAILED and onVideoError when setPlayData was never called.
        if (adLists == null || webViewTexts == null) {
            playError("视频播放失败,资源为空 ");
            return;
        }

        // The order matters. initView creates rootView and the child views that initData passes
        // to the popup and the handlers. initEvent needs closeButton and webView to be non-null.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onDestroy() {
        // The teardown runs in order: handler, OM session, popup, fallback callbacks, static
        // listener, WebView. One try covers it all, so a throw in an early step skips the later
        // steps.
        super.onDestroy();
        try {

            // ── 1. 通知 Handler 页面销毁 ──
            if (multiMode && multiHandler != null) {
                multiHandler.onActivityDestroy();
            } else if (singleHandler != null) {
                singleHandler.onActivityDestroy();
            }
            appearReported = false;

            // ── 2. OM SDK 会话清理 ──
            OmidAdSession omSession = multiMode && multiHandler != null ? multiHandler.getOmSession()
                    : (singleHandler != null ? singleHandler.getOmSession() : null);
            if (omSession != null) {
                OMSDKManager.endSession(omSession);
            }

            // ── 3. 关闭广告标识弹窗和控制器 ──
            if (offerController != null) {
                offerController.dismissPopup();
                offerController = null;
            }

            // ── 4. 兜底通知关闭（幂等保护）──
            // 用户主动关闭时 closed=true（在 close 点击处设置），此时跳过，避免重复回调
            // 未经关闭流程就被销毁时 closed=false，此时补发关闭通知
            if (!isChangingConfigurations() && !closed && !recreated) {
                notifyAdClose();

                // 兜底上报异常关闭事件
                if (adEventListener != null) {
                    try {
                        // In this class onFinish is sent only on this fallback path. A normal
                        // close-button exit sets closed first and never reaches it.
                        adEventListener.onFinish();
                    } catch (Throwable t) {
                        AdLogger.logError(logPrefix+ "onBxAdCloseAbnormal 上报异常: " + t);
                    }
                }
                AdLogger.logInfo(logPrefix + "Activity 异常销毁兜底回调 onAdClose");
            }
            // The static listener is cleared on destroy, except on a configuration change or when a
            // later show has already replaced it, so the next show must call setPlayData again.
            // adLists and webViewTexts are not cleared here.
            if (!isChangingConfigurations() && rewardListener == ownListener) {
                rewardListener = null;
            }

            // ── 5. 清空 WebView 引用后延迟销毁 ──
            if (webView != null) {
                WebView wv = webView;
                webView = null;
                // 支持 OM SDK 的广告延迟 2000ms 销毁
                boolean omWebView = adLists != null && !adLists.isEmpty()
                        && adLists.get(0) != null
                        && adLists.get(0).getApiValueList().contains(AdData.APIFramework.OMID_1.getNumber());
                int delay = omWebView ? 2000 : 0;
                // Uses the SDK's main-thread handler, so the WebView is destroyed on the main
                // thread after the delay.
                WebViewSafeUtil.destroyDelayed(wv, PlatformSdk.MainHandlerHolder.getHandler(), delay, null);
            }
        } catch (Throwable t) {
            ErrorLogger.log(logPrefix+"页面关闭触发onDestroy()出现异常: ", t);
        }
    }

    // ================================================================
    // 按键/生命周期
    // ================================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is consumed, so back does nothing. The page closes through the
        // close button, a handler's finishActivity, or playError.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewSafeUtil.pauseWebView(webView);
        if (multiMode && multiHandler != null) {
            multiHandler.onActivityPause();
        } else if (singleHandler != null) {
            singleHandler.onActivityPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewSafeUtil.resumeWebView(webView);
        if (multiMode && multiHandler != null) {
            multiHandler.onActivityResume();
        } else if (singleHandler != null) {
            singleHandler.onActivityResume();
        }
    }

    // ================================================================
    // Getters
    // ================================================================

    public static BXTemplateAd.RewardAdListener getRewardListener() {
        // Returns the static listener, which may have been set by a later show or cleared in
        // onDestroy.
        return rewardListener;
    }

    // ================================================================
    // 初始化
    // ================================================================

    public final void initData() {
        try {
            // Two or more bids select multi mode. For example, one bid gives false and two bids
            // give true.
            multiMode = adLists != null && adLists.size() >= 2;
            AdData.BidResponse.SeatBid.Bid firstOffer = (adLists != null && !adLists.isEmpty()) ? adLists.get(0) : null;
            // onCreate only checked that adLists is non-null. With an empty list firstOffer is
            // null here, and initHandler then reports the error.
            offerController = new EridDisclaimerPopup(
                    this, rootView, firstOffer, logPrefix, null);
            // Must run after the views are bound, because the handlers are given the WebView, the
            // time view and the loading view.
            initHandler();
        } catch (Throwable throwable) {
            playError("initData()方法初始化异常 : " + throwable);
        }
    }

    public final void initView() {
        try {
            // Inflated without a parent and set as the whole content view. The later findViewById
            // calls search this tree.
            rootView = LayoutInflater.from(this).inflate(R.layout.bx_ads_reward_img, null);
            setContentView(rootView);

            // Fires after the first layout pass. The listener is removed after one call to
            // reportAdViewAppear, whether or not that call reported, so the show event gets a
            // single chance here.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                if (rootView != null) {
                                    reportAdViewAppear(rootView);
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            } catch (Throwable t) {
                                ErrorLogger.log(logPrefix + "全局布局监听异常: ", t);
                                if (rootView != null) {
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });

            timeView = findViewById(R.id.bx_ads_reward_img_time);
            closeButton = findViewById(R.id.bx_ads_reward_img_close);
            webView = findViewById(R.id.bx_ads_reward_img_web);
            logoView = findViewById(R.id.bx_ads_reward_img_logo);
            progressContainer = findViewById(R.id.bx_ads_offer_progress_container);
            offerProgress1 = findViewById(R.id.bx_ads_offer1_progress);
            offerProgress2 = findViewById(R.id.bx_ads_offer2_progress);
            loadingView = findViewById(R.id.bx_ads_reward_img_loading_parent);
            // Made visible before any handler exists. The loading view is then passed to the
            // handler through setViews.
            UiUtils.showView(loadingView);

            // The loading animation goes into a child of the loading view.
            ImageLoader.loadLoadingAnimation(this, findViewById(R.id.bx_ads_reward_img_loading));

        } catch (Throwable throwable) {
            playError("initView()方法初始化异常 : " + throwable);
        }
    }

    /**
     * Sends onShow only when the view is shown and has a non-empty global visible rect.
     * appearReported keeps it to once per page until onDestroy resets the flag.
     */
    public final void reportAdViewAppear(View currentView) {
        try {
            if (!appearReported && adEventListener != null && currentView != null
                    && currentView.isShown()) {
                Rect rect = new Rect();
                if (currentView.getGlobalVisibleRect(rect)) {
                    appearReported = true;
                    adEventListener.onShow();
                }
            }
        } catch (Throwable throwable) {
            ErrorReporter.logThrowable(throwable, new StringBuilder(logPrefix+"reportAdViewAppear 异常: "));
        }
    }

    // ================================================================
    // 事件
    // ================================================================

    public final void initEvent() {
        try {
            // The handler gets the first say. If it returns true, the click ends there and the
            // page stays open.
            closeButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    try {
                        boolean consumed = false;
                        if (multiMode && multiHandler != null) {
                            consumed = multiHandler.onCloseClick();
                        } else if (singleHandler != null) {
                            consumed = singleHandler.onCloseClick();
                        }
                        if (consumed) return;

                        if (adEventListener != null) {
                            // Reports a zero duration before the close.
                            adEventListener.onDurationUpdated(0L);
                        }

                        if (rewardListener != null) {
                            try {
                                // Grants the reward with true and an empty Bundle on every close
                                // the handler does not consume. It uses the current static
                                // listener, not ownListener.
                                rewardListener.onRewardArrived(true, new Bundle());
                            } catch (Throwable t) {
                                AdLogger.logError( logPrefix+ "onRewardArrived 回调异常: " + t);
                            }
                        }
                        // Setting closed here, before finishing, makes onDestroy skip its fallback
                        // close and onFinish.
                        notifyAdClose();
                        finishSafely();
                    } catch (Throwable t) {
                        ErrorLogger.log(logPrefix+"关闭按钮点击异常: ", t);
                    }
                }
            });

            // Returning false lets the WebView still handle the touch itself. The handler is told
            // only on ACTION_UP, so one tap makes one call.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (multiMode && multiHandler != null) {
                                multiHandler.onWebViewClick();
                            } else if (singleHandler != null) {
                                singleHandler.onWebViewClick();
                            }
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(logPrefix+"WebView 触摸事件异常: ", t);
                    }
                    return false;
                }
            });

            // mContext comes from BaseActivity and is the same context the handlers receive.
            AdClickUtils.bindLogoClickWithListener(mContext, logoView, logPrefix, null);
        } catch (Throwable throwable) {
            playError("initEvent()异常 : " + throwable);
        }
    }

    // ================================================================
    // Handler 创建与初始化
    // ================================================================

    public final void finishSafely() {
        // Calls finish only when the page is not already finishing, so it is safe to call again.
        if (!isFinishing()) {
            finish();
        }
    }

    public final void initHandler() {
        try {
            // A handler that matches the current mode makes this call return without replacing it.
            boolean alreadyInitialized = (multiMode && multiHandler != null)
                    || (!multiMode && singleHandler != null);
            if (alreadyInitialized) {
                AdLogger.logDebug(logPrefix+"OfferHandler 已初始化，跳过重复初始化");
                return;
            }

            if (adLists == null || adLists.isEmpty()) {
                playError("adLists 为空，无法初始化 Handler");
                return;
            }

            if (webViewTexts == null || webViewTexts.isEmpty()) {
                playError("webViewTextLists 为空，无法初始化 Handler");
                return;
            }

            // ── HandlerCallback：桥梁不包含任何业务逻辑 ──
            ImgCreativeHandlerCallback callback = new ImgCreativeHandlerCallback() {
                @Override
                public void onTimeOver() {

                        // Shows the close button once the handler reports that its time is over.
                        if (closeButton != null) {
                            UiUtils.showView(closeButton);
                        }
                }

                @Override
                public void finishActivity() {
                    // Same guard as finishSafely, so a handler can ask to finish more than once.
                    if (!isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void pausePlay() {
                    // pausePlay and resumePlay unbind and rebind this callback with
                    // ImgCreativeHelper. While it is unbound, the helper no longer holds it.
                    ImgCreativeHelper.unbindCallback(this);
                }

                @Override
                public void resumePlay() {
                    ImgCreativeHelper.bindCallback(this);
                }
            };

            if (multiMode) {
                createMultiHandler(callback);
            } else {
                createSingleHandler(callback);
            }
        } catch (Throwable t) {
            playError("初始化 OfferHandler 异常: " + t);
        }
    }

    public final void createMultiHandler(ImgCreativeHandlerCallback callback) {
        try {
            if (webViewTexts == null || webViewTexts.isEmpty()) {
                playError("webViewTextLists 为空，无法创建 MultiImgOfferHandler");
                return;
            }
            if (adLists == null || adLists.isEmpty()) {
                playError("adLists 为空，无法创建 MultiImgOfferHandler");
                return;
            }

            // 清理旧实例
            if (multiHandler != null) {
                multiHandler.onActivityDestroy();
                multiHandler = null;
            }

            // The setters run before onWebViewReady, so the handler has its WebView, views, data,
            // listener and tracker when it starts.
            multiHandler = new MultiImgCreativeHandler(mContext, this, callback);
            multiHandler.setWebView(webView);
            multiHandler.setViews(timeView, loadingView, progressContainer,
                    offerProgress1, offerProgress2);
            multiHandler.setAdData(webViewTexts, adLists, sessionTag);
            multiHandler.setListener(rewardListener);
            multiHandler.setMetricsAdChain(adEventListener, metricsChain);

            AdLogger.logInfo(logPrefix+"创建 MultiImgOfferHandler");
            multiHandler.onWebViewReady();

        } catch (Throwable t) {
            AdLogger.logError(logPrefix+"创建 MultiImgOfferHandler 异常: " + t);
            playError("创建 MultiImgOfferHandler 异常: " + t);
        }
    }

    public final void createSingleHandler(ImgCreativeHandlerCallback callback) {
        try {
            // Single mode uses only the first text and the first bid. An empty first text or a
            // null first bid ends in playError before any handler is created.
            String textHtml = (webViewTexts != null && !webViewTexts.isEmpty())
                    ? webViewTexts.get(0) : "";
            AdData.BidResponse.SeatBid.Bid creativeBid = (adLists != null && !adLists.isEmpty())
                    ? adLists.get(0) : null;

            if (TextUtils.isEmpty(textHtml) || creativeBid == null) {
                playError("单 Offer 数据为空");
                return;
            }

            singleHandler = new SingleImgCreativeHandler(mContext, this, callback);
            singleHandler.setWebView(webView);
            singleHandler.setViews(timeView, loadingView);
            // Unlike the multi handler, this one receives the winning price.
            singleHandler.setAdData(textHtml, creativeBid, sessionTag, price);
            singleHandler.setListener(rewardListener);
            singleHandler.setMetricsAdChain(adEventListener, metricsChain);

            AdLogger.logInfo(logPrefix+"创建 SingleImgOfferHandler");
            singleHandler.onWebViewReady();

        } catch (Throwable t) {
            AdLogger.logError(logPrefix+"创建 SingleImgOfferHandler 异常: " + t);
            playError("创建 SingleImgOfferHandler 异常: " + t);
        }
    }

    // ================================================================
    // 通知工具方法
    // ================================================================

    public final void notifyAdClose() {
        // Returns early after the first call. Together with the recreated flag, this keeps the
        // close and onDestroy's fallback from notifying twice.
        if (closed) return;
        closed = true;
        // Notifies the listener captured in onCreate, so a later setPlayData cannot redirect this
        // page's close.
        if (ownListener != null) {
            try {
                ownListener.onAdClose();
            } catch (Throwable t) {
                ErrorLogger.log(logPrefix+"safeNotifyClose onAdClose 回调异常: ", t);
            }
        }
    }

    public final void playError(String msg) {
        try {
            // Reports AD_SHOW_FAILED to the tracker and onVideoError to the static listener, then
            // finishes the page. Only the first call does anything.
            if (errorReported) return;
            errorReported = true;

            AdLogger.logError(logPrefix + msg);

            if (adEventListener != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.AD_SHOW_FAILED,
                        logPrefix+ msg);
                adEventListener.onError(error);
            }
            if (rewardListener != null) {
                try {
                    rewardListener.onVideoError();
                } catch (Throwable t) {
                    AdLogger.logError( logPrefix+ "onVideoError 回调异常: " + t);
                }
            }

            finishSafely();
        } catch (Throwable t) {
            AdLogger.logError( logPrefix+ "playError()出现异常: " + t + " ,msg: " + msg);
            if (rewardListener != null) {
                try {
                    rewardListener.onVideoError();
                } catch (Throwable t2) {
                    ErrorLogger.log( logPrefix+ "异常情况下 onVideoError 回调异常: ", t2);
                }
            }
            if (!isFinishing()) {
                finish();
            }
        }
    }

    // ================================================================
    // 静态启动方法
    // ================================================================

    public static void setPlayData(List<String> textList,
                                   List<AdData.BidResponse.SeatBid.Bid> bidPriceList,
                                   double winPrice, String mSession,
                                   BXTemplateAd.RewardAdListener listener) {
        // Must be called before the page starts; otherwise onCreate sees null lists and reports an
        // error. Every field it sets is static and shared, and it replaces any listener from an
        // earlier show.
        webViewTexts = textList;
        adLists = bidPriceList;
        price = winPrice;
        sessionTag = mSession;
        rewardListener = listener;
    }
}

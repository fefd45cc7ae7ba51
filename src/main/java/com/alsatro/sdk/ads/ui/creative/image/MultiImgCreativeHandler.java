/*
 * Plays two HTML ad offers one after the other in a single WebView, with a progress bar for each
 * offer and one countdown covering both. setAdData, setViews, setWebView and the listener setters
 * come before onWebViewReady. onWebViewReady loads the first offer, starts a 100 ms progress loop
 * on a main-looper handler, and arms a cache-wait timer that fails playback if no page finishes
 * loading in time. Each page finish arrives through the inner WebViewClient: it moves playState to
 * playing, starts the countdown, and fires show callbacks, per-offer exposure URLs and at most one
 * OM SDK session. The progress loop swaps in the second offer after one SHORT_INTERVAL_MS and ends
 * playback after two; pause and resume shift the shared start timestamp so paused time is not
 * counted. onActivityDestroy tears down the timers, handler callbacks, the MRAID controller and
 * the per-response show and click entries.
 */
package com.alsatro.sdk.ads.ui.creative.image;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.CountDownTimer2;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.webview.BaseSafeWebViewClient;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.mraid.MraidController;
import com.alsatro.sdk.mraid.MraidHost;
import com.alsatro.sdk.mraid.MraidScriptInjector;
import com.alsatro.sdk.mraid.MraidUtils;
import com.alsatro.sdk.mraid.PlacementType;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;
import com.alsatro.sdk.vast.WebViewSettingsUtils;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also acts as the MRAID host for the loaded creative, so MRAID close and orientation requests
 * arrive here, while expand and resize are refused.
 */
public class MultiImgCreativeHandler implements ImgCreativeHandler, MraidHost {

     /**
      * Host-side callbacks used to pause, resume, finish the activity and signal that time is
      * over; every use is null-checked.
      */
     ImgCreativeHandlerCallback callbacks;
     /**
      * Countdown label that shows whole seconds left. It is hidden when custom close is enabled or
      * playback ends, and it is registered with OM SDK as a close-ad obstruction.
      */
     TextView countDownTime;
     /**
      * Cache-wait timer armed in onWebViewReady. The first page finish cancels it, and so does its
      * own tick once playState is 11; if it runs out while playState is still 10, playback fails.
      */
     private CountDownTimer cacheTimer;
     /**
      * Main-looper handler that runs the progress loop. It is set to null on destroy, after which
      * the null checks stop further posts.
      */
     private Handler handler;
     private LinearLayout loadingLayout;
    private LinearLayout progressBarContainer;    // 双进度条容器
    private ProgressBar progressBarLeft;          // 左侧进度条（第一个 Offer）
    private ProgressBar progressBarRight;         // 右侧进度条（第二个 Offer）
    private AdEventHandler chain;                  // 链路日志上报
    private AdSessionCallback resourceMetrics;    // 资源级日志上报

     private StopListener adClickCallback;
     BXTemplateAd.RewardAdListener adListener;
     BXTemplateAd.InteractionAdListener interactionAdListener;
    /**
     * Countdown for both offers together. createCountDown creates it, page finish starts it,
     * activity pause and resume pause and resume it, and it ends through its own onFinish or
     * stopCountDown.
     */
    private CountDownTimer2 myTimer;
    private Activity activity;
    private Context context;
    /**
     * MRAID controller of the offer now loaded; prepareMraidIfNeeded destroys it before every
     * load, so at most one exists at a time.
     */
    private MraidController mMraidController;
    
    /**
     * Set by the first playError call and not reset anywhere in this class, so one handler reports
     * at most one failure.
     */
    private volatile boolean hasErrorOccurred = false;
    private WebView mWebView;
    private List<String> webViewTextLists;
    /**
     * Per-response show flag: false from setAdData until the first offer's page finishes, then
     * true, so onAdShow fires once per response.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();
    /**
     * Per-response click flag, also registered in ClickMapRegistry under the same responseId.
     * onWebViewClick sets it to true and switchToSecondOffer resets it to false, so each offer can
     * report one click.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();
    private String responseId;
    /**
     * Bids in offer order. Index 0 and 1 line up with webViewTextLists, and currentOfferIndex
     * picks the bid used for exposure URLs, MRAID detection and the jump-blocking setting.
     */
    private List<AdData.BidResponse.SeatBid.Bid> adLists;


    // ===== 双 Offer 相关字段 =====
    private int currentOfferIndex = 0;              // 当前播放的 Offer 索引（0/1）
    /**
     * Set when the first offer starts loading and moved forward by each pause, so paused time is
     * not counted. The progress of both offers is measured from it.
     */
    private long firstOfferStartTime = 0;           // 第一个 Offer 开始加载的时间戳
    private long pauseStartTime = 0;                // 暂停开始的时间戳（0 表示未暂停）
    /**
     * The self-reposting Runnable of the progress loop; the reference is kept so
     * stopProgressUpdate can remove the pending post.
     */
    private Runnable progressUpdateTask;            // 进度条更新任务
    
    // ===== 曝光事件去重：记录每个 Offer 是否已上报 =====
    private java.util.Map<Integer, Boolean> offerReportedMap = new java.util.concurrent.ConcurrentHashMap<>();
    
     /**
      * Playback phase: 10 before the first page finishes, 11 while playing, 12 once finished; the
      * progress loop also stops on 13. Pause, resume and the cache-wait timer each act only on
      * specific values.
      */
     int playState = 10;

    // ===== OMIDSdk - Session 管理（用于外部获取） =====

    private OmidAdSession omSession;
    /**
     * Guards reportOmSdk together with omSession being non-null; it is cleared when the first
     * offer loads and on destroy.
     */
    private volatile boolean isOmSdkReported = false;
    /**
     * Cleared just before each loadDataWithBaseURL and set by the first onPageFinished for that
     * load, so repeated page-finish events for one offer are ignored.
     */
    private volatile boolean pageFinishedReported = false;
    private static final String TAG = "MultiImgHandler->";

    public MultiImgCreativeHandler(Context context, Activity activity, ImgCreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        // Bound to the main looper so the progress loop, and the view updates it makes, run on the
        // UI thread.
        this.handler = new SafeHandler(Looper.getMainLooper());
    }

    /**
     * Must run before onWebViewReady. It seeds both flag maps with false for this response and
     * shares clickMap through ClickMapRegistry, so click handling elsewhere sees the same flag
     * object.
     */
    public void setAdData(List<String> webViewTextLists, List<AdData.BidResponse.SeatBid.Bid> adLists, String responseId) {
        this.webViewTextLists = webViewTextLists;
        this.adLists = adLists;
        this.responseId = responseId;
        showMap.put(responseId, false);
        clickMap.put(responseId, false);
        // 注册 clickMap 到全局注册表
        ClickMapRegistry.register(responseId, clickMap);
    }
    /**
     * Enabled custom close hides the countdown label; disabled shows it again.
     */
    @Override
    public void setCustomCloseEnabled(boolean enabled) {
        //隐藏关闭按钮
        if (countDownTime != null) {
            countDownTime.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * The countdown and progress loop resume only while playing (state 11); the host callback is
     * forwarded in every state.
     */
    @Override
    public void onActivityResume() {
        try {
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.resume();
                }
                // Must run before startProgressUpdate; otherwise the first tick would count the
                // paused span as played time and could jump straight to the next offer.
                shiftStartPastPause();
                // 恢复进度条更新
                startProgressUpdate();
            }
            if (callbacks != null) {
                callbacks.resumePlay();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "onActivityResume()异常: ", t);
        }
    }
    /**
     * The counterpart of onActivityResume: it freezes the countdown and the progress loop only in
     * state 11, and forwards pausePlay to the host in every state.
     */
    @Override
    public void onActivityPause() {
        try {
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.pause();
                }
                // Only the first pause start is recorded, so a second pause before a resume keeps
                // the earlier time.
                markProgressPaused();
                // 暂停进度条更新
                stopProgressUpdate();
            }
            if (callbacks != null) {
                callbacks.pausePlay();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "onActivityPause()异常: ", t);
        }
    }
    /**
     * Cleanup at the end of the activity; every step is null-guarded, so a second call does no
     * harm.
     */
    @Override
    public void onActivityDestroy() {
        try {
            // 清理 MraidController
            if (mMraidController != null) {
                try {
                    // Destroy errors are logged and the reference is cleared anyway, so a failing
                    // controller is not reused.
                    mMraidController.destroy();
                } catch (Throwable e) {
                    AdLogger.logError(TAG + "MraidController.destroy 异常: " + e);
                }
                mMraidController = null;
            }
            stopCountDown();
            stopProgressUpdate();
            if (cacheTimer != null) {
                cacheTimer.cancel();
                cacheTimer = null;
            }
            // 清理 Handler 回调，释放资源
            if (handler != null) {
                // Removing everything already posted before dropping the reference keeps a pending
                // progress tick from running after destroy.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (offerReportedMap != null) {
                offerReportedMap.clear();
            }
            //清理缓存
            if (!TextUtils.isEmpty(responseId)) {
                if (clickMap != null) {
                    clickMap.remove(responseId);
                }
                if (showMap != null) {
                    showMap.remove(responseId);
                }
                // Drops the shared click map from the global registry; clearing responseId
                // afterwards makes a second destroy skip this block.
                ClickMapRegistry.unregister(responseId);
                responseId = "";
            }
            // 重置 OM-SDK 上报标记
            isOmSdkReported = false;
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "onActivityDestroy()异常: ", t);
        }
    }
    @Override
    public boolean onCloseClick() {
        return false;
    }
    /**
     * Must be set before onWebViewReady, which fails playback when no WebView is present.
     */
    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * 设置 VIEW 视图
     */
    public void setViews(
            TextView countDownTime,
            LinearLayout loadingLayout,
            LinearLayout progressBarContainer,    // 双进度条容器
            ProgressBar progressBarLeft,          // 左侧进度条
            ProgressBar progressBarRight          // 右侧进度条
    ) {
        this.countDownTime = countDownTime;
        this.loadingLayout = loadingLayout;
        this.progressBarContainer = progressBarContainer;
        this.progressBarLeft = progressBarLeft;
        this.progressBarRight = progressBarRight;
    }
    public void setMetricsAdChain(AdEventHandler chain, AdSessionCallback resourceMetrics) {
        this.chain = chain;
        this.resourceMetrics = resourceMetrics;
    }
    public void setListener(BXTemplateAd.RewardAdListener adListener) {
        this.adListener = adListener;
    }

    public void setInteractionListener(BXTemplateAd.InteractionAdListener interactionAdListener) {
        this.interactionAdListener = interactionAdListener;
    }
    public void setAdClickCallback(StopListener adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    /**
     * Returns null until reportOmSdk has created a session on a loaded page.
     */
    public OmidAdSession getOmSession() {
        return omSession;
    }

    /**
     * 检测WebView是否加载完毕，并初始化多 Offer 播放
     */
    @Override
    public void onWebViewReady() {
        // Starts the first offer. It resets the reporting state, applies ad settings to the
        // WebView, loads the first HTML, then starts the shared timing. A missing WebView or empty
        // first HTML goes to playError before anything loads.
        try {
            if (mWebView == null) {
                playError("WebView 为空");
                return;
            }
            // 重置上报状态
            isOmSdkReported = false;
            // Cleared so that a fresh start reports exposure for each offer again.
            if (offerReportedMap != null) {
                offerReportedMap.clear();
            }
            // 初始化 WebView
            if (mWebView != null) {
                // Stops any load still in progress before the new content and client are set.
                mWebView.stopLoading();
            }
            WebViewSettingsUtils.applyAdSettings(mWebView);
            // 显示加载进度条
            if (progressBarContainer != null) {
                UiUtils.showView(progressBarContainer);
            }
            // 获取第一个 Offer 的 HTML
            String html = "";
            if (webViewTextLists != null && !webViewTextLists.isEmpty()) {
                html = webViewTextLists.get(0);
            }
            // Null or empty content counts as missing, so the ad fails instead of showing a blank
            // page.
            if (TextUtils.isEmpty(html)) {
                playError("第一个 Offer 的 HTML 内容为空");
                return;
            }
            // 处理 MRAID 降级
            html = prepareMraidIfNeeded(html);
            AdLogger.logInfo(TAG + "开始加载WebView页面（多 Offer）");
            // 加载第一个 Offer
            pageFinishedReported = false;
            // prepareMraidIfNeeded has already installed this offer's WebViewClient, so the
            // page-finish and error callbacks for this load reach this handler.
            mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            // 记录第一个 Offer 开始时间
            firstOfferStartTime = System.currentTimeMillis();
            // 启动总体倒计时（两个 Offer 的总时长）
            createCountDown((int) (AppConstants.SHORT_INTERVAL_MS * 2));
            // 启动进度条更新
            startProgressUpdate();
            // 启动缓存等待倒计时
            cacheTimer = new CountDownTimer(AppConstants.LONG_INTERVAL_MS, 500) {
                // Fires only if no page has finished within LONG_INTERVAL_MS; state 10 means
                // nothing started playing, so playback fails.
                @Override
                public void onFinish() {
                    try {
                        if (playState == 10) {
                            playError("已达到缓存等待最大时长,还未开始播放,播放失败");
                        }
                    } catch (Throwable ignore) {
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Cancels itself once playback has started, checked at each 500 ms tick;
                        // onPageFinished normally cancels it earlier.
                        if (playState == 11 && cacheTimer != null) {
                            cacheTimer.cancel();
                            cacheTimer = null;
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(TAG + "缓存等待倒计时异常: ", t);
                    }
                }
            }.start();
        } catch (Throwable t) {
            // Any unexpected exception during setup ends the ad through the same single failure
            // path.
            playError("onWebViewReady()异常: " + t);
        }
    }

    /**
     * 播放失败
     */
    public  void playError(String msg) {
        // Reports one failure: it logs, sends AD_SHOW_FAILED to chain, calls onVideoError on both
        // listeners and finishes the activity. Each listener call has its own try, so a throwing
        // listener does not stop the rest.
        try {
            // 防止多次触发错误回调
            if (hasErrorOccurred) {
                return;
            }
            // Set before any callback runs, so a callback that re-enters playError returns at
            // once.
            hasErrorOccurred = true;
            AdLogger.logError(TAG + msg);
            if (chain != null) {
                InnerError err = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + msg);
                chain.onError(err);
            }
            // 通知监听器播放失败
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable t) {
                    AdLogger.logError(TAG + "onVideoError 回调异常: " + t);
                }
            }
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable t) {
                    AdLogger.logError(TAG + "interactionAdListener.onVideoError 回调异常: " + t);
                }
            }
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        } catch (Throwable t) {
            // If the main path throws, the listeners and the activity are still notified, with
            // each call guarded again.
            AdLogger.logError(TAG + "playError()出现异常: " + t + " ,msg: " + msg);
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable ignore) {
                    ErrorLogger.log(TAG + "异常情况下 onVideoError 回调异常: ", ignore);
                }
            }
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable ignore) {
                    ErrorLogger.log(TAG + "异常情况下 interactionAdListener.onVideoError 回调异常: ", ignore);
                }
            }
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        }
    }

    //显示回调与数据上报
    private void doShowCallBackAndReport() {
        // 只在第一个 Offer 时回调 onAdShow（避免第二个图片播放老是回调onAdShow）
        if (currentOfferIndex == 0) {
            // True only when setAdData seeded this responseId and nothing has been shown yet; once
            // destroy removes the key, no show callback fires.
            if (showMap != null && showMap.containsKey(responseId) && !showMap.get(responseId)) {
                showMap.put(responseId, true);
                //供应链日志上报
                if (adListener == null && interactionAdListener == null) {
                    if (chain != null) {
                        InnerError err = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + "所有 listener 为空，无法回调开发者");
                        chain.onError(err);
                    }
                } else {
                    if (chain != null) {
                        chain.onClick();
                    }
                    if (adListener != null) {
                        try {
                            adListener.onAdShow();
                            adListener.onAdVideoStart();
                        } catch (Throwable t) {
                            ErrorLogger.log(TAG + "onAdShow 回调异常: ", t);
                        }
                    }
                    if (interactionAdListener != null) {
                        try {
                            interactionAdListener.onAdShow();
                            interactionAdListener.onAdVideoStart();
                        } catch (Throwable t) {
                            ErrorLogger.log(TAG + "interactionAdListener.onAdShow 回调异常: ", t);
                        }
                    }
                    // 资源级展示成功日志
                    if (resourceMetrics != null) {
                        // The resource-level success is sent only when at least one listener was
                        // notified.
                        resourceMetrics.onSessionEnd();
                    }
                }
            }
        }
        
        // ===== 三方平台曝光事件上报（每个 Offer 只上报一次） =====
        if (adLists != null && adLists.size() > currentOfferIndex) {
            // 去重：检查当前 Offer 是否已经上报过曝光
            if (offerReportedMap != null && offerReportedMap.containsKey(currentOfferIndex) && offerReportedMap.get(currentOfferIndex)) {
                // Deduplicated per offer index, so repeated page finishes of the same offer do not
                // report exposure twice.
                AdLogger.logDebug(TAG + "当前Offer(" + currentOfferIndex + ")的曝光事件已上报，跳过重复上报");
            } else {
                // The bid at the current index supplies price and URLs; on the second offer's page
                // finish the index is 1, so the second bid's URLs are reported.
                AdData.BidResponse.SeatBid.Bid currentBid = adLists.get(currentOfferIndex);
                if (currentBid != null) {
                    // 获取当前 Offer 的价格
                    double currentPrice = currentBid.getPrice();
                    // 获取当前 Offer 的 burl 列表
                    List<String> burlList = AdClickUtils.getBurlList(currentBid);
                    // 上报到三方平台
                    if (!burlList.isEmpty()) {
                        String offerTag = currentOfferIndex == 0 ? "第一个Offer" : "第二个Offer";
                        String logPrefix = TAG + "三方-" + offerTag + "-";
                        for (int j = 0; j < burlList.size(); j++) {
                            // Each burl URL is reported on its own with the offer's price; the log
                            // prefix gets the URL's position appended.
                            TrackingReporter.reportExposure(currentPrice, burlList.get(j), logPrefix + j);
                        }
                    }
                    // 标记当前 Offer 已上报曝光
                    if (offerReportedMap != null) {
                        // Marked even when the bid has no burl URLs, so it is not checked again; a
                        // null bid leaves the index unmarked.
                        offerReportedMap.put(currentOfferIndex, true);
                    }
                }
            }
        }

        // ===== OM-SDK 上报 =====
        reportOmSdk();
    }

    // ===== 多 Offer 相关方法 =====
    /**
     * 启动进度条更新任务（每100ms更新一次）
     */
    private void startProgressUpdate() {
        // Drives both offers from one 100 ms loop. Each tick derives elapsed time from
        // firstOfferStartTime, updates the bars, switches offers at one SHORT_INTERVAL_MS and
        // finishes at two. Any earlier loop is removed first, so two loops never run at once.
        try {
            stopProgressUpdate();
            progressUpdateTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // States 12 and 13 end the loop without reposting.
                        if (playState == 12 || playState == 13) {
                            return;
                        }
                        long currentTime = System.currentTimeMillis();
                        // Elapsed is time since the first offer began loading, less paused time,
                        // not since its page finished. Example: with SHORT_INTERVAL_MS = 5000, elapsed
                        // 2500 gives 50 on the left bar, and elapsed 6500 puts the right bar at
                        // (6500 - 5000) * 100 / 5000 = 30.
                        long elapsed = currentTime - firstOfferStartTime;
                        // 根据当前 Offer 索引更新对应的进度条
                        if (currentOfferIndex == 0) {
                            // ===== 阶段1：第一个 Offer 播放中 =====
                            long firstOfferDuration = AppConstants.SHORT_INTERVAL_MS;
                            // Long arithmetic keeps elapsed * 100 from overflowing before the
                            // division; past the duration the percent goes above 100 and is capped
                            // below.
                            int progress = (int) ((elapsed * 100) / firstOfferDuration);
                            // 更新左侧进度条（从0%到100%）
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(Math.min(progress, 100));
                            }
                            // 右侧进度条保持为0%
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(0);
                            }
                            // 第一个 Offer 播放完成，切换到第二个
                            if (elapsed >= firstOfferDuration) {
                                // Called on every tick once elapsed passes the duration. It
                                // returns early once the index is 1; if the second HTML is
                                // missing, the index stays 0 and the next tick tries again.
                                switchToSecondOffer();
                            }
                        } else if (currentOfferIndex == 1) {
                            // ===== 阶段2：第二个 Offer 播放中 =====
                            // 左侧进度条保持100%（已完成的 Offer）
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(100);
                            }
                            // 计算第二个 Offer 的播放进度
                            long firstOfferDuration = AppConstants.SHORT_INTERVAL_MS;
                            long secondOfferDuration = AppConstants.SHORT_INTERVAL_MS;
                            // Shares its origin with the first offer. Example: elapsed 7500 with
                            // SHORT_INTERVAL_MS 5000 gives 2500, so the right bar shows 50.
                            long secondOfferElapsed = elapsed - firstOfferDuration; // 第二个 Offer 已播放的时长
                            int progress = (int) ((secondOfferElapsed * 100) / secondOfferDuration);
                            // 更新右侧进度条（从0%到100%）
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(Math.min(progress, 100));
                            }
                            // 第二个 Offer 播放完成，标记所有 Offer 完成
                            if (secondOfferElapsed >= secondOfferDuration) {
                                // Sets playState to 12, so the repost check below lets the loop
                                // end.
                                onAllOffersFinished();
                            }
                        }
                        // 继续更新进度条（每100ms更新一次）
                        if (handler != null && playState != 12 && playState != 13) {
                            // Reposts only while not finished and while the handler still exists;
                            // stopProgressUpdate removes the pending post by reference.
                            handler.postDelayed(this, 100);
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(TAG + "进度条更新异常: ", t);
                    }
                }
            };
            // The first tick runs on the next main-loop pass, not inline.
            handler.post(progressUpdateTask);
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "启动进度条更新异常: ", t);
        }
    }

    /**
     * 停止进度条更新
     */
    private void stopProgressUpdate() {
        try {
            if (handler != null && progressUpdateTask != null) {
                handler.removeCallbacks(progressUpdateTask);
                // The reference is cleared only when the handler still exists; the next
                // startProgressUpdate builds a new task anyway.
                progressUpdateTask = null;
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "停止进度条更新异常: ", t);
        }
    }

    /**
     * Counterpart of shiftStartPastPause; called only while playing, when the countdown is paused.
     */
    private void markProgressPaused() {
        if (pauseStartTime == 0) {
            pauseStartTime = System.currentTimeMillis();
        }
    }

    private void shiftStartPastPause() {
        if (pauseStartTime > 0) {
            // Example: start 1000, paused at 3000, resumed at 7000 moves the start to 5000, so
            // elapsed at 7000 is 2000, the same as when paused.
            firstOfferStartTime += System.currentTimeMillis() - pauseStartTime;
            pauseStartTime = 0;
        }
    }

    /**
     * 切换到第二个 Offer
     * （不重新启动计时器，计时器从第一个 Offer 加载时就已启动）
     */
    private void switchToSecondOffer() {
        // Loads the second offer in the same WebView without touching the countdown or the start
        // timestamp, so its progress follows from the shared origin.
        try {
            if (currentOfferIndex != 0) {
                return; // 已经播放第二个，避免重复切换
            }
            // 获取第二个 Offer 的 HTML
            if (webViewTextLists == null || webViewTextLists.size() < 2) {
                // Nothing changes here, so the first offer stays on screen with the left bar at
                // 100.
                AdLogger.logError(TAG + "第二个 Offer 的 HTML 内容不存在");
                return;
            }
            String html = webViewTextLists.get(1);
            if (TextUtils.isEmpty(html)) {
                AdLogger.logError(TAG + "第二个 Offer 的 HTML 内容为空");
                return;
            }

            AdLogger.logInfo(TAG + "切换到第二个 Offer");
            // 链路日志上报
            if (chain != null && adLists != null && adLists.size() > 1) {
                // The chain receives the second bid, so later chain logs match the offer shown.
                chain.onBidReceived(adLists.get(1));
            }
            // 更新 Offer 索引
            currentOfferIndex = 1;
            // 重置点击标记，允许第二个图片的点击事件正常上报
            if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                // Only the flag value is reset; the map stays the one registered in
                // ClickMapRegistry.
                clickMap.put(responseId, false);
            }
            // 左侧进度条保持100%（已完成的 Offer）
            if (progressBarLeft != null) {
                progressBarLeft.setProgress(100);
            }
            // ===== 注意：不重新启动计时器，计时器从第一个 Offer 加载时就已启动 =====
            // 加载第二个 Offer
            if (mWebView != null) {
                // Must run after currentOfferIndex becomes 1, because prepareMraidIfNeeded picks
                // the bid by that index for MRAID detection.
                html = prepareMraidIfNeeded(html);
                // Cleared so onPageFinished handles the second page: it calls startTimer again,
                // sets state 11 and reports exposure for index 1.
                pageFinishedReported = false;
                mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "切换到第二个 Offer 异常: ", t);
        }
    }

    /**
     * 所有 Offer 播放完成
     */
    private void onAllOffersFinished() {
        // Ends playback from the progress loop: state 12, right bar at 100, loop and countdown
        // stopped, label hidden, then the host and both listeners are told. The countdown's own
        // onFinish follows the same steps.
        try {
            AdLogger.logInfo(TAG + "所有 Offer 播放完成");
            playState = 12;
            //右侧进度条设置完成状态
            if (progressBarRight != null) {
                progressBarRight.setProgress(100);
            }
            stopProgressUpdate();
            stopCountDown();
            UiUtils.hideView(countDownTime);
            if (callbacks != null) {
                // The host learns that time is up before the listeners get onAdVideoEnd.
                callbacks.onTimeOver();
            }
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                }catch (Throwable e){
                    AdLogger.logError(TAG + "onAdVideoEnd 回调异常: " + e);
                }
            }
            
            // 通知新的互动广告监听器视频播放完成
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onAdVideoEnd();
                }catch (Throwable e){
                    AdLogger.logError(TAG + "interactionAdListener.onAdVideoEnd 回调异常: " + e);
                }
            }
        }catch (Throwable e){
            // If the main path throws, the listeners still get onAdVideoEnd, each guarded
            // separately.
            ErrorLogger.log(TAG + "所有 Offer 播放完成处理异常: ", e);
            // 异常情况下也要回调 onAdVideoEnd
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable ignoreError) {
                    ErrorLogger.log(TAG + "异常情况下 onAdVideoEnd 回调异常: ", ignoreError);
                }
            }
            
            // 同样通知新的互动广告监听器
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onAdVideoEnd();
                } catch (Throwable ignoreError) {
                    ErrorLogger.log(TAG + "异常情况下 interactionAdListener.onAdVideoEnd 回调异常: ", ignoreError);
                }
            }
        }
    }
    
    /**
     * 请求MRAID控制器（内部委托给 MraidController 处理）
     * @param htmlContent 原始 HTML 内容
     * @return 处理后的HTML内容（如果是MRAID则注入脚本，否则返回原HTML）
     */
    private String prepareMraidIfNeeded(String htmlContent) {
        // 每次加载前都先销毁旧的 MraidController
        detachMraidController();
        // The index is range-checked; with no matching bid, null is passed to isMraidAd.
        AdData.BidResponse.SeatBid.Bid currentBid = null;
        try {
            if (adLists != null && currentOfferIndex >= 0 && currentOfferIndex < adLists.size()) {
                currentBid = adLists.get(currentOfferIndex);
            }
        } catch (Throwable ignore) {
        }

        // A fresh client for every load; in the MRAID case it is handed to the controller as the
        // base client.
        MultiWebViewClient baseClient = new MultiWebViewClient();

        if (MraidUtils.isMraidAd(htmlContent, currentBid)) {
            try {
                attachMraidController(baseClient);
                // The script is injected only after the controller attach returns; if either
                // throws, the plain-HTML fallback below runs.
                return MraidScriptInjector.injectScript(context, htmlContent);
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "MRAID 初始化失败,降级为普通 HTML: ", t);
                // The fallback drops any half-built controller and installs the plain client, so
                // page finish still reaches this handler.
                detachMraidController();
                if (mWebView != null) {
                    mWebView.setWebViewClient(baseClient);
                }
                return htmlContent;
            }
        }
        if (mWebView != null) {
            mWebView.setWebViewClient(baseClient);
        }
        return htmlContent;
    }
    
    /**
     * 附加 MRAID 控制器
     */
    private void attachMraidController(WebViewClient baseClient) {
        // Created only when none exists and both the WebView and the context are set; since
        // prepareMraidIfNeeded has just destroyed the old one, each MRAID load gets a new
        // controller.
        if (mMraidController == null && mWebView != null && context != null) {
            mMraidController = new MraidController(context, this, PlacementType.INTERSTITIAL);
            // Whatever client attachWebView returns becomes the WebView's client, with baseClient
            // passed in.
            WebViewClient wrappedClient = mMraidController.attachWebView(mWebView, baseClient);
            mWebView.setWebViewClient(wrappedClient);
        }
    }
    
    /**
     * 销毁 MRAID 控制器
     */
    private void detachMraidController() {
        // Destroy errors are swallowed and the reference is cleared in any case.
        if (mMraidController != null) {
            try {
                mMraidController.destroy();
            } catch (Throwable ignore) {
            }
            mMraidController = null;
        }
    }

    /**
     * 请求关闭
     */
    @Override
    public void requestClose() {
        // An MRAID close request ends the activity through the host callback.
        if (callbacks != null) {
            callbacks.finishActivity();
        }
    }
    @Override
    public void requestOrientation(int orientation) {
        // Without an activity the request is ignored.
        if (activity == null) {
            return;
        }
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "setRequestedOrientation 失败: ", e);
        }
    }

    @Override
    public void createCountDown(int state) {
        try {
            // An older timer is stopped before it is replaced, so only one countdown runs.
            if (myTimer != null) {
                myTimer.stop();
            }
            // Created here but not started; startTimer on page finish starts it.
            myTimer = new CountDownTimerWrapper(state, this);
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "createCountDown()异常: ", t);
        }
    }
    /**
     * Used both at natural end and on destroy; clearing the field makes later pause, resume and
     * start calls no-ops.
     */
    @Override
    public void stopCountDown() {
        try {
            if (myTimer != null) {
                myTimer.stop();
                myTimer = null;
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "stopCountDown()异常: ", t);
        }
    }

    /**
     * Same as onActivityPause but without forwarding to the host callbacks.
     */
    public void pausePlay() {
        try {
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.pause();
                }
                markProgressPaused();
                // 暂停进度条更新
                stopProgressUpdate();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "pausePlay()异常: ", t);
        }
    }

    /**
     * Same as onActivityResume but without forwarding to the host callbacks.
     */
    public void resumePlay() {
        try {
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.resume();
                }
                shiftStartPastPause();
                // 恢复进度条更新
                startProgressUpdate();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "resumePlay()异常: ", t);
        }
    }

    /**
     * Returns the bid for the offer now shown. Example: with one bid and index 1, the first check
     * fails and bid 0 is returned; null only for a null or empty list.
     */
    public AdData.BidResponse.SeatBid.Bid getCurrentAd() {
        if (adLists != null && adLists.size() > currentOfferIndex) {
            return adLists.get(currentOfferIndex);
        }
        // 回退到第一个 Offer
        if (adLists != null && !adLists.isEmpty()) {
            return adLists.get(0);
        }
        return null;
    }
    /**
     * MRAID expand and resize are refused for this creative.
     */
    @Override
    public boolean canExpand() {
        return false;
    }
    @Override
    public boolean canResize() {
        return false;
    }
    @Override
    public ViewGroup getContainerView() {
        if (mWebView == null) {
            return null;
        }
        // The WebView's direct parent is the MRAID container; a WebView not yet attached has no
        // parent and gives null.
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            return (ViewGroup) parent;
        }
        return null;
    }
    @Override
    public void onWebViewClick() {
        // Reports the click to chain first, then calls the listeners at most once per offer.
        try {
            // 记录当前 Offer 索引
            AdLogger.logError(TAG + "触发点击,当前Offer索引 = " + currentOfferIndex + ", responseId = " + responseId);
            if (chain != null) {
                chain.onVisibilityChanged(true);
            }
            // The flag goes from false to true on the first click; switchToSecondOffer resets it.
            // A missing key, before setAdData or after destroy, skips the listener calls.
            if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                clickMap.put(responseId, true);
                if (adListener != null) {
                    try {
                        adListener.onAdClick();
                    } catch (Throwable t) {
                        AdLogger.logError(TAG + "onAdClick 回调异常: " + t);
                    }
                }
                
                // 通知新的互动广告监听器点击
                if (interactionAdListener != null) {
                    try {
                        interactionAdListener.onAdClick();
                    } catch (Throwable t) {
                        AdLogger.logError(TAG + "interactionAdListener.onAdClick 回调异常: " + t);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "WebView 点击事件异常: ", t);
        }
    }
    /**
     * Only drops the reference; destroy is not called again from here.
     */
    @Override
    public void onMraidControllerDestroy() {
        mMraidController = null;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // Shared page-finish path for both offers; it is called through MultiWebViewClient.
        try {
            // 防止 onPageFinished 被重复调用
            if (pageFinishedReported) {
                return;
            }
            // Set first, so a repeated or re-entrant call for the same load returns.
            pageFinishedReported = true;
            // The MRAID controller is told before the playback state changes.
            if (mMraidController != null) {
                try {
                    mMraidController.onPageFinished();
                } catch (Throwable e) {
                    AdLogger.logError(TAG + "MraidController.onPageFinished 异常: " + e);
                }
            }
            // 取消缓存等待倒计时
            if (cacheTimer != null) {
                // Page finish cancels the cache-wait timer directly, so no failure check can fire
                // after playback begins.
                cacheTimer.cancel();
                cacheTimer = null;
            }
            startTimer();

            // State 11 enables pause and resume and stops the cache-wait failure path.
            playState = 11;
            UiUtils.hideView(loadingLayout);
            // Show callbacks fire only for offer 0; exposure and OM SDK run on every page finish
            // but skip repeats themselves.
            doShowCallBackAndReport();
        } catch (Throwable t) {
            AdLogger.logError(TAG + "onPageFinished()异常: " + t);
            playError("onPageFinished 异常: " + t);
        }
    }
    private void startTimer() {
        try {
            if (myTimer != null) {
                myTimer.start();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "startTimer()异常: ", t);
        }
    }
    /**
     * 初始化 OMIDSdk
     */
    private void reportOmSdk() {
        // Creates the OM SDK session on the first page finish where a WebView exists.
        if (!isOmSdkReported && omSession == null && mWebView != null) {
            try {
                AdData.BidResponse.SeatBid.Bid bid = null;
                if (adLists != null && !adLists.isEmpty()) {
                    // Always the first bid, even when the session is created on the second offer's
                    // page.
                    bid = adLists.get(0);
                }
                // 使用公共方法创建 OM-SDK session
                omSession = OMSDKManager.createSessionForBid(context, mWebView, bid, TAG);
                // If creation returns null, the flag stays false and the next page finish retries;
                // at index 1 that retry reports loaded but no impression.
                if (omSession != null) {
                    // 标记已上报
                    isOmSdkReported = true;
                    // 添加倒计时按钮的朋友阻挡物
                    if (countDownTime != null) {
                        //CLOSE_AD 跳过按钮
                        omSession.addFriendlyObstruction(countDownTime, FriendlyObstructionPurpose.CLOSE_AD, "RewardSkipButton");
                    }
                    // 上报广告加载完成
                    omSession.reportLoaded();
                    // 上报曝光事件
                    if (currentOfferIndex == 0) {  // 第一个图片展示的时候
                        omSession.reportImpression();
                    }
                }
            } catch (Exception e) {
                AdLogger.logDebug(TAG + "reportOmSdk 异常 " + e.getMessage());
            }
        } else if (isOmSdkReported) {
            AdLogger.logDebug(TAG + "OM-SDK 已上报，跳过重复上报");
        }
    }
    /**
     * 倒计时包装类（使用 WeakReference 避免内存泄漏）
     */
    public static class CountDownTimerWrapper extends CountDownTimer2 {
        /**
         * Weak reference, so a running countdown does not keep this handler alive; both callbacks
         * return once it is gone.
         */
        private final WeakReference<MultiImgCreativeHandler> handlerRef;
        /**
         * state goes to CountDownTimer2 unchanged; createCountDown passes twice SHORT_INTERVAL_MS.
         */
        public CountDownTimerWrapper(int state, MultiImgCreativeHandler handler) {
            super(state);
            this.handlerRef = new WeakReference<>(handler);
        }
        @Override
        public void onFinish() {
            MultiImgCreativeHandler h = handlerRef.get();
            if (h == null) return;
            try {
                AdLogger.logInfo(TAG + "多 Offer 图片播放完成");
                // The countdown end finishes playback on its own, apart from the progress loop;
                // both paths set state 12 and stop the timer and the loop.
                h.playState = 12;
                UiUtils.hideView(h.countDownTime);
                if (h.callbacks != null) {
                    h.callbacks.onTimeOver();
                }
                h.stopCountDown();
                h.stopProgressUpdate();
                
                // 通知旧的广告监听器视频播放完成
                if (h.adListener != null) {
                    try {
                        h.adListener.onAdVideoEnd();
                    } catch (Throwable t) {
                        AdLogger.logError(TAG + "CountDownTimer onAdVideoEnd 回调异常: " + t);
                    }
                }
                
                // 通知新的互动广告监听器视频播放完成
                if (h.interactionAdListener != null) {
                    try {
                        h.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable t) {
                        AdLogger.logError(TAG + "CountDownTimer interactionAdListener.onAdVideoEnd 回调异常: " + t);
                    }
                }
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "多 Offer 图片播放完成处理异常: ", t);
                // 异常情况下也要回调 onAdVideoEnd
                if (h.adListener != null) {
                    try {
                        h.adListener.onAdVideoEnd();
                    } catch (Throwable ignoreError) {
                        ErrorLogger.log(TAG + "异常情况下 onAdVideoEnd 回调异常: ", ignoreError);
                    }
                }
                
                // 同样通知新的互动广告监听器
                if (h.interactionAdListener != null) {
                    try {
                        h.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable ignoreError) {
                        ErrorLogger.log(TAG + "异常情况下 interactionAdListener.onAdVideoEnd 回调异常: ", ignoreError);
                    }
                }
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
            MultiImgCreativeHandler h = handlerRef.get();
            if (h == null) return;
            try {
                if (h.countDownTime != null) {
                    // Integer division rounds down: 9999 ms shows "9s" and 999 ms shows "0s".
                    h.countDownTime.setText((millisUntilFinished / 1000) + "s");
                }
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "倒计时设置文本异常: ", t);
            }
        }
    }

    /**
     * MultiImgHandler 内部的安全 WebViewClient。
     * 继承 BaseSafeWebViewClient 获取异常保护能力，
     * 同时扩展 onPageFinished 和 onReceivedError 的业务逻辑。
     */
    public class MultiWebViewClient extends BaseSafeWebViewClient {

        /**
         * Private, so only prepareMraidIfNeeded creates one; as an inner class it reaches the
         * handler's state directly.
         */
        private MultiWebViewClient() {
        }

        @Override
        public void onPageFinishedSafe(WebView view, String url) {
            try {
                // Delegates so that deduplication and state changes happen in one place for both
                // offers.
                MultiImgCreativeHandler.this.onPageFinished(view, url);
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "onPageFinished()异常: ", t);
            }
        }

        @Override
        public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                // The base class handling runs before the checks below.
                super.onReceivedErrorSafe(view, request, error);
                if (error != null) {
                    int code = error.getErrorCode();
                    String msg = "" + error.getDescription();

                    // 白名单：ERR_BLOCKED_BY_ORB 不处理，让 onPageFinished 正常执行
                    if (code == -1 && !TextUtils.isEmpty(msg) && msg.contains("ERR_BLOCKED_BY_ORB")) {
                        // Code -1 errors whose description mentions ERR_BLOCKED_BY_ORB are
                        // ignored, so they are not reported as page failures.
                        return;
                    }

                    // Only main-frame errors are logged and sent to resourceMetrics; playback is
                    // not failed here, and the cache-wait timer still applies if no page finish
                    // arrives.
                    if (request != null && request.isForMainFrame()) {
                        AdLogger.logError(TAG + "主页面加载失败: " + code + " ,msg: " + (!TextUtils.isEmpty(msg) ? msg : ""));
                        if (resourceMetrics != null) {
                            // The WebView error code is kept, and a default text is used when the
                            // description is empty.
                            InnerError err = InnerError.fromCodeWithMessage(code, TextUtils.isEmpty(msg) ? "主页面加载失败" : msg);
                            resourceMetrics.onSessionError(err);
                        }
                    }
                }
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "onReceivedError()异常: ", t);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
            try {
                AdLogger.logInfo(TAG + "页面重定向 : " + url);
                // blockJump comes from the bid of the offer now shown, through getCurrentAd.
                int blockJump = AdClickUtils.getBlockJump(getCurrentAd());
                AdClickUtils.dispatchAdClick(activity, url, adClickCallback, chain, blockJump, responseId);
                // Returning true keeps the WebView on the ad page; the URL goes to dispatchAdClick
                // instead.
                return true;
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "shouldOverrideUrlLoading()异常: ", t);
                // On an exception, false lets the WebView load the URL itself.
                return false;
            }
        }
    }
}

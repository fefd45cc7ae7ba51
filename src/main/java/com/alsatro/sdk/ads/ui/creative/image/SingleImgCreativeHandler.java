/*
 * Runs one HTML or image ad creative in a WebView inside an Activity, and also serves as the MRAID
 * host for that WebView. The host supplies views, the WebView, listeners and ad data through the
 * setters, then calls onWebViewReady. That call loads the HTML (injecting the MRAID script when
 * the creative is detected as MRAID), builds the countdown and starts a wait timer that fails the
 * ad if the page never finishes. The first onPageFinished starts the countdown, moves playState
 * from 10 to 11, and fires show callbacks and impression tracking once per responseId; the
 * countdown's end moves playState to 12. URL loads go through SingleWebViewClient to AdClickUtils,
 * failures go through the one-shot playError, and onActivityDestroy releases timers, the MRAID
 * controller and the responseId entries.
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
import android.widget.TextView;

import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.CountDownTimer2;
import com.alsatro.sdk.device.UiUtils;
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
import com.alsatro.sdk.webview.BaseSafeWebViewClient;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SingleImgCreativeHandler implements ImgCreativeHandler , MraidHost {

    private static final String TAG = "SingleImgHandler->";

    // 播放异常标记状态
    private volatile boolean hasErrorOccurred = false;

    /**
     * activity is the target of orientation requests and click dispatch; context is used to build
     * the MRAID controller, inject the MRAID script and create the OM session.
     */
    private Activity activity;
    private Context context;

    /**
     * Raw HTML from setAdData. onWebViewReady rejects it when empty and reloads it unchanged if
     * MRAID setup fails.
     */
    private String webViewText;

    /**
     * Passed with every burl URL to TrackingReporter.reportExposure when the ad is first shown.
     */
    private double price;
    // 宿主回调：结束页面、暂停/恢复播放、倒计时结束
    ImgCreativeHandlerCallback callbacks;

    // 播放状态:10-开始;11-页面加载完成并开始倒计时;12-结束
    int playState = 10;

    /**
     * Shows the remaining seconds, is hidden when the countdown ends, toggled by
     * setCustomCloseEnabled and registered with the OM session as a close-button obstruction.
     */
    TextView countDownTime;
    // 广告事件回调监听
    BXTemplateAd.RewardAdListener adListener;

    // 交互广告回调监听
    BXTemplateAd.InteractionAdListener interactionAdListener;

    private StopListener adClickCallback;

    private LinearLayout loadingLayout;

    /**
     * Built by createCountDown, started only in onPageFinished, and set to null by stopCountDown.
     */
    private CountDownTimer2 myTimer;

    private AdData.BidResponse.SeatBid.Bid ad;
    private WebView mWebView;

    /**
     * Each map holds a single flag under this handler's responseId, so show and click callbacks
     * fire at most once. ConcurrentHashMap rejects null keys, so setAdData needs a non-null
     * responseId.
     */
    public Map<String,Boolean> showMap = new ConcurrentHashMap<>();
    public Map<String,Boolean> clickMap = new ConcurrentHashMap<>();
    /**
     * Non-null only for an MRAID creative after a successful attach; cleared by
     * detachMraidController, onActivityDestroy or the controller's own onMraidControllerDestroy
     * call.
     */
    private MraidController mMraidController;

    /**
     * Main-looper handler; in this class it is only cleared of callbacks and set to null in
     * onActivityDestroy.
     */
    private Handler handler;
    /**
     * Wait timer started in onWebViewReady; it ends when the page finishes, the activity is
     * destroyed, or it fails the ad after LONG_INTERVAL_MS.
     */
    private CountDownTimer cacheTimer;

    /**
     * Created on first show by reportOmSdk; stays null before then or when OMSDKManager returns
     * none.
     */
    private OmidAdSession omSession;
    private AdEventHandler adChainMetrics;
    private AdSessionCallback resourceMetrics;

    // 页面加载完成只处理一次
    private volatile boolean pageFinishedReported = false;

    private String responseId;

    /**
     * Only stores references and builds the main-looper handler; views, WebView and ad data must
     * be set before onWebViewReady.
     */
    public SingleImgCreativeHandler(Context context, Activity activity, ImgCreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        this.handler = new SafeHandler(Looper.getMainLooper());
    }

    /**
     * 按 interstitial 类型创建 MraidController 并接管 mWebView 的 WebViewClient。
     * 仅当 webText 被识别为 MRAID 创意时由 {@code onWebViewReady} 调用；已存在实例时不重复创建。
     */
    private void attachMraidController(android.webkit.WebViewClient webViewClient) {
        // Returns early when a controller already exists, so the WebView is never wrapped by two
        // controllers.
        if (mMraidController != null || mWebView == null || context == null) {
            return;
        }
        mMraidController = new MraidController(context, this, PlacementType.INTERSTITIAL);
        // The client returned by attachWebView, not singleWebViewClient itself, is what gets
        // installed on the WebView.
        WebViewClient wrapped = mMraidController.attachWebView(mWebView, webViewClient);
        mWebView.setWebViewClient(wrapped);
    }

    private void detachMraidController() {
        if (mMraidController != null) {
            // Destroy failures are swallowed and the reference is still cleared, so the handler
            // never holds a half-destroyed controller.
            try {
                mMraidController.destroy();
            } catch (Throwable ignored) {
            }
            mMraidController = null;
        }
    }

    @Override
    public ViewGroup getContainerView() {
        if (mWebView == null) return null;
        // The MRAID container is the WebView's direct parent; a missing or non-ViewGroup parent
        // yields null.
        ViewParent parent = mWebView.getParent();
        return (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
    }

    public AdData.BidResponse.SeatBid.Bid getCurrentAd() {
        return ad;
    }

    public OmidAdSession getOmSession() {
        return omSession;
    }

    @Override
    public void setCustomCloseEnabled(boolean enabled) {
        // 启用自定义关闭时隐藏倒计时，否则显示
        if (countDownTime != null) {
            countDownTime.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void requestClose() {
        if (callbacks != null) {
            callbacks.finishActivity();
        }
    }

    @Override
    public boolean canResize() {
        // The interstitial host refuses both MRAID resize and expand requests.
        return false;
    }

    @Override
    public boolean canExpand() {
        return false;
    }

    @Override
    public boolean onCloseClick() {
        // 不消费关闭点击事件
        return false;
    }

    @Override
    public void onMraidControllerDestroy() {
        // The controller reports its own teardown here so later destroy paths skip calling destroy
        // on it again.
        mMraidController = null;
    }

    @Override
    public void requestOrientation(int orientation) {
        if (activity == null) return;
        try {
            // A failed orientation change is logged and does not interrupt the ad.
            activity.setRequestedOrientation(orientation);
        } catch (Throwable e) {
            ErrorLogger.log("SingleImgHandler->setRequestedOrientation 失败: ", e);
        }
    }

    /**
     * 设置视图组件
     */
    public void setViews(TextView countdownTimeView, LinearLayout loadingLayout) {
        this.countDownTime = countdownTimeView;
        this.loadingLayout = loadingLayout;
    }

    /**
     * 设置WebView
     */
    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void setListener(BXTemplateAd.RewardAdListener listener) {
        this.adListener = listener;
    }

    public void setInteractionListener(BXTemplateAd.InteractionAdListener interactionAdListener) {
        this.interactionAdListener = interactionAdListener;
    }

    /**
     * 设置广告数据
     */
    public void setAdData(String text, AdData.BidResponse.SeatBid.Bid ad, String responseId,double price) {
        // Must run before onWebViewReady: it supplies the HTML plus the bid used for MRAID
        // detection, burl reporting, OM and click blocking.
        this.webViewText = text;
        this.ad = ad;
        this.responseId = responseId;
        this.price = price;

        // Seeding both flags as false makes containsKey succeed later; without these entries
        // neither the show nor the click callbacks would fire.
        showMap.put(responseId, false);
        clickMap.put(responseId, false);
        // The same clickMap instance is registered globally under responseId and removed again in
        // onActivityDestroy.
        ClickMapRegistry.register(responseId,clickMap);
    }

    /**
     * 设置广告点击回调
     */
    public void setAdClickCallback(StopListener callback) {
        this.adClickCallback = callback;
    }

    /**
     * 设置广告指标链监听器
     *
     * @param adChainReporter 广告指标链监听器
     * @param resourceHost    资源指标主机
     */
    public void setMetricsAdChain(AdEventHandler adChainReporter, AdSessionCallback resourceHost) {
        this.adChainMetrics = adChainReporter;
        this.resourceMetrics = resourceHost;
    }

    // ——————————————  WebView 处理  ——————————————

    /**
     * WebView渲染完成
     */
    @Override
    public void onWebViewReady() {
        try {
            // A missing WebView goes straight to playError, which also finishes the Activity.
            if (mWebView == null) {
                playError("WebView 为空");
                return;
            }

            // 应用WebView设置
            WebViewSettingsUtils.applyAdSettings(mWebView);

            // Checked after settings are applied; empty HTML fails the ad before any client is
            // installed or timer started.
            if (TextUtils.isEmpty(webViewText)) {
                playError("HTML 内容为空");
                return;
            }

            // 设置WebViewClient
            SingleWebViewClient singleWebViewClient = new SingleWebViewClient();

            // 加载HTML内容：检测 MRAID 创意并按需注入；非 MRAID 创意仅挂载 SingleWebViewClient
            String html = webViewText;
            // Detection uses both the HTML text and the bid; only a positive result installs the
            // controller and injects the script.
            boolean isMraidAd = MraidUtils.isMraidAd(html, ad);
            if (isMraidAd) {
                // Attach and injection share one try block: if either throws, the controller is
                // removed, the original HTML is restored and the plain client is installed, so the
                // ad still loads as ordinary HTML.
                try {
                    attachMraidController(singleWebViewClient);
                    html = MraidScriptInjector.injectScript(context, html);
                } catch (Throwable t) {
                    AdLogger.logError( TAG + "MRAID 初始化失败,降级按普通 HTML 处理: " + t);
                    detachMraidController();
                    html = webViewText;
                    mWebView.setWebViewClient(singleWebViewClient);
                }
            } else {
                mWebView.setWebViewClient(singleWebViewClient);
            }
            AdLogger.logInfo( TAG + "开始加载WebView页面（单 Offer）" + (isMraidAd ? " (MRAID)" : ""));
            // Reset just before loading so the first onPageFinished of this load is handled even
            // if an earlier one was recorded.
            pageFinishedReported = false;
            mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

            // Only builds the countdown from SHORT_INTERVAL_MS; it is not started until the page
            // finishes, so load time is not counted.
            createCountDown((int) AppConstants.SHORT_INTERVAL_MS);

            // Ticks every 500 ms for up to LONG_INTERVAL_MS. If onPageFinished never arrives,
            // playState stays 10 and onFinish calls playError; once playState is 11, the next tick
            // cancels the timer.
            cacheTimer = new CountDownTimer(AppConstants.LONG_INTERVAL_MS,500){

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        if(playState == 11 && cacheTimer != null){
                            cacheTimer.cancel();
                            cacheTimer = null;
                        }
                    }catch (Throwable e){
                        ErrorLogger.log( TAG + "缓存等待倒计时异常: ", e);
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // States 11 and 12 mean the page already finished, so the timer's end is
                        // ignored there.
                        if(playState == 10){
                            playError("已达到缓存等待最大时长,还未开始播放,播放失败");
                        }
                    }catch (Throwable e){}
                }
            }.start();

        } catch (Throwable e) {
            // Any unexpected failure while preparing the load ends the ad through the one-shot
            // playError.
            playError("onWebViewReady()异常: " + e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            // 防止页面加载完成被重复处理
            if (pageFinishedReported) {
                return;
            }
            pageFinishedReported = true;
            if (mMraidController != null) {
                try {
                    mMraidController.onPageFinished();
                } catch (Throwable t) {
                    AdLogger.logError( TAG + "MraidController.onPageFinished 异常: " + t);
                }
            }
            // Marks the end of the resource-loading session for metrics before playback begins.
            if (resourceMetrics != null) {
                resourceMetrics.onSessionEnd();
            }
            // Cancelled before playState changes so the wait timer cannot fail an ad whose page
            // has already loaded.
            if(cacheTimer != null){
                cacheTimer.cancel();
                cacheTimer = null;
            }
            // The countdown starts first, then state 11 enables pause/resume, the loading view is
            // hidden, and only then show callbacks and tracking run.
            startTimer();
            playState = 11;
            UiUtils.hideView(loadingLayout);
            doShowCallBackAndReport();
        } catch (Throwable e) {
            AdLogger.logError( TAG + "onPageFinished()异常: " + e);
            playError("onPageFinished 异常: " + e);
        }
    }

    private void doShowCallBackAndReport(){
        // Unboxing is safe because setAdData seeded the key with a non-null Boolean; once the flag
        // is true, later calls do nothing.
        if(showMap != null && showMap.containsKey(responseId) && !showMap.get(responseId)){
            showMap.put(responseId, true);
            // With no listener, an AD_SHOW_FAILED error is reported and burl and OM reporting are
            // skipped; the flag stays true, so this is not retried.
            if(adListener == null && interactionAdListener == null){
                if (adChainMetrics != null) {
                    InnerError param = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + "所有 listener 为空，无法回调开发者");
                    adChainMetrics.onError(param);
                }
                return;
            }
            if (adChainMetrics != null) {
                adChainMetrics.onClick();
            }
            // 通知广告开始播放
            if (adListener != null) {
                try {
                    adListener.onAdShow();
                    adListener.onAdVideoStart();
                } catch (Throwable throwable) {
                    ErrorLogger.log( TAG + "onAdShow 回调异常: ", throwable);
                }
            }
            // 通知广告开始播放
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onAdShow();
                    interactionAdListener.onAdVideoStart();
                } catch (Throwable throwable) {
                    ErrorLogger.log( TAG + "interactionAdListener.onAdShow 回调异常: ", throwable);
                }
            }
            //上报三方
            if (ad != null) {
                // Each burl URL is reported with the bid price and an indexed tag, for example the
                // second URL is tagged with TAG plus "三方-1".
                List<String> three_list = AdClickUtils.getBurlList(ad);
                if (!three_list.isEmpty()) {
                    for (int index=0; index< three_list.size(); index++) {
                        String url = three_list.get(index);
                        TrackingReporter.reportExposure(price,url, TAG+"三方-"+index);
                    }
                }
            }
            // 上报omSdk
            reportOmSdk();
        }
    }

    private void reportOmSdk(){
        if(mWebView == null) return;
        try {
            // The session is created only at first show; when it returns null, no loaded or
            // impression event is sent.
            omSession = OMSDKManager.createSessionForBid(context, mWebView, ad, TAG);
            if (omSession != null) {
                if(countDownTime != null){
                    // Registering the countdown view keeps it from counting against the ad's
                    // viewability.
                    omSession.addFriendlyObstruction(countDownTime, FriendlyObstructionPurpose.CLOSE_AD, "RewardSkipButton");
                }
                // Loaded is reported before impression, the order OM sessions expect.
                omSession.reportLoaded();
                omSession.reportImpression();
            }
        }catch (Exception e){
            AdLogger.logError( TAG + " reportOmSdk 异常 " + e.getMessage());
        }
    }

    private void startTimer(){
        try {
            if(myTimer != null){
                // Does nothing when createCountDown failed and left myTimer null.
                myTimer.start();
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "startTimer()异常: ", e);
        }

    }

    // ——————————————  设置 Activity/Fragment 生命周期：相应方法  ——————————————

    public static class CountDownTimerWrapper extends CountDownTimer2{

        /**
         * A weak reference lets the handler be collected while the timer is still pending; each
         * callback then returns without doing anything.
         */
        private final WeakReference<SingleImgCreativeHandler> handlerRef;

        public CountDownTimerWrapper(int resId, SingleImgCreativeHandler handler) {
            super(resId);
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SingleImgCreativeHandler handler = handlerRef.get();
            if (handler == null) return;
            try {
                if(handler.countDownTime != null) {
                    // millisUntilFinished is truncated to whole seconds, e.g. 4999 shows "4s".
                    handler.countDownTime.setText((millisUntilFinished / 1000) + "s");
                    UiUtils.showView(handler.countDownTime);
                }
            }catch (Throwable e){
                ErrorLogger.log( TAG + "倒计时设置文本异常: ", e);
            }
        }

        @Override
        public void onFinish() {
            SingleImgCreativeHandler handler = handlerRef.get();
            if (handler == null) return;
            try {
                AdLogger.logInfo( TAG + "图片播放完成");
                // 标记播放结束
                handler.playState = 12;
                UiUtils.hideView(handler.countDownTime);
                if (handler.callbacks != null) {
                    handler.callbacks.onTimeOver();
                }
                // 立即停止倒计时
                handler.stopCountDown();

                // 通知广告播放结束
                if (handler.adListener != null) {
                    try {
                        handler.adListener.onAdVideoEnd();
                    } catch (Throwable throwable) {
                        AdLogger.logError( TAG + "CountDownTimer onAdVideoEnd 回调异常: " + throwable);
                    }
                }
                if (handler.interactionAdListener != null) {
                    try {
                        handler.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable throwable) {
                        AdLogger.logError( TAG + "CountDownTimer interactionAdListener.onAdVideoEnd 回调异常: " + throwable);
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.log( TAG + "图片播放完成处理异常: ", e);
                if (handler.adListener != null) {
                    try {
                        handler.adListener.onAdVideoEnd();
                    } catch (Throwable throwable) {
                        ErrorLogger.log( TAG + "异常情况下 onAdVideoEnd 回调异常: ", throwable);
                    }
                }
                if (handler.interactionAdListener != null) {
                    try {
                        handler.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable throwable) {
                        ErrorLogger.log( TAG + "异常情况下 interactionAdListener.onAdVideoEnd 回调异常: ", throwable);
                    }
                }
            }
        }
    }

    @Override
    public void createCountDown(int countDownTimeSeconds) {
        try {
            // Stops any earlier countdown before replacing it, so two timers never drive the same
            // view.
            if(myTimer != null){
                myTimer.stop();
            }
            // Only constructed here; startTimer in onPageFinished starts it.
            myTimer = new CountDownTimerWrapper(
                    countDownTimeSeconds,
                    this
            );
        }catch (Throwable e){
            ErrorLogger.log( TAG + "createCountDown()异常: ", e);
        }
    }

    /**
     * 停止倒计时 - 直接释放，不重置UI
     */
    @Override
    public void stopCountDown() {
        try {
            // Setting the field to null makes startTimer, pausePlay and resumePlay no-ops
            // afterwards.
            if (myTimer != null) {
                myTimer.stop();
                myTimer = null;
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "stopCountDown()异常: ", e);
        }
    }

    public void pausePlay() {
        try {
            // Acts only in state 11: before that the countdown has not started, and after state 12
            // it has been released.
            if (playState == 11 && myTimer != null) {
                myTimer.pause();
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "pausePlay()异常: ", e);
        }
    }

    public void resumePlay() {
        try {
            if (playState == 11 && myTimer != null) {
                myTimer.resume();
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "resumePlay()异常: ", e);
        }
    }

    @Override
    public void onActivityPause() {
        try {
            // 暂停倒计时
            if (playState == 11 && myTimer != null) {
                myTimer.pause();
            }
            // The host is told to pause whatever the play state, unlike the countdown, which
            // pauses only in state 11.
            if(callbacks != null){
                callbacks.pausePlay();
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "onActivityPause()异常: " , e );
        }
    }

    @Override
    public void onActivityResume() {
        try {
            // 恢复倒计时
            if (playState == 11 && myTimer != null) {
                myTimer.resume();
            }
            if(callbacks != null){
                callbacks.resumePlay();
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "onActivityResume()异常: " , e );
        }
    }

    @Override
    public void onActivityDestroy() {
        try {
            // 销毁 MraidController
            if (mMraidController != null) {
                try {
                    mMraidController.destroy();
                } catch (Throwable t) {
                    AdLogger.logError( TAG + "MraidController.destroy 异常: " + t);
                }
                mMraidController = null;
            }
            // 停止所有计时器
            stopCountDown();
            // The wait timer must be cancelled too, or its onFinish could still call playError
            // after destroy.
            if(cacheTimer != null){
                this.cacheTimer.cancel();
                this.cacheTimer = null;
            }

            // 清理所有Handler回调
            if (handler != null) {
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // 清理映射资源,防止内存泄露
            if(!android.text.TextUtils.isEmpty(responseId)) {
                if(clickMap != null) clickMap.remove(responseId);
                if(showMap != null) showMap.remove(responseId);
                ClickMapRegistry.unregister(responseId);
                responseId = "";
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "onActivityDestroy()异常: ", e);
        }
    }

    // ——————————————  WebView 的回调：相应方法  ——————————————

    @Override
    public void onWebViewClick() {
        try {
            AdLogger.logError( TAG + "触发点击,判断是否需要回调,responseId = " + responseId);
            if(adChainMetrics != null){
                adChainMetrics.onVisibilityChanged(true);
            }
            // Click callbacks fire at most once per responseId; after destroy removes the key,
            // clicks produce no callback.
            if(clickMap != null){
                if(clickMap.containsKey(responseId)){
                    if(!clickMap.get(responseId)){
                        clickMap.put(responseId, true);
                        if (adListener != null) {
                            try {
                                adListener.onAdClick();
                            } catch (Throwable throwable) {
                                AdLogger.logError( TAG + "onAdClick 回调异常: " + throwable);
                            }
                        }
                        if (interactionAdListener != null) {
                            try {
                                interactionAdListener.onAdClick();
                            } catch (Throwable throwable) {
                                AdLogger.logError( TAG + "interactionAdListener.onAdClick 回调异常: " + throwable);
                            }
                        }
                    }
                }
            }
        }catch (Throwable e){
            ErrorLogger.log( TAG + "WebView 点击事件异常: ", e);
        }
    }

    public class SingleWebViewClient extends BaseSafeWebViewClient {
        private SingleWebViewClient() {
        }

        @Override
        public void onPageFinishedSafe(WebView view, String url) {
            try {
                // Forwards to the outer handler, whose own flag keeps repeated finish events from
                // being processed twice.
                SingleImgCreativeHandler.this.onPageFinished(view, url);
            } catch (Throwable e) {
                ErrorLogger.log( TAG + "onPageFinished()异常: ", e);
            }
        }

        @Override
        public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                // 调用基类方法
                super.onReceivedErrorSafe(view, request, error);
                // 记录主页面加载错误
                if (error != null) {
                    int errorCode = error.getErrorCode();
                    String desc = error.getDescription() + "";
                    // 跳过 ORB 拦截错误的上报
                    if (errorCode == -1 && !TextUtils.isEmpty(desc) && desc.contains("ERR_BLOCKED_BY_ORB")) {
                        return;
                    }
                    // Only main-frame failures are logged and reported to resourceMetrics; none of
                    // these paths calls playError, so a load that never finishes is left to the
                    // wait timer.
                    if (request != null && request.isForMainFrame()) {
                        AdLogger.logError( TAG + "主页面加载失败: " + errorCode + " ,msg: " + (TextUtils.isEmpty(desc) ? "" : desc));
                        if (resourceMetrics != null) {
                            InnerError param = InnerError.fromCodeWithMessage(errorCode, TextUtils.isEmpty(desc) ? "主页面加载失败" : desc);
                            resourceMetrics.onSessionError(param);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log( TAG + "onReceivedError()异常: ", e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
            try {
                AdLogger.logInfo( TAG + "页面重定向 : " + url);

                // The bid's block-jump value is passed with the URL so the dispatcher decides
                // whether and how to open it.
                int blockJump = AdClickUtils.getBlockJump(ad);

                AdClickUtils.dispatchAdClick(activity,url,adClickCallback,adChainMetrics,blockJump,responseId);

                // Returning true means the WebView never navigates on its own; if dispatch throws,
                // false lets the WebView load the URL itself.
                return true;
            } catch (Throwable e) {
                ErrorLogger.log( TAG + "shouldOverrideUrlLoading()异常: ", e);
            }
            return false;
        }
    }

    // ——————————————  异常处理  ——————————————

    public void playError(String msg) {
        try {
            // Only the first error is handled; later calls return at once, so listeners and the
            // host hear about a failure once.
            if (hasErrorOccurred) {
                return;
            }
            hasErrorOccurred = true;
            AdLogger.logError( TAG + msg);
            if(adChainMetrics != null){
                InnerError param = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, TAG + msg);
                adChainMetrics.onError(param);
            }
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable throwable) {
                    AdLogger.logError( TAG + "onVideoError 回调异常: " + throwable);
                }
            }

            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable throwable) {
                    AdLogger.logError( TAG + "interactionAdListener.onVideoError 回调异常: " + throwable);
                }
            }
            // The Activity is finished only after metrics and both listeners have been notified.
            if(callbacks != null){
                callbacks.finishActivity();
            }
        }catch (Throwable e){
            // If the normal path throws partway, the listeners and the host are notified again
            // here so the failure still ends the ad.
            AdLogger.logError( TAG + "playError()出现异常: " + e + " ,msg: " + msg);
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable throwable) {
                    ErrorLogger.log( TAG + "异常情况下 onVideoError 回调异常: ", throwable);
                }
            }

            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable throwable) {
                    ErrorLogger.log( TAG + "异常情况下 interactionAdListener.onVideoError 回调异常: ", throwable);
                }
            }
            if(callbacks != null){
                callbacks.finishActivity();
            }
        }
    }

}

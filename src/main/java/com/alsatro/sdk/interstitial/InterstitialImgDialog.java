/*
 * Full-screen dialog that shows one or more image or HTML creatives in a WebView and hands
 * countdown, clicks and closing to a creative handler. onCreate runs initView, initData and
 * initEvent in that order: views are inflated first, initData builds the ERID popup and a single
 * or multi handler around those views, and initEvent wires the close button, WebView touches and
 * logo taps to the active handler. A one-shot layout listener reports the show to the event chain.
 * showError reports failure and closes, and dismiss tears down the handler, OMSDK session, popup
 * and WebView.
 */
package com.alsatro.sdk.interstitial;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.image.ImgCreativeHandlerCallback;
import com.alsatro.sdk.ads.ui.creative.image.MultiImgCreativeHandler;
import com.alsatro.sdk.ads.ui.creative.image.SingleImgCreativeHandler;
import com.alsatro.sdk.common.base.BaseDialog;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.EridDisclaimerPopup;
import com.alsatro.sdk.vast.WebViewSafeUtil;

import java.util.List;

public class InterstitialImgDialog extends BaseDialog {

    public final String logTag = "插屏图片->";
    /**
     * Set by showError. Once it is true, later showError calls return without reporting again.
     */
    public volatile boolean finished = false;   //是否已经结束展示
    public Activity activity;
    public View rootView;                      //当前界面根布局
    public TextView timeText;                  //倒计时
    public ImageView closeButton;              //关闭按钮
    public WebView webView;                    //广告图片 & Html
    public TextView logoText;                  //广告图标(ERID等)
    public LinearLayout loadingLayout;         //加载动画

    // 单 Offer 状态标识：只需要跟踪是否已上报 show
    public boolean appearReported = false; //是否已经上报过 show 事件
    public List<String> imageUrls;
    public List<AdData.BidResponse.SeatBid.Bid> bids;
    public SingleImgCreativeHandler singleHandler;     //单创意处理器
    public EridDisclaimerPopup adTracker;              //注入图片 -ERID展示
    public AdSessionCallback chainConfig;              //链路处理器
    public AdEventHandler adChain;                     //链路处理器
    public String placement = "";                      //广告位ID
    /**
     * Static, so every dialog shares it. Each constructor overwrites it with its own listener, and
     * dismiss clears it only while it still holds this dialog's listener, which leaves a newer
     * dialog's listener in place.
     */
    public static BXTemplateAd.InteractionAdListener interactionListener;  //交互回调监听器
    /**
     * Per-instance copy of the constructor's listener. Handlers and callbacks use this one, so
     * they are unaffected when another dialog replaces the static field.
     */
    private BXTemplateAd.InteractionAdListener ownListener;                 //本弹窗的交互回调监听器

    public LinearLayout progressContainer;
    public ProgressBar offer1Progress;
    public ProgressBar offer2Progress;
    public MultiImgCreativeHandler multiHandler;
    /**
     * Set in initData to true when there are two or more bids. Every dispatch below uses it to
     * choose multiHandler over singleHandler.
     */
    public boolean multiMode = false; // 是否是 2 offer 多创意模式

    public InterstitialImgDialog(Activity activity, List<String> imageUrls, List<AdData.BidResponse.SeatBid.Bid> bids, String placement, BXTemplateAd.InteractionAdListener listener) {
        super(activity);
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.bids = bids;
        this.placement = placement;
        this.interactionListener = listener;
        this.ownListener = listener;
    }

    //Dialog 页面启动方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bails out before any view exists. showError reports through adChain only if
        // setAdChainMetrics already ran, and then dismisses.
        if (imageUrls == null || bids == null) {
            showError("视频播放失败,资源为空");
            return;
        }
        AdLogger.logError(logTag + " 触发 onCreate ");
        // initData passes the views found in initView to the handler, and initEvent attaches
        // listeners to closeButton and webView, so these calls must stay in this order.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Stretches the dialog window to MATCH_PARENT in both dimensions each time it starts.
            if (getWindow() != null) {
                // 全屏显示
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                getWindow().setAttributes(lp);
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "设置全屏显示异常: ", e);
        }
    }

    //Dialog 页面关闭方法
    public void dismiss() {
        // The window is dismissed first. The cleanup below runs afterwards, and any failure in it
        // is only logged.
        super.dismiss();
        try {
            // 通知创意处理器页面销毁
            if (multiMode && multiHandler != null) {
                multiHandler.onActivityDestroy();
            } else if (singleHandler != null) {
                singleHandler.onActivityDestroy();
            }
            // 重置标识（允许下次显示时重新上报）
            appearReported = false;
            // 结束 OMSDK 会话
            OmidAdSession session = null;
            // The session is taken from the handler that matches the current mode, so multiMode
            // must still hold its value here.
            if (multiMode && multiHandler != null) {
                session = multiHandler.getOmSession();
            } else if (singleHandler != null) {
                session = singleHandler.getOmSession();
            }
            if (session != null) {
                OMSDKManager.endSession(session);
            }
            // 销毁广告 Id 弹窗
            if (adTracker != null) {
                adTracker.dismissPopup();
                adTracker = null;
            }
            // Identity check: a dialog created later may own the static field, and its listener
            // must not be cleared.
            if (interactionListener == ownListener) {
                interactionListener = null;//释放回调
            }
            if (webView != null) {
                // webView is nulled before the delayed destroy so that getWebView returns null
                // from here on. ActivityStopListener and FocusChangeListener then skip WebView
                // work for this dialog.
                WebView v = webView;
                webView = null;
                AdData.BidResponse.SeatBid.Bid bid = null;
                int delaySec = 0;
                //取出首个BID
                if (bids != null && !bids.isEmpty()) {
                    bid = bids.get(0);
                }
                //根据是否支持 OMID 确定延迟时间
                if (bid != null && bid.getApiValueList().contains(Integer.valueOf(AdData.APIFramework.OMID_1.getNumber()))) {
                    delaySec = 2000;
                }
                WebViewSafeUtil.destroyDelayed(v, PlatformSdk.MainHandlerHolder.getHandler(), delaySec, null);
            }
        } catch (Throwable t) {
            ErrorLogger.log(logTag + "页面关闭dismiss出现异常: ", t);
        }
    }

    //初始化设置view数据
    public final void initSingleHandler(ImgCreativeHandlerCallback handlerCallback) {
        // Uses only the first URL and the first bid. An empty list, an empty URL string or a
        // missing bid fails through showError before any handler is built.
        String imgData = imageUrls != null && !imageUrls.isEmpty() ? imageUrls.get(0) : "";
        AdData.BidResponse.SeatBid.Bid bid = bids != null && !bids.isEmpty() ? bids.get(0) : null;
        if (TextUtils.isEmpty(imgData) || bid == null) {
            showError("单 Offer 数据为空");
            return;
        }
        // The handler receives adChain and chainConfig by reference here, so setAdChainMetrics and
        // setChainConfig must run before onCreate for the handler to get them.
        singleHandler = new SingleImgCreativeHandler(mContext, activity, handlerCallback);
        singleHandler.setWebView(webView);
        singleHandler.setViews(timeText, loadingLayout);
        singleHandler.setAdData(imgData, bid, placement, bid.getPrice());
        singleHandler.setInteractionListener(ownListener);
        singleHandler.setMetricsAdChain(adChain, chainConfig);
        singleHandler.setAdClickCallback(adClickCallback);
        AdLogger.logInfo(logTag + "创建 SingleImgOfferHandler");
        // Called last, after every setter, so the handler starts with its data, listener and
        // callbacks in place.
        singleHandler.onWebViewReady();
    }

    //加载数据
    public final void initData() {
        try {
            // For example, 2 or 3 bids give multi mode and 1 bid gives single mode.
            multiMode = bids != null && bids.size() >= 2;
            //初始化数据
            AdData.BidResponse.SeatBid.Bid cpcBid = null;
            if (bids != null && !bids.isEmpty()) {
                cpcBid = bids.get(0);
            }
            // The ERID popup is built from the first bid, or from null when the list is empty, and
            // it shares the click callback with the handlers.
            adTracker = new EridDisclaimerPopup(mContext, rootView, cpcBid, logTag, adClickCallback);
            initHandler();
        } catch (Throwable e) {
            showError("initData()方法初始化异常 : " + e);
        }
    }

    /**
     * 初始化事件
     */
    public final void initEvent() {
        try {
            //结束播放
            closeButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    try {
                        // When onCloseClick returns true, the handler has consumed the click: the
                        // dialog stays open and no close callback fires.
                        boolean handled = false;
                        if (multiMode && multiHandler != null) {
                            handled = multiHandler.onCloseClick();
                        } else if (singleHandler != null) {
                            handled = singleHandler.onCloseClick();
                        }
                        if (handled)
                            return;
                        // 更新时长为 0
                        if (adChain != null) {
                            adChain.onDurationUpdated(0L);
                        }
                        // 通知关闭回调
                        BXTemplateAd.BaseAdListener listener = ownListener;
                        if (listener != null) {
                            try {
                                listener.onAdClose();
                            } catch (Throwable st) {
                                AdLogger.logError(logTag + "onAdClose 回调异常: " + st);
                            }
                        }
                        //关闭页面释放数据
                        closeAd();
                    } catch (Throwable e) {
                        ErrorLogger.log(logTag + "关闭按钮点击异常: ", e);
                    }
                }
            });
            // 点击事件
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Only ACTION_UP is forwarded, so each tap reaches the handler once.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (multiMode && multiHandler != null) {
                                multiHandler.onWebViewClick();
                            } else if (singleHandler != null) {
                                singleHandler.onWebViewClick();
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(logTag + "WebView触摸异常: ", e);
                    }
                    // Returning false leaves the event unconsumed, so the WebView still handles
                    // the touch itself.
                    return false;
                }
            });
            //点击跳转
            AdClickUtils.bindLogoClickWithListener(mContext, logoText, logTag, adClickCallback);
        } catch (Throwable e) {
            showError("initEvent()异常 : " + e);
        }
    }

    //初始化多图创意数据
    public final void initMultiHandler(ImgCreativeHandlerCallback handlerCallback) {
        // 如果 MultiImg Handler 已经存在，先清理旧的
        if (multiHandler != null) {
            AdLogger.logDebug(logTag + "MultiImgOfferHandler 已存在，先清理旧的 Handler");
            multiHandler.onActivityDestroy();
            multiHandler = null;
        }
        multiHandler = new MultiImgCreativeHandler(mContext, activity, handlerCallback);
        multiHandler.setWebView(webView);
        multiHandler.setViews(timeText, loadingLayout, progressContainer, offer1Progress, offer2Progress);
        // Unlike the single path, this passes the full URL and bid lists and takes no price here.
        multiHandler.setAdData(imageUrls, bids, placement);
        multiHandler.setInteractionListener(ownListener);
        multiHandler.setMetricsAdChain(adChain, chainConfig);
        multiHandler.setAdClickCallback(adClickCallback);
        AdLogger.logInfo(logTag + "创建 MultiImgOfferHandler");
        multiHandler.onWebViewReady();
    }

    /**
     * 关闭广告
     */
    public final void closeAd() {
        dismiss();
    }

    /**
     * 初始化创意处理器
     */
    public final void initHandler() {
        try {
            // 如果已经有 Handler 初始化，跳过重复初始化
            if ((multiMode && multiHandler != null) || (!multiMode && singleHandler != null)) {
                AdLogger.logDebug(logTag + "OfferHandler 已初始化，跳过重复初始化");
                return;
            }
            ImgCreativeHandlerCallback handlerCallback = new ImgCreativeHandlerCallback() {
                @Override
                public void finishActivity() {
                    closeAd();
                }

                @Override
                public void onTimeOver() {
                    UiUtils.showView(closeButton);
                }

                @Override
                public void pausePlay() {

                }

                @Override
                public void resumePlay() {

                }
            };
            // 初始化单或多创意 Handler
            if (multiMode) {
                initMultiHandler(handlerCallback);
            } else {
                initSingleHandler(handlerCallback);
            }
        } catch (Throwable e) {
            ErrorLogger.log(logTag + "初始化 OfferHandler 异常: ", e);
        }
    }

    /**
     * 初始化界面
     */
    public final void initView() {
        try {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_reward_img, null);
            this.setContentView(rootView);
            // 使用 ViewTreeObserver 监听布局完成后上报展示
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // 检查根布局是否存在
                        if (rootView != null) {
                            reportViewAppear(rootView);
                            // 移除监听器，避免重复触发
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } catch (Throwable throwable) {
                        ErrorLogger.log(logTag + "全局布局监听异常: ", throwable);
                        // 出现异常时也移除监听器
                        if (rootView != null) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
            timeText = (TextView) findViewById(R.id.bx_ads_reward_img_time);
            closeButton = (ImageView) findViewById(R.id.bx_ads_reward_img_close);
            webView = (WebView) findViewById(R.id.bx_ads_reward_img_web);
            logoText = (TextView) findViewById(R.id.bx_ads_reward_img_logo);
            // 多创意进度条
            progressContainer = (LinearLayout) findViewById(R.id.bx_ads_offer_progress_container);
            offer1Progress = (ProgressBar) findViewById(R.id.bx_ads_offer1_progress);
            offer2Progress = (ProgressBar) findViewById(R.id.bx_ads_offer2_progress);
            // 加载动画
            loadingLayout = (LinearLayout) findViewById(R.id.bx_ads_reward_img_loading_parent);
            // Shown at once, then passed to the handler together with timeText.
            UiUtils.showView(loadingLayout);
            ImageView loadingView = findViewById(R.id.bx_ads_reward_img_loading);
            ImageLoader.loadLoadingAnimation(getContext(), loadingView);
        } catch (Throwable e) {
            showError("initView()方法初始化异常 : " + e);
        }
    }

    /**
     * 上报广告展示事件。通过 View 的 isShown() 与可见区域判断 + 去重，由 ViewTreeObserver 触发，避免频繁调用
     */
    public final void reportViewAppear(View playerView) {
        try {
            // Every check must pass before onShow: not yet reported, an event chain set, a
            // non-null view that isShown, and a visible on-screen rect. For example, a view
            // clipped entirely off-screen makes getGlobalVisibleRect return false, and nothing is
            // reported.
            if (appearReported) {
                return;
            }
            if (adChain == null) {
                return;
            }
            if (playerView == null) {
                return;
            }
            if (!playerView.isShown()) {
                return;
            }
            Rect rect = new Rect();
            boolean visible = playerView.getGlobalVisibleRect(rect);
            if (!visible) {
                return;
            }
            // The flag is set before onShow, so a throw inside onShow still counts as reported.
            appearReported = true;
            adChain.onShow();
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("插屏图片->reportAdViewAppear 异常: "));
        }
    }

    /**
     * 播放失败 (是否已经回收)
     *
     * @param msg 错误信息
     */
    public final void showError(String msg) {
        try {
            // 防止多线程重复调用
            if (finished) {
                return;
            }
            finished = true;
            String errMsg = logTag + msg;
            // log日志输出
            AdLogger.logError(errMsg);
            // 上报展示失败
            if (adChain != null) {
                // Failure goes first to the event chain as AD_SHOW_FAILED with the prefixed
                // message, then to the listener as onVideoError, and only after that is the dialog
                // dismissed.
                InnerError error = InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_SHOW_FAILED, errMsg);
                adChain.onError(error);
            }
            BXTemplateAd.BaseAdListener bxTemplateAd = ownListener;
            if (bxTemplateAd != null) {
                try {
                    bxTemplateAd.onVideoError();
                } catch (Throwable t) {
                    AdLogger.logError(logTag + "onVideoError 回调异常: " + t);
                }
            }
            // 尝试关闭 Dialog
            dismiss();
        } catch (Throwable e) {
            AdLogger.logError(logTag + "playError()出现异常: " + e + " ,msg: " + msg);
            // 即使出现异常也尝试关闭 Dialog
            dismiss();
        }
    }

    @Override
    public void setAdChainMetrics(AdEventHandler adChain) {
        // initHandler hands this value to the handler during onCreate, and reportViewAppear reads
        // it on the first layout, so it must be set before the dialog is shown.
        this.adChain = adChain;
    }

    /**
     * 弹窗点击事件监听器
     * */
    public StopListener adClickCallback = new ActivityStopListener(this);

    public static BXTemplateAd.InteractionAdListener getInteractionListener() {
        // Returns the listener installed by the most recently constructed dialog, or null once
        // that dialog has been dismissed.
        return interactionListener;
    }

    // 供点击监听器读取当前 WebView
    public static WebView getWebView(InterstitialImgDialog dialog) {
        // Returns null after dismiss, and throws NullPointerException for a null dialog.
        return dialog.webView;
    }

    public void setChainConfig(AdSessionCallback metrics) {
        // Read only when a handler is built, so it must be set before onCreate to reach the
        // handler.
        this.chainConfig = metrics;
    }
}

/*
 * Shows an HTML end card inside a container the caller supplies, in place of video views. The
 * caller sets data with setAdData and setContextAndContainer, and may add a click callback,
 * metrics handler and OM media events, before calling show(). show() inflates the layout, sizes
 * the WebView and loads either a URL or inline markup, then hides any registered video views and
 * adds the card. The inner WebView client sends navigations to the ad click dispatcher and hides
 * the card on load errors. After the first finished page it attaches the tap handler and fires the
 * creativeView tracking URLs once. hide() and release() both destroy the WebView and empty the
 * container; release() also drops the container, so a later show() returns early.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alsatro.sdk.webview.BaseSafeWebViewClient;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.WebViewSafeUtil;
import com.alsatro.sdk.vast.WebViewSettingsUtils;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance drives one end card; the setters fill its fields, and the show path and the WebView
 * client callbacks read them later.
 */
public class SingleH5EndCard {
    private static final String TAG = "SingleH5EndCard->";
    private Context mContext;
    private ViewGroup containerViewGroup;
    private MultiCreativeMaterial multiCreativeMaterial;
    private List<View> videoRelatedViews;
    private WebView webBanner;
    /**
     * Filled during WebView setup from the first end-card companion and read by reportEndCardShow;
     * nothing in this class clears it.
     */
    private List<String> ecTrackingUrls = new ArrayList<>();
    private AdEventHandler adChainMetrics;
    private MediaEvents mediaEvents;

    /**
     * Keyed by responseId; a false value means the first tap for that response has not been
     * counted yet, and the tap handler flips it to true.
     */
    private Map<String, Boolean> clickMap;
    private Map<String, Boolean> showMap;
    /**
     * Per-instance guard that keeps the impression to one report, even when pages finish loading
     * more than once.
     */
    private boolean showReported;
    private String responseId;
    private double biddingSucceedPrice;
    /**
     * Set during WebView setup from the companion's click tracking; it is the destination for taps
     * on the card.
     */
    public String ecClickUrl;

    private OnEndCardClickCallback clickCallback;
    /**
     * Holds either an http(s) URL or raw markup; setupWebViewEndCard picks the loading method by
     * prefix.
     */
    private String webUrl;

    public SingleH5EndCard(MultiCreativeMaterial multiCreativeMaterial) {
        this.multiCreativeMaterial = multiCreativeMaterial;
        this.videoRelatedViews = new ArrayList<>();
    }

    /**
     * Clicks are only dispatched when this context is an Activity; with any other context, taps
     * and navigations reach no dispatcher.
     */
    public void setContextAndContainer(Context context, ViewGroup viewGroup) {
        this.mContext = context;
        this.containerViewGroup = viewGroup;
    }

    public void setOnEndCardClickCallback(OnEndCardClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * Checks the container, then the material, then the built view; any failure logs and returns
     * before video views are hidden, so the video stays visible. Every exception is caught and
     * logged.
     */
    public void show() {
        try {
            if (containerViewGroup == null) {
                AdLogger.logError(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }
            if (multiCreativeMaterial == null) {
                AdLogger.logError(TAG + "MultiOfferMaterial 为空");
                return;
            }
            View endCardView = createEndCardView();
            if (endCardView == null) {
                AdLogger.logError(TAG + "创建 EndCard View 失败");
                return;
            }

            hideVideoRelatedViews();
            // Appends to whatever the container already holds, so calling show() twice without
            // hide() adds a second card.
            containerViewGroup.addView(endCardView);

            AdLogger.logDebug(TAG + "EndCard View 已添加到容器");
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "显示 EndCard 异常: ", e);
        }
    }


    public void hide() {
        remove();
    }

    public void release() {
        remove();
        this.containerViewGroup = null;
    }

    private void remove() {
        try {
            // The field takes the helper's return value, which is what any later remove() call
            // passes back in.
            this.webBanner = WebViewSafeUtil.destroyAsync(this.webBanner);
            if (containerViewGroup != null) {
                // Removes every child of the container, including views this class did not add.
                containerViewGroup.removeAllViews();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "移除 EndCard View 异常: ", e);
        }
    }

    private View createEndCardView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false, so the view comes back unattached; the container only
            // supplies layout params, and show() adds the view itself.
            View endCardView = inflater.inflate(R.layout.bx_ads_endcard_single, containerViewGroup, false);
            if (endCardView == null) {
                AdLogger.logError(TAG + "加载 EndCard XML 布局失败");
                return null;
            }

            ViewGroup.LayoutParams qlp = endCardView.getLayoutParams();
            // When inflation gives no layout params, the card falls back to full width and
            // wrap-content height.
            if (qlp == null) {
                endCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            endCardView.setVisibility(View.VISIBLE);


            WebView webView = endCardView.findViewById(R.id.bx_ads_endcard_webview);
            ImageView imageView = endCardView.findViewById(R.id.bx_ads_endcard_image);

            // An empty webUrl aborts before any WebView setup; this check also ensures webUrl is
            // non-null when setupWebViewEndCard calls startsWith on it.
            if (TextUtils.isEmpty(webUrl)) {
                AdLogger.logError(TAG + "EndCard H5 资源为空");
                return null;
            }

            if (webView != null) {
                setupWebViewEndCard(webView);
                UiUtils.showView(webView);
            }

            // Only the H5 path is used here, so the image slot from the shared layout stays
            // hidden.
            if (imageView != null) {
                UiUtils.hideView(imageView);
            }
            // Stored so remove() can destroy the WebView and the error callback can hide it.
            webBanner = webView;
            return endCardView;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "创建 EndCard View 异常: ", e);
        }
        return null;
    }


    /**
     * Called after each finished page load; setting the listener again replaces the previous one.
     * Every tap notifies the metrics handler. The first counted tap also fires the callback and
     * the OM CLICK. A tap with a non-empty ecClickUrl is dispatched with block-jump 1 and an empty
     * response id.
     */
    private void bannerClickEvent(View bannerImageView) {
        if (bannerImageView == null) {
            return;
        }
        bannerImageView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    if (adChainMetrics != null) {
                        adChainMetrics.onVisibilityChanged(true);
                    }
                    // Runs only when responseId is present and mapped to false. A map without that
                    // key, or one already set to true, skips the callback and the OM event, but
                    // the URL below is still dispatched.
                    if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                        clickMap.put(responseId, true);
                        if (clickCallback != null) clickCallback.onEndCardClick();
                        if (mediaEvents != null) mediaEvents.adUserInteraction(InteractionType.CLICK);
                    }

                    if (!TextUtils.isEmpty(ecClickUrl)) {
                        Activity activity = null;
                        // Without an Activity context the tap is dropped and nothing is logged.
                        if (mContext instanceof Activity) {
                            activity = (Activity) mContext;
                        }
                        if (activity != null)
                            AdClickUtils.dispatchAdClick(activity, ecClickUrl, null, adChainMetrics, 1, "");
                    } else {
                        AdLogger.logError(TAG+"Banner点击事件处理url为空");
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(TAG + "播放完的Banner点击异常 : ", e);
                }
            }
        });
    }

    private void setupWebViewEndCard(WebView webBanner) {
        if (webBanner == null) return;

        try {
            ViewGroup.LayoutParams qlp = webBanner.getLayoutParams();
            if (qlp == null) {
                qlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            float bannerRatio = 0.4f;
            // The height is 40% of the screen's long-axis length for the current orientation. For
            // example, in portrait a screen 2000 px high gives an 800 px banner; in landscape the
            // screen width is used instead.
            int screenLength = UiUtils.isPortrait(mContext) ? DeviceInfo2.getScreenHeight(mContext) : DeviceInfo2.getScreenWidth(mContext);
            qlp.height = (int) (screenLength * bannerRatio);
            webBanner.setLayoutParams(qlp);

            // The client is installed before loading, so it sees the first navigation, error and
            // page-finish.
            initWebView(webBanner, new EndCardWebViewClient());

            // Only the first end-card companion is read. With none, ecClickUrl keeps its earlier
            // value (null at first) and no tracking URLs are added, so taps only log an error.
            Companion endCardCompanion = multiCreativeMaterial.getFirstEndCard();
            if (endCardCompanion != null) {
                this.ecClickUrl = endCardCompanion.getCompanionClickTracking();

                //获取创意跟踪事件
                Companion.TrackingEvents trackingEvents = endCardCompanion.getTrackingEvents();
                if (trackingEvents != null && trackingEvents.getTrackingList() != null) {
                    for (Companion.TrackingEvents.Tracking tracking : trackingEvents.getTrackingList()) {
                        if (tracking == null) {
                            continue;
                        }
                        // Every creativeView tracking URL is collected.
                        if ("creativeView".equals(tracking.getEvent())) {
                            ecTrackingUrls.add(tracking.getUrl());
                        }
                    }
                }
            }

            AdLogger.logDebug(TAG + "开始加载 EndCard Html: " + this.webUrl);
            if (this.webUrl.startsWith("http")) {
                webBanner.loadUrl(this.webUrl);
            } else {
                webBanner.loadData("<html>" + this.webUrl + "</html>", "text/html", "UTF-8");
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "设置 WebView EndCard 异常: ", e);
        }
    }

    /**
     * Ad settings are applied before the client is attached; the null fallback gives the WebView a
     * fresh end-card client.
     */
    private void initWebView(WebView webView, EndCardWebViewClient bannerWebViewClient) {
        if (webView == null) return;
        try {
            WebViewSettingsUtils.applyAdSettings(webView);

            if (bannerWebViewClient == null) {
                bannerWebViewClient = new EndCardWebViewClient();
            }

            webView.setWebViewClient(bannerWebViewClient);
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "WebView初始化异常 : ", e);
        }
    }

    /**
     * The constructor starts this list empty, so nothing is hidden unless entries have been added
     * to it.
     */
    private void hideVideoRelatedViews() {
        try {
            if (this.videoRelatedViews == null || this.videoRelatedViews.isEmpty()) return;
            for (View view : videoRelatedViews) {
                if (view != null) {
                    UiUtils.hideView(view);
                    AdLogger.logDebug(TAG + "隐藏视频相关 View: " + view.getClass().getSimpleName());
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "隐藏视频相关 View 异常: ", e);
        }
    }

    /**
     * 上报 EndCard 曝光事件
     */
    private void reportEndCardShow() {
        try {
            // Each non-empty URL is reported with the winning bid price; an exception stops the
            // URLs that remain.
            for (String url : ecTrackingUrls) {
                if (!TextUtils.isEmpty(url)) {
                    AdTrackingReporter.reportBannerImpression(url, biddingSucceedPrice, TAG);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "上报 EndCard 曝光事件异常: ", e);
        }
    }


    /**
     * Its constructor is private, so only this class creates it; as an inner class it reads the
     * outer card's fields directly.
     */
    public class EndCardWebViewClient extends BaseSafeWebViewClient {
        private EndCardWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoadingSafe(WebView view, String url) {
            try {
                AdLogger.logInfo(TAG + "视频结尾Banner页面重定向 : " + url);
                int blockJump = AdClickUtils.getBlockJump(multiCreativeMaterial.getFirstAd());
                Activity activity = null;
                if (mContext instanceof Activity) {
                    activity = (Activity) mContext;
                }
                if (activity != null)
                    AdClickUtils.dispatchAdClick(activity, url, null, adChainMetrics, blockJump, responseId);
                return true;
            } catch (Throwable e) {
                ErrorLogger.log(TAG + "shouldOverrideUrlLoading()异常: ", e);
            }
            return false;
        }

        @Override
        public void onReceivedErrorSafe(WebView view, WebResourceRequest request, WebResourceError error) {
            String msg = "";
            try {
                if (null != error) {
                    int errorCode = error.getErrorCode();
                    msg = "" + error.getDescription();
                    // ORB-blocked sub-resources leave the page itself intact
                    if (errorCode == -1 && !TextUtils.isEmpty(msg) && msg.contains("ERR_BLOCKED_BY_ORB")) {
                        return;
                    }
                    AdLogger.logError(TAG + "加载页面出现错误: " + errorCode + " ,msg: " + (TextUtils.isEmpty(msg) ? "" : msg));
                }
                UiUtils.hideView(webBanner);
            } catch (Throwable e) {
                ErrorLogger.log(TAG + "onReceivedError()异常: ", e);
            }
        }


        @Override
        public void onPageFinishedSafe(WebView view, String url) {
            try {
                super.onPageFinishedSafe(view, url);
                if (view != null) {
                    // Shows the view again, which an earlier error may have hidden, and then
                    // attaches the tap handler.
                    UiUtils.showView(view);
                    bannerClickEvent(view);
                }

                // The impression is reported once per card, on the first page load that finishes.
                // The shared showMap is not used: the creative's own impression has already set it.
                if (!showReported) {
                    showReported = true;
                    reportEndCardShow();
                }
            } catch (Throwable e) {
                ErrorLogger.log(TAG + "onPageFinished()异常: ", e);
            }
        }

    }

    /**
     * Must run before show(), since createEndCardView reads webUrl. The maps stay shared with the
     * caller, so click state set here is visible to the caller.
     */
    public void setAdData(String url, String responseId, double biddingSucceedPrice, Map<String, Boolean> clickMap, Map<String, Boolean> showMap) {
        this.webUrl = url;
        this.responseId = responseId;
        this.biddingSucceedPrice = biddingSucceedPrice;
        // A fresh map starts with this response as not clicked, so with a null map the click
        // callback and OM click still fire once.
        if (clickMap == null) {
            clickMap = new ConcurrentHashMap<>();
            if (responseId != null) clickMap.put(responseId, false);
        }
        this.clickMap = clickMap;
        if (showMap == null) {
            showMap = new ConcurrentHashMap<>();
        }
        this.showMap = showMap;
    }

    /**
     * Optional; when this is null, taps and dispatches send no chain events from this class.
     */
    public void setMetricsAdChain(AdEventHandler adChainMetrics) {
        this.adChainMetrics = adChainMetrics;
    }

    /**
     * Optional; when this is null, no OM interaction is recorded on the first tap.
     */
    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }
}

/*
 * Shows the winning ad markup from server-side OpenRTB bidding in a WebView overlay on the
 * activity. preLoadBid builds the bid request, onBidResult keeps the BidResult and its HTML,
 * startRequestAd creates the WebView asynchronously, and startShowAd builds the overlay and loads
 * the HTML. receiveBidResult and receiveBidShow send the win, loss and billing URLs.
 * onFinishClearCache sets isReleased so late callbacks stop, then tears down the views on the UI
 * thread.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;
import ads.render.WebViewHelper;
import resource.ResourceUtils;
import lorveno.InterstitialAdzConfig;
import lorveno.AdPlatDistribConfig;
import bidding.BidRequest;
import bidding.BidResult;
import threads.AppMainHandler;
import bidding.BidFloorUtil;

import java.util.Map;

public class OrtbS2sInterBanner extends InterstitialAdapterBase {
    public static final int ADPLAT_S2S_ID = 1;
    private static final String TAG = "------Ortb S2S Inter Banner ";
    private BidResult resultBidder;
    /**
     * Ad markup from the winning bid; while it is empty, startRequestAd and startShowAd do
     * nothing.
     */
    private String html = "";
    //是否销毁
    private volatile boolean isReleased = false;

    private RelativeLayout rootLayout;
    private RelativeLayout container;

    private WebView mWebView;

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Always reports loaded; readiness is signalled instead through notifyRequestAdSuccess
        // once the WebView exists.
        return true;
    }

    public OrtbS2sInterBanner(Context context, InterstitialAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, AdContext adRuntimeConfig) {
        super(context, adzConfig, adPlatConfig, adRuntimeConfig);

    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        resultBidder = bidResult;
        // The adm markup has each backslash-escaped quote turned into a plain quote, and the price
        // passed on is adjusted by adPlatConfig.sharePercent through AdsUtil.
        html = bidResult.getAdm();
        html = html.replace("\\\"", "\"");
        // 通知Adapter竞价结果
        notifyBidPrice(AdsUtil.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));
    }

    @Override
    public void onFinishClearCache() {
        // Set before the UI-thread teardown so a WebView created afterwards is cleared at once and
        // pending request or show calls bail out.
        isReleased = true;
        AppMainHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Fields are copied to locals and nulled first, then the overlay is detached from
                // its parent and the old WebView cleared.
                WebView webViewRef = mWebView;
                View rootLayoutRef = rootLayout;

                mWebView = null;
                rootLayout = null;
                container = null;
                html = "";
                resultBidder = null;
                if (rootLayoutRef != null){
                    ViewParent parent = rootLayoutRef.getParent() ;
                    if (parent instanceof ViewGroup){
                        ((ViewGroup) parent).removeView(rootLayoutRef);
                    }
                }
                WebViewHelper.clearOnUiThread(webViewRef);
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        // 请求竞价
        BidRequest bidRequest = new BidRequest();
        // Marks the request as OpenRTB with material type 1 and instl 1, the OpenRTB interstitial
        // flag, and sends the configured ad id values; the floor is then filled in from
        // customParams and getConfigAdPrice.
        bidRequest.setPlatId(adPlatConfig.platType + "")
                .setAdzTag(PriceFormatter.format(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);
        BidFloorUtil.setBidFloor(adzConfig.customParams,bidRequest,getConfigAdPrice());
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double secondBidPrice, String winLossReason, Map<String, Object> extraMap) {
        super.receiveBidResult(isWinBid, secondBidPrice, winLossReason, extraMap);
        // Nothing is reported when no bid result was received; otherwise nurl or lurl is used
        // depending on isWinBid, with the price adjusted by sharePercent.
        if (resultBidder == null) {
            return;
        }
        // 把竞价结果返回给竞价平台
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), AdsUtil.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent), winLossReason);
    }

    /**
     * Must run on the UI thread after mWebView is set; it stacks a dimmed full-screen root, a
     * centered white container, the WebView at 480dp high and a 22dp close button at the top
     * right.
     */
    private void renderAdView(){
        rootLayout = new RelativeLayout(ctx);

        container = new RelativeLayout(ctx);
        container.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(container, containerParams);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dp2px(ctx, 480.0f)
        );
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // A view can have only one parent, so the WebView is detached from any earlier one before
        // being added here.
        ViewParent webViewParent = mWebView.getParent();
        if (webViewParent instanceof ViewGroup) {
            ((ViewGroup) webViewParent).removeView(mWebView);
        }
        container.addView(mWebView, webViewParams);

        Drawable drawable = ctx.getResources().getDrawable(
                ResourceUtils.getIdentifier("drawable", "ic_ad_close"));
        Button closeImageView = new Button(ctx);
        closeImageView.setBackgroundDrawable(drawable);
        closeImageView.setVisibility(View.VISIBLE);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the overlay only if it is still attached, then always reports
                // notifyCloseAd.
                if (null != rootLayout) {
                    ViewGroup parent = (ViewGroup) rootLayout.getParent();
                    if (null != parent) {
                        parent.removeView(rootLayout);
                        rootLayout = null;
                    }
                }
                log("Ad Closed");
                notifyCloseAd();
            }
        });

        RelativeLayout.LayoutParams closeImageViewLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dp2px(ctx, 22.0f),
                DisplayUtils.dp2px(ctx, 22.0f)
        );
        closeImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(closeImageView, closeImageViewLayoutParams);

        // Black at alpha 160 of 255 dims the screen behind the ad.
        rootLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // 设置触摸事件, 屏蔽下层界面的事件响应
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The overlay is added on top of the activity's existing content rather than replacing it.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        ((Activity)ctx).addContentView(rootLayout, rootLayoutParams);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        if(isReleased || ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // The request depends on markup from onBidResult; with none, no WebView is made.
        if(TextUtils.isEmpty(html)){
            return false;
        }

        WebViewHelper.createAsync(ctx, new WebViewHelper.WebViewInteractionListener() {
            @Override
            public void onViewClick() {
                log("onViewClick ");
                notifyClickAd();
            }

            @Override
            public void onViewShow() {
                log("onViewShow ");
                notifyShowAd();
                receiveBidShow();
            }
        }, new WebViewHelper.WebViewCreateListener() {
            @Override
            public void onWebViewCreated(WebView webView) {
                // After release, the new WebView is cleared and no success is reported.
                if(isReleased){
                    WebViewHelper.clearOnUiThread(webView);
                    return;
                }
                // A second request replaces the stored WebView and clears the previous one, unless
                // it is the same instance.
                WebView oldWebView = mWebView;
                mWebView = webView;
                if (oldWebView != null && oldWebView != webView) {
                    WebViewHelper.clearOnUiThread(oldWebView);
                }
                // Success means only that the WebView exists; the HTML is loaded later in
                // startShowAd.
                notifyRequestAdSuccess();
            }

            @Override
            public void onWebViewCreateFailed(String errorReason) {
                notifyRequestAdFail(-999, errorReason);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        if(isReleased || ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        log("startShowAd ");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread because a release may happen between posting and
                // running.
                if(isReleased || mWebView == null || TextUtils.isEmpty(html)){
                    return;
                }

                renderAdView();

                WebViewHelper.loadHtml(mWebView, html);
            }
        });
    }

    @Override
    public void requestTimeOut() {

    }

    /**
     * Sends the burl with the bid price when the WebView reports it was shown; skipped once
     * teardown has nulled resultBidder.
     */
    private void receiveBidShow() {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }
}

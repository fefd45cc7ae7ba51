/*
 * Shows a server-to-server OpenRTB banner whose creative is HTML markup drawn in a WebView.
 * preLoadBid builds a bid request from the platform and ad zone config. onBidResult stores the
 * returned markup and reports the price after the share percent is applied. startRequestAd creates
 * a WebView asynchronously and reports success 500 ms later, if that view is still the current
 * one. startShowAd then adds the view to the container and loads the markup into it. mWebView and
 * mShownWebView track the loaded view and the displayed one, so each view that gets replaced is
 * cleared; isReleased, once set by onFinishClearCache, stops all later work.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;
import com.common.common.utils.PriceFormatter;
import ads.render.WebViewHelper;
import ads.render.WebViewHelper.WebViewCreateListener;
import ads.render.WebViewHelper.WebViewInteractionListener;
import bidding.BidRequest;
import bidding.BidResult;
import threads.AppMainHandler;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;

import java.util.Map;

public class OrtbS2SBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_S2S_ID = 1;//平台id
    private static final String TAG = "------Ortb S2S banner ";
    private WebView mWebView ;
    private WebView mShownWebView;
    private BidResult resultBidder;
    /**
     * Read from WebView and main-handler callbacks, hence volatile; nothing in this class sets it
     * back to false, so a released adapter stays inert.
     */
    private volatile boolean isReleased ;   //控制所有回调
    /**
     * Empty until a bid result arrives; startRequestAd and startShowAd do nothing while it is
     * empty.
     */
    private String html = "";


    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    public OrtbS2SBannerAdapter(ViewGroup adzContainer, Context ctx, BannerAdzConfig adzConfig, AdPlatDistribConfig platConfig, BannerAdCallback adRuntimeConfig) {
        super(adzContainer, ctx, adzConfig, platConfig, adRuntimeConfig);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        html = bidResult.getAdm();
        this.resultBidder = bidResult;
        // Turns escaped quotes into plain ones, so the markup <div class=\"x\"> becomes <div
        // class="x"> before it is loaded.
        html = html.replace("\\\"","\"");
        // The reported price is derived by AdsUtil from the bid price and the platform's
        // sharePercent.
        notifyBidPrice(AdsUtil.getInstance().getAdRealPrice(bidResult.getPrice() ,adPlatConfig.sharePercent));
    }

    private void receiveBidShow() {
        if (resultBidder != null) {
            // The display notice uses the bid's burl and raw price and is sent on each onViewShow.
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }


    @Override
    public void onFinishClearCache() {
        isReleased = true;
        // mWebView is detached before clearing, so that pending callbacks comparing against it see
        // null rather than a cleared view.
        WebView webView = mWebView;
        mWebView = null;
        html = "";
        resultBidder = null;
        WebViewHelper.clearOnUiThread(webView);
        // The shown view is cleared only when it differs from the loaded one, so the same view is
        // never cleared twice.
        if (mShownWebView != webView) {
            WebViewHelper.clearOnUiThread(mShownWebView);
        }
        mShownWebView = null;
    }

    @Override
    protected BidRequest preLoadBid(){
        log(" prLoadBid");
        return new BidRequest().setPlatId(adPlatConfig.platType+"")
                .setAdzTag(PriceFormatter.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setIdVal(adPlatConfig.adIdVals);

    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String userId, Map<String, Object> extra) {
        super.receiveBidResult(isWinner, winnerPrice, userId, extra);

        if (resultBidder == null) {
            return;
        }

        // The win or loss notice carries nurl and lurl plus the price AdsUtil derives from the bid
        // price and sharePercent.
        notifyDisplayWinner(isWinner,resultBidder.getNurl() , resultBidder.getLurl()
                ,AdsUtil.getInstance().getReceiveBidPrice(resultBidder.getPrice() ,adPlatConfig.sharePercent), userId);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if(isReleased) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {//中止掉相关逻辑
            return false;
        }

        if(TextUtils.isEmpty(html)) {
            return false;
        }

        WebViewHelper.createAsync(ctx, new WebViewInteractionListener() {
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

        }, new WebViewCreateListener() {
            @Override
            public void onWebViewCreated(WebView webView) {
                if(isReleased) {
                    WebViewHelper.clearOnUiThread(webView);
                    return;
                }
                // The previously loaded view is cleared only if it is a different view and not the
                // one still on screen.
                WebView oldWebView = mWebView;
                mWebView = webView;
                // The WebView on show stays until startShowAd puts the new one in its place.
                if (oldWebView != null && oldWebView != webView && oldWebView != mShownWebView) {
                    WebViewHelper.clearOnUiThread(oldWebView);
                }
                AppMainHandler.mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isReleased) {
                            return;
                        }
                        // Only the newest view may report success: a view replaced within the 500
                        // ms window stays silent.
                        if (mWebView != webView) {
                            return;
                        }
                        notifyRequestAdSuccess();
                    }
                }, 500);  //延迟500ms后通知加载成功
            }

            @Override
            public void onWebViewCreateFailed(String error) {
                notifyRequestAdFail(-999, error);
            }
        });

        return true;

    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(isReleased) {
            return;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {//中止掉相关逻辑
            return ;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        if(isReleased) {
                            return;
                        }
                        if(mWebView != null && !TextUtils.isEmpty(html)) {
                            addAdView(mWebView);
                            // The earlier shown view is cleared only after the new one has been
                            // added, and the new one becomes mShownWebView before the markup is
                            // loaded.
                            if (mShownWebView != null && mShownWebView != mWebView) {
                                WebViewHelper.clearOnUiThread(mShownWebView);
                            }
                            mShownWebView = mWebView;
                            WebViewHelper.loadHtml(mWebView , html);
                        }
                    }
                });

    }
}

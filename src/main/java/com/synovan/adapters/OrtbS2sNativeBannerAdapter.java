/*
 * Serves a native banner won through a server-side OpenRTB bid, in three steps that have to run in
 * order. preLoadBid builds the bid request from the config. onBidResult keeps the winning bid and
 * its ad markup and reports the adjusted price. startRequestAd can only run after that, because it
 * builds the native ad from the stored markup. A successful load is rendered into a
 * NativeBannerView, whose clickable parts are registered with the native ad, and only then is the
 * request reported as a success. startShowAd adds the cached view. The display callback reports
 * the show and sends the bid's billing notice.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;
import com.jh.view.NativeBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrtbS2sNativeBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_S2S_ID = 2;
    private static final String TAG = "------Ortb S2S native banner ";
    private String nativeJson;
    /**
     * The native ad built from nativeJson. Its click and display callbacks drive the click, show
     * and billing notices.
     */
    private ortb.OrtbNativeAd mOrtbNative;
    /**
     * Holds the won bid so later win/loss and display notices can use its nurl, lurl, burl and
     * price.
     */
    private bidding.BidResult resultBidder;
    private com.jh.view.NativeBannerView mNativeBannerView;
    /**
     * Set only after a render succeeds; startShowAd shows nothing until it is set.
     */
    private com.jh.view.NativeBannerView cacheNativeBannerView = null;

    public OrtbS2sNativeBannerAdapter(ViewGroup parentView, Context context, lorveno.BannerAdzConfig bannerAdzConfig,
                                      AdPlatDistribConfig adListener, BannerAdCallback callback) {
        super(parentView, context, bannerAdzConfig, adListener, callback);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        // nativeJson is set only by onBidResult, so a request made before a bid result returns
        // false.
        if (TextUtils.isEmpty(nativeJson)) {
            return false;
        }
        mOrtbNative = new ortb.OrtbNativeAd(nativeJson, ctx);
        mOrtbNative.setClickListener(new ortb.OrtbNativeAdClickListener() {
            @Override
            public void onClick() {
                log("click");
                notifyClickAd();
            }

            @Override
            public void onDisplay() {
                log("onDisplay");
                notifyShowAd();
                // The display callback is what sends the billing notice, so that notice follows an
                // actual display and not the load.
                receiveBidShow();
            }
        });

        mOrtbNative.loadAd(new ortb.OrtbNativeAdLoadListener() {
            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail(-999, "");
            }

            @Override
            public void onAdLoad() {
                log("onAdLoad ");
                renderBannerView();
            }
        });

        return true;
    }

    @Override
    protected bidding.BidRequest preLoadBid() {
        log(" prLoadBid");
        // The platform id comes from platType and the adz tag from the formatted platId. The
        // openRtb and materialType values are the same on every request from this adapter, and the
        // full adIdVals string is sent as idVal.
        bidding.BidRequest bidRequest = new bidding.BidRequest().setPlatId("" + adPlatConfig.platType)
                .setAdzTag(PriceFormatter.format(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(2)
                .setIdVal(adPlatConfig.adIdVals);
        return bidRequest;
    }

    @Override
    public void onBidResult(bidding.BidResult bidResult) {
        log("onBidResult ");
        this.resultBidder = bidResult;
        nativeJson = bidResult.getAdm();
        // Turns escaped quotes in the markup back into plain quotes, so \"title\" becomes "title"
        // before the JSON is parsed.
        nativeJson = nativeJson.replace("\\\"", "\"");
        // The reported price is the raw bid price run through the share percent, not the bid price
        // as returned.
        notifyBidPrice(AdsUtil.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));
    }

    @Override
    public void receiveBidResult(boolean isWinner, double realPrice, final String s, Map<String, Object> map) {
        super.receiveBidResult(isWinner, realPrice, s, map);
        if (resultBidder == null) {
            return;
        }
        // The price sent with the win/loss notice is recomputed from the stored bid price and
        // share percent instead of using the realPrice argument.
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), AdsUtil.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent), s);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cacheNativeBannerView != null) {
                    addAdView(cacheNativeBannerView);
                }
            }
        });
    }

    private void receiveBidShow() {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Drops only the cached view; mOrtbNative and the bid result stay set.
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    //渲染
    private void renderBannerView() {
        // A load callback without a native ad still counts as a failed request, so the caller is
        // not left waiting.
        if(mOrtbNative == null) {
            notifyRequestAdFail(-999, "");
            return;
        }
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
        TextView title = new TextView(ctx);
        TextView desc = new TextView(ctx);
        TextView cta_text = new TextView(ctx);

        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        // Render type 0 uses the plain TextViews made above; the builder makes the media view
        // itself, and it is read back after the render.
        mNativeBannerView = builder.setRenderType(0)
                .setNativeAdLayout(nativeAdLayout)
                .setTitleView(title)
                .setTitle(mOrtbNative.getTitle())
                .setDescView(desc)
                .setDesc(mOrtbNative.getDesc())
                .setActionView(cta_text)
                .setCtaText(mOrtbNative.getCtaText())
                .setMediaUrl(mOrtbNative.getMediaUrl())
                .build(ctx);

        mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView v) {
                log("onRenderSuccess");
                if (mOrtbNative == null || builder == null) {
                    return;
                }
                // Caching happens before registration and before success is reported, so a show
                // that follows success always finds this view.
                cacheNativeBannerView = v;
                List<View> clickViews = new ArrayList<>();
                clickViews.add(title);
                clickViews.add(desc);
                clickViews.add(cta_text);
                // The clickable set is the title, description, call-to-action and media views; the
                // layout itself is not added.
                clickViews.add(builder.getMediaView());

                //注册广告view和点击view
                mOrtbNative.registerViews(clickViews, cacheNativeBannerView);
                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail " + msg);
                notifyRequestAdFail(-999, "onRenderFail");
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}

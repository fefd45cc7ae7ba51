/*
 * Builds a server-to-server OpenRTB bid request for an interstitial video and plays the winning
 * markup. preLoadBid fills the request from the platform and ad-zone configs and applies a bid
 * floor. onBidResult stores the result, sets the request timeout from online config, keeps the
 * markup and reports the price after the share adjustment. onBidResult must run before
 * startRequestAd, because startRequestAd passes that markup to a new VideoAdLoader. The stored
 * BidResult also supplies the win, loss and display URLs used by receiveBidResult and on display.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import android.content.Context;
import android.text.TextUtils;

import bidding.BidRequest;
import bidding.BidResult;
import bidding.BidFloorUtil;
import com.common.common.AppConfig2;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;

import lorveno.InterstitialAdzConfig;
import app.video.AdLoadListener2;
import app.video.VideoAdListener;
import app.video.VideoAdLoader;

import java.util.Map;

/**
 * s2s dsp 模板视频
 */
public class OrtbS2sInterVideoAdapter extends InterstitialAdapterBase {

    public final static int ADPLAT_S2S_ID = 3;
    private static final String TAG = "------Ortb S2S Inter Video ";
    private VideoAdLoader mVastRewardVideo;
    /**
     * Set only in onBidResult; if startRequestAd runs first, the loader receives null markup.
     */
    private String vastXml;
    /**
     * Kept so later win, loss and display notices can use the bid's URLs and price.
     */
    private BidResult resultBidder;

    public OrtbS2sInterVideoAdapter(Context context, InterstitialAdzConfig adzConfig, AdPlatDistribConfig platConfig,
            AdContext listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String s) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + s);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");

        // platType is turned into a string by concatenation, platId is formatted by
        // PriceFormatter, and the whole adIdVals string goes into the request unchanged.
        BidRequest request = new BidRequest()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(PriceFormatter.toStr(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(3)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);

        BidFloorUtil.setBidFloor(adzConfig.customParams, request, getConfigAdPrice());
        return request;
    }

    @Override
    public boolean isLoaded() {
        return mVastRewardVideo != null && mVastRewardVideo.isReady();
    }

    @Override
    public void requestTimeOut() {
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // A new loader is built for each request, and its timeout is the value onBidResult set
        // through setReqOutTime.
        mVastRewardVideo = new VideoAdLoader(ctx, vastXml, adzConfig.adzType, adPlatConfig.platId);
        mVastRewardVideo.setListener(videoAdListener);
        mVastRewardVideo.load(new AdLoadListener2() {
            @Override
            public void onAdLoad() {
                log(" onAdLoad ");
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail(-999, "");
            }
        }, getReqOutTime());
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (mVastRewardVideo != null) {
            mVastRewardVideo.show();
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");

        if (mVastRewardVideo != null) {
            // The loader is destroyed but the field keeps its reference, so isLoaded then depends
            // on what that loader's isReady returns.
            mVastRewardVideo.destroy();
        }
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");

        this.resultBidder = bidResult;
        // The timeout defaults to 45 seconds and can be overridden online. A value that cannot be
        // parsed keeps the current value, and the result is raised to at least 10. So "5" becomes
        // 10000 ms and "30" becomes 30000 ms.
        int reqTimeOut = 45;
        String timeoutStr = AppConfig2.getOnlineConfigParams("algorix_request_time");
        try {
            if (!TextUtils.isEmpty(timeoutStr)) {
                reqTimeOut = Integer.parseInt(timeoutStr);
            }
        } catch (Exception e) {
            // ignore
        }
        reqTimeOut = Math.max(10, reqTimeOut);
        setReqOutTime(reqTimeOut * 1000);

        vastXml = bidResult.getAdm();
        // Escaped quotes (a backslash followed by a quote) in the markup are turned back into
        // plain quotes before the markup is handed to the loader.
        vastXml = vastXml.replace("\\\"", "\"");
        // The reported price is the bid price adjusted by the platform's share percent.
        double price = AdsUtil.getInstance()
                .getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(price);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String msg,
            Map<String, Object> extraParams) {
        super.receiveBidResult(isWin, winPrice, msg, extraParams);
        if (resultBidder == null) {
            return;
        } else {
            String winUrl = resultBidder.getNurl();
            String lossUrl = resultBidder.getLurl();
            // The notice price is computed with getReceiveBidPrice, which is separate from the
            // getAdRealPrice value reported during bidding.
            double receViVal = AdsUtil.getInstance().getReceiveBidPrice(resultBidder.getPrice(),
                    adPlatConfig.sharePercent);
            notifyDisplayWinner(isWin, winUrl, lossUrl, receViVal, msg);
        }
    }

    /**
     * Called on display, this reports the bid's billing URL and raw price; it does nothing if no
     * bid result was stored.
     */
    private void receiveBidShow() {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    VideoAdListener videoAdListener = new VideoAdListener() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onClose() {
            log(" onClose");
            notifyCloseAd();
        }

        @Override
        public void onClick() {
            log("click");
            notifyClickAd();
        }

        @Override
        public void onReward() {

        }

        @Override
        public void onDisplay() {
            log("onDisplay");
            notifyShowAd();
            receiveBidShow();
        }

        @Override
        public void onShowError() {
            log("onShowError ");
            notifyShowAdError(-999, "");
        }
    };


}

/*
 * Runs a server-to-server bid interstitial for ZMaticoo. preLoadBid sets the placement and builds
 * a bid request with a fresh bidding token, onBidResult stores the bid id and reports the price,
 * and receiveBidResult forwards the win or loss URLs. startRequestAd then loads the ad for that
 * placement with the bid id, and startShowAd shows it on the UI thread once it is ready. The
 * placementId and requestId fields carry state between these steps, and the listener maps SDK
 * events onto the base class notifications.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.LogUtil;
import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import bidding.BidRequest;
import bidding.BidResult;

import java.util.Map;

public class ZMaticooS2SInterstitialAdapter extends InterstitialAdapterBase {

    public static final int ADPLAT_S2S_ID = 256;
    private BidResult resultBidder;
    /**
     * Set by preLoadBid and empty until then; isLoaded, load, show and destroy all act on the last
     * placement set.
     */
    private String placementId = "";
    /**
     * Bid id from onBidResult; startRequestAd refuses to load without it.
     */
    private String requestId;
    private static final String TAG = "------ZMaticoo S2S Interstitial ";
    /**
     * Set on the first display failure, so later display failures on this adapter are only logged.
     */
    private boolean isReportShowError = false;

    public ZMaticooS2SInterstitialAdapter(Context context, InterstitialAdzConfig adzConfig, AdPlatDistribConfig ownerSdk, AdContext adsContext) {
        super(context, adzConfig, ownerSdk, adsContext);
    }

    /**
     * 判断是否Ready
     * @return boolean--true 准备完成 false-- 没有准备好
     * */
    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(placementId);
    }


    /**
     *  清除广告
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the ad for this placement. The listener is kept, since the next load registers it
        // again.
        InterstitialAd.destroy(placementId);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId+TAG+ msg);
    }

    /**
     * 准备bid 数据分发源服务器参数准备
     * */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] idfrist = adPlatConfig.adIdVals.split(",");
        // The ids need at least two comma-separated parts; "app,place" gives app id "app" and
        // placement "place".
        if (idfrist.length < 2) {
            return null;
        }

        // If the SDK is not initialised, init is started with the app id and this round makes no
        // bid; placementId keeps its previous value in that case.
        if (!SdkInitManager.getInstance().isInit()) {
            //init sdk
            SdkInitManager.getInstance().initSDK(ctx, idfrist[0], null);
            return null;
        }

        placementId = idfrist[1];
        // One timestamp is used for both the bidding token and the request, so the two carry the
        // same value.
        long timestamp = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementId,timestamp);
        BidRequest bidRequest = new BidRequest().setAppId(idfrist[0]).setPlacementId(placementId).setPlatId("163")
                .setAdzTag(""+adPlatConfig.platId).setToken(token).setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor price is sent unless the custom parameter is exactly "0", so a missing value
        // also turns it on.
        boolean s2s_return_floor_price = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (s2s_return_floor_price) {
            bidRequest.setS2s_return_floor_price(s2s_return_floor_price);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    /**
     * 竞价结果回调 -> final price callback
     * @param resultBidder bid 结果
     *
    * */
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder=resultBidder;
        // The bid id becomes the request id that loadInter passes to loadAd.
        requestId  = resultBidder.getBidId();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    /**
     * 竞价结果回调
     * @param isWin 是否是竞价获胜
     *
     * */
    @Override
    public void receiveBidResult(boolean isWin, double winprice, String losscode, Map<String, Object> extras) {
        super.receiveBidResult(isWin, winprice, losscode, extras);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin,resultBidder.getNurl(), resultBidder.getLurl(), winprice,losscode);
    }

    /**
     *请求广告
     * */
    @Override
    public boolean startRequestAd() {
        // Without a bid id there is nothing to load from, so the request is refused.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }


        log("startRequestAd ");
        loadInter();
        return true;
    }

    /**
     * 展示广告
     * */
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked on the UI thread right before showing; if the ad is not
                // ready, nothing is shown.
                if (isLoaded()) {
                    InterstitialAd.showAd(placementId);
                }
            }
        });
    }



    //------------------内部功能函数------------------------
    private void loadInter() {
        // The listener is registered for the placement before each load, so that load's events
        // reach this adapter.
        InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
        InterstitialAd.loadAd(placementId, requestId);
    }



    //------------------内部回调用类------------------------
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(MaticooIds maticooIds) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            // With no error object, the failure is reported with code 0 and an empty message.
            String errmsg = "";
            if (componentError != null){
                errmsg = "errcode: "+componentError.getErrorCode()+" errMsg: "+componentError.getMessage();
            }
            log("onAdLoadFailed "+errmsg);
            notifyRequestAdFail(componentError != null ? componentError.getErrorCode() : 0,
                    componentError != null ? componentError.getMessage() : errmsg);

        }

        @Override
        public void onAdClicked(MaticooIds maticooIds) {
            log("onAdClicked ");
            notifyClickAd();

        }

        @Override
        public void onAdClosed(MaticooIds maticooIds) {
            log("onAdClosed ");
            notifyCloseAd();

        }

        @Override
        public void onAdDisplayed(MaticooIds maticooIds) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errmsg = "";
            if (componentError != null){
                errmsg = "errcode: "+componentError.getErrorCode()+" errMsg: "+componentError.getMessage();
            }
            log("onAdDisplayFailed "+errmsg);
            if (isReportShowError) {
                return;
            }
            isReportShowError=true;
            notifyShowAdError(componentError != null ? componentError.getErrorCode() : 0,
                    componentError != null ? componentError.getMessage() : errmsg);
            // A display failure is also reported as a close, so the caller's show flow finishes.
            notifyCloseAd();
        }

    };

}

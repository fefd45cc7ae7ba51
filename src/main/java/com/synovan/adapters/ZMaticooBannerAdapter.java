/*
 * Bids for a banner server-to-server and then loads and shows the won banner through the Maticoo
 * BannerAd. preLoadBid builds a bid request with a timestamped bidding token, onBidResult keeps
 * the bid id as requestId, startRequestAd loads a BannerAd for that id, and the listener caches
 * the ready view. startShowAd later moves the cached view into the adapter's layout on the UI
 * thread, and onFinishClearCache removes and destroys it.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.CrashReporter;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.core.MaticooAds;
import com.ads.utils.LogUtil;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

public class ZMaticooBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 256;
    private BannerAd mBannerAd;
    private String placementId;
    private String requestId;
    private BidResult resultBidder;
    private static final String TAG = "------ZMaticoo S2S Banner ";
    /**
     * Ready banner view from onBannerAdReady; startShowAd shows it only while it is non-null.
     */
    private View cacheView = null;

    public ZMaticooBannerAdapter(ViewGroup rootView, Context context, BannerAdzConfig adPlatConfig,AdPlatDistribConfig adListener2, BannerAdCallback adzConfig) {
        super(rootView, context, adPlatConfig, adListener2, adzConfig);
    }
    /**
     * Once set, later show failures are not reported, so each adapter instance reports at most one
     * show error.
     */
    private boolean isReportShowError = false;
    /**
     * Auto refresh is off, so one load yields one view; passing requestId ties this load to the
     * won bid.
     */
    private void lodeBanner(String placeId) {
        BannerAdOptions placementAdOption = new BannerAdOptions.Builder(placeId)
                .setAutoRefresh(false)
                .build();

        mBannerAd = new BannerAd(ctx, placementAdOption);
        mBannerAd.setAdListener(mBannerAdListener);
        mBannerAd.loadAd(requestId);
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdClicked(MaticooIds maticooIds) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(MaticooIds maticooIds) {
        }

        // With an SDK error its code and message are forwarded; a null error is reported as -999
        // with an empty message.
        @Override
        public void onBannerAdFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errMsg = "";
            if (componentError != null) {
                errMsg = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onBannerAdFailed " + errMsg);
            if (componentError != null) {
                notifyRequestAdFail(componentError.getErrorCode(),componentError.getMessage());
            } else {
                notifyRequestAdFail(-999, errMsg);
            }
        }

        // A ready callback without a view is treated as a failed request.
        @Override
        public void onBannerAdReady(MaticooIds maticooIds, View view) {
            if (view != null) {
                cacheView = view;
                log("onBannerAdReady ");
                notifyRequestAdSuccess();
            }else {
                log("onBannerAdFailed ");
                notifyRequestAdFail(-999,"view is null");
            }
        }

        @Override
        public void onBannerAdShow(MaticooIds maticooIds) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onBannerAdShowFailed ");
            if(isReportShowError){
                return;
            }
            isReportShowError = true;
            // A null error yields code 0 and an empty message.
            notifyShowAdError(componentError != null ? componentError.getErrorCode() : 0,
                    componentError != null ? componentError.getMessage() : "");
        }
    };

    /**
     * The bid id becomes requestId, which startRequestAd requires before it will load.
     */
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        requestId = resultBidder.getBidId();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");

        // The cached view is removed when the root view and cached view exist. The ad is destroyed
        // whenever it exists.
        if (null != rootView && null != cacheView) {
            rootView.removeView(cacheView);
        }
        if (null != mBannerAd) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
        // Cleared even when no root view exists, so a later startShowAd cannot reuse the view of a
        // destroyed ad.
        cacheView = null;
    }

    /**
     * Returns null whenever no bid can be sent yet. adIdVals needs at least two comma-separated
     * fields: "app,place" gives app id "app" and placement id "place", and a single field returns
     * null. If the SDK is not initialized, the first field starts init and this call returns null,
     * so a later call makes the bid.
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:"+adPlatConfig.adIdVals);
        String adIdVal = adPlatConfig.adIdVals;
        String []values = adIdVal.split(",");
        if (values.length < 2) {
            return null;
        }

        if (!SdkInitManager.getInstance().isInit()){
            SdkInitManager.getInstance().initSDK(ctx, values[0],null);
            return null;
        }

        placementId = values[1];            //广告位ID
        // The same timestamp goes into the token and the request so the two stay paired.
        long timestamp = System.currentTimeMillis();
        String bidToken = MaticooAds.getBiddingToken(placementId, timestamp);

        BidRequest bidRequest = new BidRequest()
                .setAppId(values[0])
                .setPlacementId(placementId)
                .setPlatId("163")            //maticoo平台ID
                .setAdzTag(""+adPlatConfig.platId)
                .setToken(bidToken)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        return bidRequest;
    }

    /**
     * The base class is told first; win or loss URLs are sent only after a bid result is stored.
     */
    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String lossReason, Map<String, Object> ext) {
        super.receiveBidResult(isWin, winPrice, lossReason,ext);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(),winPrice,lossReason);
    }

    /**
     * False for a finishing activity or before onBidResult has set requestId. True only means the
     * load started; the outcome arrives through mBannerAdListener.
     */
    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return  false;
        }
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        lodeBanner(placementId);
        return true;
    }

    /**
     * Runs on the UI thread and does nothing until a view has been cached.
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cacheView != null) {
                    showBannerView(cacheView);
                }
            }
        });
    }

    /**
     * A view can have only one parent, so it is detached first and then added full width, wrapped
     * height and centered. Any exception is logged and sent to CrashReporter instead of
     * propagating.
     */
    private void showBannerView(View view) {
        try {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(view,layoutParams);
        } catch (Exception e) {
            log("showBannerView Exception "+e.getMessage());
            CrashReporter.getInstance().postCaughtException(new Throwable("show zmaticoo banner error " + e.toString()));
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId+"------ZMaticoo S2S Banner "+msg);
    }
}

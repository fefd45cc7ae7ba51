/*
 * Loads a Mintegral reward video in two phases. preLoadBid asks the SDK for a bid on the unit id,
 * which is the third comma-separated entry. When the bid response carries both a token and a
 * price, it stores that response and reports the price divided by 1000. startRequestAd then
 * creates the bid handler on the UI thread and loads the ad with the stored token.
 * receiveBidResult sends the SDK a win or loss notice through the same stored response. The video
 * listener maps the SDK's load, show, click, complete and close events to the base notifications.
 */
package com.synovan.adapters;

import adlistener.AdListenerCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import bidding.BidRequest;
import com.ads.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;


import java.util.Map;

public class MintegralRewardVideoAdapter extends BaseInterstitialAdapter
{
    public final static int ADPLAT_C2S_ID = 326;
    /**
     * Set in preLoadBid and read later by startRequestAd when the handler is created.
     */
    String unitId;
    /**
     * Cleared at the start of every preLoadBid; set only when the bid has both a token and a
     * price.
     */
    private BidResponsed responsed;
    /**
     * Created lazily in startRequestAd and reused across loads until onFinishClearCache drops it.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler = null;

    public MintegralRewardVideoAdapter(Context context, RewardAdzConfig adzConfig,
                           AdPlatDistribConfig platConfig, AdListenerCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        if (mMTGRewardVideoHandler != null) {
            // The listener is detached before the reference is dropped, so the handler no longer
            // holds this adapter's callbacks.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        responsed = null;

        String[] sArr = adPlatConfig.adIdVals.split(",");
        // With "a,b,unit" the unit id is "unit". Fewer than three entries, an empty unit id, or a
        // finishing activity gives no bid.
        if (sArr.length < 3) {
            return null;
        }
        String unitId = sArr[2];
        this.unitId = unitId;
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not initialized, init starts with the whole id string and this round
        // returns no bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance()
                    .initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg)
            {
                log("onFailed msg " + msg);
                // A failed bid is reported as price 0.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(final BidResponsed bidResponsed)
            {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // The price string is divided by 1000 before it is reported, so "2500" becomes
                    // 2.5.
                    double bidPrice = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(bidPrice);
                } else {
                    notifyBidPrice(0);
                }
            }
        });
        bidManager.bid();

        // An empty, non-null BidRequest is returned right away; the actual price arrives later
        // through notifyBidPrice in the listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String msg, Map<String, Object> extraParams)
    {
        super.receiveBidResult(isWin, winPrice, msg, extraParams);
        // No notice is sent unless a valid bid response was stored.
        if (responsed == null) {
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with the price-not-highest code, whatever the real reason.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMTGRewardVideoHandler == null) {
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", unitId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }

                if (responsed == null || mMTGRewardVideoHandler == null) {
                    return;
                }
                mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken());
            }
        });
        return true;
    }

    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds)
        {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // A load-success callback still counts as a failure (-999) unless the handler reports
            // that the bid is ready.
            if (mMTGRewardVideoHandler == null || !mMTGRewardVideoHandler.isBidReady()) {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
                return;
            }
            String requestId = mMTGRewardVideoHandler.getRequestId();
            log("creativeId:" + requestId);
            // The handler's request id is recorded as the creative id before success is reported.
            setCreativeId(requestId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onVideoLoadFail(final MBridgeIds ids, final String s) {
            log("onVideoLoadFail errorMsg = " + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String s) {
            log("onShowFail");
            // A show failure is followed by a close notification, so the display flow ends.
            notifyShowAdError(-999, s);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete");
            // Completion triggers both the completed and the rewarded notifications, with an empty
            // reward string. onAdClose does not use rewardInfo.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow");
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }
    };
}

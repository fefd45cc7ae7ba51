/*
 * Runs a server-to-server bid interstitial for Mintegral. preLoadBid builds the bid request from
 * the comma-separated ad ids, and onBidResult keeps the returned payload and reports the price.
 * receiveBidResult forwards the win or loss notice URLs, startRequestAd loads the creative from
 * the payload, and startShowAd shows it. Loading and showing are posted to the UI thread of the
 * context, which is cast to Activity. The handler field links these steps, and the listener turns
 * SDK events into the base class notifications.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import bidding.BidRequest;
import bidding.BidResult;

import java.util.Map;

public class MintegralS2SInterstitialAdapter extends InterstitialAdapterBase {

    public static final int ADPLAT_S2S_ID = 789;

    /**
     * Created anew on every startRequestAd and set to null by onFinishClearCache; isLoaded,
     * startShowAd and the listener all read it.
     */
    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;
    private String mAppid, mUnitid;
    /**
     * Bid payload stored by onBidResult; startRequestAd loads only when it is non-empty.
     */
    private String mPayload;

    /**
     * Kept so receiveBidResult can reach the win and loss URLs; it is null until the first bid
     * result arrives.
     */
    private BidResult resultBidder;

    @Override
    public void requestTimeOut() {
        // A timeout ends this request through the base class finish().
        log(" requestTimeOut");
        finish();
    }

    public MintegralS2SInterstitialAdapter(Context context, InterstitialAdzConfig adzConfig, AdPlatDistribConfig ownerSdk, AdContext adsContext) {
        super(context, adzConfig, ownerSdk, adsContext);
    }


    @Override
    public boolean isLoaded() {
        return mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady();
    }

    //bid result callback -> final price callback
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder=resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        // Drops the handler, so isLoaded returns false afterwards.
        log(" onFinishClearCache");
        if (mbBidNewInterstitialHandler != null) {
            mbBidNewInterstitialHandler = null;
        }
    }

    private void log(String message) {
        message = adPlatConfig.platId + "------Mintegral S2S Inters " + message;
        LogUtil.LogDByDebug(message);
    }

    @Override
    protected BidRequest preLoadBid() {

        log(" preLoadBid");
        // The ids need at least three comma-separated parts; for "a,b,c" the app id is "a" and the
        // unit id is "c", and the middle part is not used here.
        String[] idfrist = adPlatConfig.adIdVals.split(",");
        if (idfrist.length < 3) {
            return null;
        }

        mAppid = idfrist[0];
        mUnitid = idfrist[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not ready, initialisation is started and this round returns null, so no
        // bid is made; a later call can bid once init is done.
        if (!MintegralSdkManager.getInstance().isInit()) {
            //init
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }

        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        BidRequest bidRequest = new BidRequest().setAppId(mAppid).setPlacementId(mUnitid).setPlatId(PriceFormatter.intToString(15))
                .setAdzTag(PriceFormatter.intToString(adPlatConfig.platId)).setInstl(1).setToken(buyerid).setSdkVer("MAL_17.1.61")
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

    @Override
    public void receiveBidResult(boolean isWin, double failedPrice, String failedType, Map<String, Object> extras) {
        super.receiveBidResult(isWin, failedPrice, failedType, extras);
        // Without a stored bid result there are no notice URLs to report, so only the base class
        // handling runs.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), failedPrice, failedType);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is built on the UI thread with an empty placement id and the unit id
                // from preLoadBid, and the listener is attached before loadFromBid runs.
                mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                if (mbBidNewInterstitialHandler != null) {
                    mbBidNewInterstitialHandler.setInterstitialVideoListener(videoListener);
                    //广告请求流程
                }
                if (!TextUtils.isEmpty(mPayload)) {
                    if (mbBidNewInterstitialHandler != null) {
                        mbBidNewInterstitialHandler.loadFromBid(mPayload);
                    }
                }
            }
        });


        // True only means the load task was posted; success or failure arrives later through the
        // listener.
        return true;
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
                if (mbBidNewInterstitialHandler != null) {
                    // Shows only when the bid creative is ready; otherwise the posted task does
                    // nothing.
                    if (mbBidNewInterstitialHandler.isBidReady()) {
                        //广告展示流程
                        mbBidNewInterstitialHandler.showFromBid();

                    }
                }
            }
        });
    }

    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:"+mBridgeIds);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess "+"请求成功"+mBridgeIds);
            //广告请求成功调用
            if (mbBidNewInterstitialHandler!= null && mbBidNewInterstitialHandler.isBidReady()){
                String creativeId = mbBidNewInterstitialHandler.getRequestId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else {
                notifyRequestAdFail(-999,"虽然返回成功，实际失败");
            }

        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
            log("id: "+mBridgeIds+"onResourceLoadFail "+"请求失败 errorCode :"+s);
            //广告请求失败调用
            notifyRequestAdFail(-999,s);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: "+ mBridgeIds +" onAdShow 展示广告");
            //广告播放成功调用
            notifyShowAd();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            log("id: "+ mBridgeIds +" onShowFail 展示失败"+s);
            //广告播放失败调用
            notifyShowAdError(-999,s);
            // A failed show is also reported as a close, so anything waiting for the close still
            // receives it.
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告"+mBridgeIds);
            //广告点击调用
            notifyClickAd();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 "+mBridgeIds);
            //广告关闭调用
            notifyCloseAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete 视频播放完成"+mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow=="+mBridgeIds);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // Only logged; the close itself is reported through onAdClose.
            log(" ==onAdCloseWithNIReward==  MBridgeIds :"+mBridgeIds);
        }
    };
}

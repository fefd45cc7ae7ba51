/*
 * Serves a Mintegral banner through client-side bidding. preLoadBid reads the unit id from the
 * third config entry, requests a bid sized to the banner, and reports the price asynchronously
 * while keeping the bid response. receiveBidResult sends the win or loss notice for that response,
 * and startRequestAd builds the banner view on the UI thread and loads it from the bid token.
 * startShowAd then adds the view to the container. adUnitId and responsed are set by preLoadBid,
 * so it must run before startRequestAd for a load to happen.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.ads.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import bidding.BidRequest;

public class MintegralC2SBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_C2S_ID = 326;
    private MBBannerView mMBBannerView;
    /**
     * Set only in preLoadBid, and it is the unit id the banner view is later set up with.
     */
    String adUnitId;
    /**
     * The last bid with a token and price, or null when the bid failed or has not answered; both
     * the load and the win or loss notice use it.
     */
    private BidResponsed responsed;

    public MintegralC2SBannerAdapter(ViewGroup container, Context ctx, BannerAdzConfig bannerConfig,
                                     AdPlatDistribConfig adPlatConfig, BannerAdCallback runtimeConfig) {
        super(container, ctx, bannerConfig, adPlatConfig, runtimeConfig);
    }

    private void log(String msg) {
        String tag = this.adPlatConfig.platId + "------Mintegral C2S Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Release runs on the UI thread and is skipped entirely when the activity is finishing,
        // leaving the view in place.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMBBannerView != null) {
                    mMBBannerView.release();
                    mMBBannerView = null;
                }
            }
        });
    }


    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Cleared first so that a token from an earlier round is never loaded or notified.
        responsed = null;
        String key = adPlatConfig.adIdVals;
        String[] params = key.split(",");
        // adIdVals is expected as "appId,appKey,unitId".
        if (params.length < 3) {
            return null;
        }
        adUnitId = params[2];
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // Without an initialized SDK, this starts init with the full config string and returns
        // null, so no bid is made in this round.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The bid size is the full screen width by 56dp converted to pixels, matching the portrait
        // banner built in startRequestAd.
        BidManager bidManager = new BidManager(new BannerBidRequestParams("",
                adUnitId,
                DisplayUtils.getScreenWidth(ctx),
                DisplayUtils.dpToPx(ctx, 56.0f)));

        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {

                log("onFailed msg " + msg);
                // A failed bid is reported as price 0.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {

                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken())
                        || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                } else {
                    // The price string is divided by 1000, so "1500" becomes 1.5; a non-numeric
                    // price makes parseDouble throw.
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                }
            }
        });
        bidManager.bid();  //bid

        // Returns an empty request at once, and the real price arrives later through
        // notifyBidPrice.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String winnerPlatform, Map<String, Object> extra) {
        // The base class is told first; notices go out only when a bid response was kept.
        super.receiveBidResult(isWin, winnerPrice, winnerPlatform, extra);
        if (responsed == null) {
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is sent with the "price not highest" loss code.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }

    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String key = adPlatConfig.adIdVals;
        String[] params = key.split(",");
        if (params.length < 3) {
            return false;
        }
        String appId = params[0];
        String appKey = params[1];
        String unitId = params[2];
        log(" unitid: " + unitId);
        // The three entries are checked here, but the view below is set up with adUnitId from
        // preLoadBid.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int screenWidth = DisplayUtils.getScreenWidth(UserAppHelper.getApplication());
                int screenHeight = DisplayUtils.getScreenHeight(UserAppHelper.getApplication());

                mMBBannerView = new MBBannerView(ctx);

                // landscape uses a fixed 320x50 size, portrait spans the screen width
                if (screenWidth > screenHeight) {
                    // On a 2400x1080 screen the banner is 320x50; on a 1080-wide portrait screen
                    // it is 1080 by 56dp in pixels.
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", adUnitId);
                } else {
                    mMBBannerView.init(new BannerSize(5, DisplayUtils.getScreenWidth(ctx), DisplayUtils.dpToPx(ctx, 56.0f)), "", adUnitId);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                // No close button and a refresh time of 0 are set.
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadFailed(MBridgeIds ids, String errMsg) {
                        log("onLoadFailed: " + errMsg);


                        // Load failures use the fixed code -999 with the SDK message.
                        notifyRequestAdFail(-999, errMsg);
                    }

                    @Override
                    public void onLogImpression(MBridgeIds ids) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onLoadSuccessed(MBridgeIds ids) {
                        log("onLoadSuccessed");
                        // Success is notified first, then the view's request id is stored as the
                        // creative id.
                        notifyRequestAdSuccess();
                        String creationId = mMBBannerView.getRequestId();
                        log("creativeId:" + creationId);
                        setCreativeId(creationId);


                    }

                    @Override
                    public void onClick(MBridgeIds ids) {
                        log("banner Clicked");

                        notifyClickAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds ids) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void closeFullScreen(MBridgeIds ids) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds ids) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds ids) {
                        log("banner onLeaveApp");
                    }
                });
                if (mMBBannerView != null) {
                    // The banner loads only from a bid token; without a kept response no load is
                    // issued and neither load callback fires.
                    if (responsed != null) {
                        mMBBannerView.loadFromBid(responsed.getBidToken());
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is null after onFinishClearCache or before startRequestAd, and then
                // nothing is added.
                if (mMBBannerView != null) {
                    addAdView(mMBBannerView);
                }

            }
        });


    }


}

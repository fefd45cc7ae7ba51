/*
 * Runs the load, bid and show lifecycle that interstitial adapters share, and leaves the
 * network-specific request, show and cleanup to subclasses. A load starts in handle or
 * handleBidder and goes through startLoadInter, which arms a timeout on a main-looper Handler and
 * then runs startRequestAd inside a task given to GdprAdsHelper. Subclasses answer through
 * notifyRequestAdSuccess or notifyRequestAdFail, which post onto the same Handler, so the outcome
 * and the timeout are settled on the main thread against mState. A subclass can also report a
 * price through notifyBidPrice. The bidding type decides whether an outcome reaches coreListener
 * as a bid price or as a receive success or failure.
 */
package com.synovan.adapters;

import adlistener.CoreListener;
import lorveno.AdPlatDistribConfig;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.common.utils.AppInitHelper;
import com.ads.utils.AdShowCounter;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.GdprAdsHelper;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

import bidding.BidRequest;
import lorveno.NativeDrawAdzConfig;

public abstract class BaseInterstitialAdapter2 extends BaseAdapter {

    /**
     * Every listener call checks for null first, because finish sets this to null and events after
     * that must be dropped.
     */
    protected CoreListener coreListener;

    /**
     * Holds the timeout runnables and the delayed result posts, so stopLoad can cancel all of them
     * with one call.
     */
    private Handler mHandler;
    /**
     * Lets notifyCloseAd handle only one close per show; addFullScreenView clears it again.
     */
    protected volatile boolean isInterClose;

    protected boolean canReportShow = false;
    /**
     * Show start in epoch seconds, written by notifyShowAd. notifyCloseAd treats 0 as no recorded
     * show and resets it to 0 after reporting.
     */
    private long intersShowTime = 0;
    protected double mReqInter = 0;

    /**
     * After stopLoad sets this, every startLoadInter fails at once; only the constructor sets it
     * back to false.
     */
    private boolean mStopLoad = false;

    protected boolean isCanReportControllerIconShow = true;

    public BaseInterstitialAdapter2(Context ctx, NativeDrawAdzConfig adzConfig, AdPlatDistribConfig adPlatConfig, CoreListener coreListener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
        // Uses the main looper, so every posted runnable below and the listener calls they make
        // run on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mStopLoad = false;
    }

    @Override
    public boolean handle(int requsetType) {

        setNewConfig();

        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            notifyRequestAdSuccess();
            return false;
        } else {
            startLoadInter();
        }
        return false;
    }

    public abstract boolean startRequestAd();

    @Override
    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    @Override
    public abstract boolean isLoaded();

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void finish() {
        // Subclass cleanup runs while coreListener is still set; the listener is dropped only
        // afterwards.
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void stopLoad() {
        mStopLoad = true;
        // Cancels pending timeouts and delayed result posts, so none of them reaches the listener
        // after this.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Used only for failures found before a request starts. mState stays STATE_START until the
     * post runs 300 ms later.
     */
    private void notifyOnReceiveAdFailed(String msg) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = BaseAdapter.STATE_FAIL;
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(BaseInterstitialAdapter2.this, msg);
                }
            }
        }, 300);
    }

    /**
     * Set when a request actually starts. It is the base for the 500 ms hold-back in both notify
     * methods.
     */
    private long mFirstRequestTime;


    @Override
    public void notifyRequestAdSuccess() {

        long time = 0;
        if ((System.currentTimeMillis() - mFirstRequestTime) >= 500) {
            time = 0;
        } else {
            time = 500;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, time);

    }

    /**
     * handleBidder arms this for preload C2S bids. When it fires, it marks the bid as timed out
     * and reports price 0, and notifyBidPrice then ignores any later price.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            isBidTimeOut = true;
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(BaseInterstitialAdapter2.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };

    /**
     * startLoadInter arms this for getReqOutTime milliseconds. A bidding adapter without preload
     * first reports a zero price. After that, only a request still in STATE_REQUEST is failed.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {

            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }

            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true;
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(BaseInterstitialAdapter2.this);
                }
            }

            // A success or failure already delivered has moved mState on, so a late timeout stops
            // here.
            if (mState != BaseAdapter.STATE_REQUEST) {
                return;
            }

            setLoadFail("time out");
            // C2S without preload only records the failure. Other types report a timeout and a
            // receive failure, and S2S also calls finish, which clears the listener.
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                recordAdReqInterReceiveMessage(false);
            } else {
                reportTimeOutFail();
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(BaseInterstitialAdapter2.this, "time out");
                }
                if (getBiddingType() == AdsBidType.S2S) {
                    finish();
                }
            }
        }
    };

    /**
     * The STATE_REQUEST check drops a failure that arrives after a timeout, after a success, or
     * after an earlier failure. The state change and the timeout cancel come before any report.
     */
    private void delayFail(int code, String errorCode) {
        if (mState != BaseAdapter.STATE_REQUEST) {
            return;
        }
        mState = BaseAdapter.STATE_FAIL;
        mHandler.removeCallbacks(TimeDownRunnable);

        // C2S without preload reports the failure as a zero bid price, not as a receive failure.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(BaseInterstitialAdapter2.this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(code, errorCode);
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(BaseInterstitialAdapter2.this, errorCode);
            }
        }

        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }

        setLoadFail("fail");
    }

    /**
     * Unlike delayFail, a bidding adapter passes even after mState has left STATE_REQUEST. For
     * example, a success that arrives after TimeDownRunnable set STATE_FAIL still reaches the
     * listener.
     */
    private void delaySuccess() {

        if (mState != BaseAdapter.STATE_REQUEST && !isBidding()) {
            return;
        }

        mState = BaseAdapter.STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        if (isCacheRequest() || isBidding()) {
            reportRequestAdScucess();
        }
        canReportShow = true;
        // The WTF count, set to 0 when the request went out in startLoadInter, becomes 1 here.
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }


    private void setLoadFail(String msg) {
        mState = BaseAdapter.STATE_FAIL;
    }

    @Override
    public void notifyRequestAdFail(int code, String msg) {
        long time = 0;
        if ((System.currentTimeMillis() - mFirstRequestTime) >= 500) {
            time = 0;
        } else {
            time = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(code, msg);
            }
        }, time);
    }


    @Override
    public void receiveBidResult(boolean isSuccess, double newPrice, String lossReason, Map<String, Object> extra) {
        // Set before delegating, so checkReceiveBidResult skips a second result.
        isReceiveBidResult = true;
        super.receiveBidResult(isSuccess, newPrice, lossReason, extra);
    }

    @Override
    public void checkReceiveBidResult(boolean isTimeOut, double newPrice, String lossReason, Map<String, Object> extra) {
        if (!isReceiveBidResult) {
            receiveBidResult(isTimeOut, newPrice, lossReason, extra);
        }
    }

    @Override
    public void notifyClickAd() {
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    @Override
    public void notifyCloseAd() {
        if (isInterClose) {
            return;
        }
        isInterClose = true;
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
        // report how long the ad was shown, in seconds, capped at one hour
        long showDtime = System.currentTimeMillis() / 1000;

        long stime = intersShowTime;
        int showTime = (int)(showDtime - stime);
        // No duration is reported when no show was recorded or the clock went backwards. For
        // example, a show at 1000 s closed at 1045 s reports 45, and one closed 5000 s later
        // reports 3600.
        if (stime != 0 && showTime >= 0) {
            intersShowTime = 0;
            if (showTime >= 3600) {
                showTime = 3600;
            }
            reportIntersClose(showTime);
            reportIconCloseEvent();
        }

        // Goes back to STATE_START, the same state startLoadInter begins from.
        mState = STATE_START;

        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    private static final String ICON_ADS_CLICK_EVENT = "ad_native_feed_entry_click";
    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_icon_time";

    private void reportIconCloseEvent() {
        HashMap<String, Object> paramMap = new HashMap<>();
        // Sent under the click event name, with icon_event set to close.
        paramMap.put("icon_event", "close");
        AppInitHelper.reportEvent(ICON_ADS_CLICK_EVENT, paramMap, 1, 4);
    }


    @Override
    public void notifyShowAd() {
        // Delegates with no parameter and error code 0.
        notifyShowAd(null, 0);
    }

    public void notifyShowAd(String param, int errorCode) {
        intersShowTime = System.currentTimeMillis() / 1000;

        // onShowAd reaches a listener at most once per load: the flag is cleared here and set again
        // by the adapter when a load starts. reportShowAd still runs on every call.
        if (isCanReportControllerIconShow) {
            // The flag is cleared only when a listener is set, so a show with no listener leaves
            // the next show able to call onShowAd.
            if (coreListener != null) {
                isCanReportControllerIconShow = false;
                coreListener.onShowAd(this);
            }
        }
        reportShowAd(param, errorCode);
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        // Only reports the error; state and listener are left unchanged.
        reportShowAdError(code, msg);
    }


    /**
     * Created on the first addFullScreenView and reused after that; notifyCloseAd removes its
     * view.
     */
    private FullScreenViewUtil fullScreenViewUtil = null;

    @Override
    public void addFullScreenView() {
        isInterClose = false;
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(ctx);
        }
        fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
            @Override
            public void onTouchCloseAd() {
                notifyCloseAd();
            }
        });
    }

    @Override
    public void requestTimeOut() {
    }

    public void startLoadInter() {
        mState = STATE_START;
        // A stopped adapter fails silently: it sets STATE_FAIL and makes no listener call.
        if(mStopLoad){
            mState = BaseAdapter.STATE_FAIL;
            return;
        }
        if (!isBidding() && !canReqInterAd()) {
            notifyOnReceiveAdFailed("canReqInterAd false");
            return;
        }

        // The four-limit check applies only to WTF; the canReqInterAd gate applies only to
        // adapters that are not bidding.
        if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF){
            notifyOnReceiveAdFailed("show four limit");
            return;
        }

        // The request time and STATE_REQUEST are set before the timeout is armed, so the timeout
        // and the hold-back both measure from here.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;

        // Armed before the request task, so a request that never reports back still ends in
        // TimeDownRunnable.
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        GdprAdsHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                // startRequestAd returns whether a request actually went out.
                if (startRequestAd()) {
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    } else {
                        if (isCacheRequest()) {
                            reportRequestAd();
                        }
                    }
                    if (getBiddingType() == AdsBidType.WTF) {
                        setNumCount(0);
                    }
                } else {
                    // A request that could not start cancels the timeout and fails with no
                    // receive-failure callback. C2S adapters still get an onBidPrice call.
                    if (getBiddingType() == AdsBidType.C2S) {
                        if (coreListener != null) {
                            coreListener.onBidPrice(BaseInterstitialAdapter2.this);
                        }
                    }
                    mHandler.removeCallbacks(TimeDownRunnable);
                    mState = BaseAdapter.STATE_FAIL;
                }
            }
        });
    }

    public void notifyRequestAdSuccess(double price) {
        // A success that carries a price goes only through notifyBidPrice and skips the 500 ms
        // hold-back.
        notifyBidPrice(price);
    }

    public void notifyBidPrice(double price) {
        // Ignored unless bidding and neither deadline has passed. For C2S, both timeouts are
        // cancelled once a price arrives.
        if (!isBidding() || isBidTimeOut || isTimeOut) {
            return;
        }
        if (getBiddingType() == AdsBidType.C2S) {
            mHandler.removeCallbacks(BidTimeDownRunnable);
            mHandler.removeCallbacks(TimeDownRunnable);
        }

        setBidAdPrice(price);

        if (price > 0) {
            notifyBidPriceRequestSuccess();
            // A positive price below the floor is reported as a loss just above the floor, and
            // then the price is zeroed. For example, floor 1.0 and price 0.8 report a loss between
            // 1.0 and 1.01 and store 0.0.
            if (price < floorPrice) {
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
                setBidAdPrice(0.0);
            }
        } else {
            notifyReportBidPriceRequestFail("price 0");
            setBidAdPrice(0.0);
        }

        if (coreListener != null) {
            coreListener.onBidPrice(BaseInterstitialAdapter2.this);
        }
    }


    protected BidRequest preLoadBid() {
        // By default no bid request is made; a subclass that bids ahead returns one, and
        // handleBidder hands it back to the caller.
        return null;
    }

    @Override
    public BidRequest handleBidder() {

        // Resets the bid timeout flag and the price for each bidding round.
        isBidTimeOut = false;
        setBidAdPrice(0.0);

        BidRequest bidRequest = preLoadBid();

        if (bidRequest != null) {
            notifyBidPriceRequest();
        }

        if (getBiddingType() == AdsBidType.C2S) {
            if (isPreLoadBid()) {
                int count = getReqOutTime();
                // With no request to wait for, the delay is 0, so the zero price is reported on
                // the next turn of the handler.
                if (bidRequest == null) {
                    count = 0;
                }
                mHandler.postDelayed(BidTimeDownRunnable, count);
            } else {
                startLoadInter();
            }
        }

        return bidRequest;
    }

    @Override
    public Double getShowNumPercent() {
        // The counter key joins adzId, platId and 2, for example "a1_141_2". A percent of 0 gives
        // Infinity, or NaN when the count is also 0.
        double num = AdShowCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + 2);
        return num / adPlatConfig.percent;
    }

}

/*
 * Drives one ad platform within one ad slot for the controllers. handle starts a request, and
 * subclasses load through startRequestAd and answer through notifyRequestAdSuccess,
 * notifyRequestAdFail or notifyBidPrice. The base turns these answers into state changes, callback
 * hooks and event reports. A main-looper handler runs the request timeout, the bid deadline and
 * the 500 ms hold on early results. Waterfall (WTF) adapters are priced by their config, and every
 * other bid type by the bid it reports, where a bid below the floor is marked lost. The show flow
 * counts and reports shows, clicks, show errors and close times.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdShowCounter;
import com.ads.utils.AdsUtil;
import com.ads.utils.EcpmValueManager;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.LogUtil;
import com.common.common.utils.PriceFormatter;
import com.jh.adquality.AdQualityStore;
import com.jh.adquality.HighestAdContext;
import com.jh.report.LevelReporter;
import com.jh.sdk.GameParamProvider;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bidding.ExplorePlat;
import app.bidding.FloorConfig;
import bidding.BidRequest;
import bidding.BidResult;
import lorveno.AdPlatDistribConfig;
import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import network.HttpUtil;

/**
 * Base of every network adapter the controllers drive. A request moves from STATE_START to
 * STATE_REQUEST and then to STATE_SUCCESS or STATE_FAIL; the timers run on a main-looper handler.
 * The format bases turn the results into their controller's callbacks (the callback* hooks), and
 * every step is reported to the event server with the slot's report map.
 */
public abstract class BaseAdapter {
    /**
     * mState takes only these four values. Most result paths act only while it is STATE_REQUEST.
     */
    public static final int STATE_START = 0;
    public static final int STATE_REQUEST = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    public Context ctx;
    public AdzBaseConfig adzConfig;
    public AdPlatDistribConfig adPlatConfig;
    public ViewGroup rootView;
    /**
     * Read only by getShowType, together with isTimeOutSuccess.
     */
    public int reLoadTime = 0;
    public volatile boolean reloading = false;
    /**
     * Set by setSecondPriceMax from a MAX auction's second price and its backup.
     */
    public double second_max_bid_price = 0;
    public double second_max_bid_price_backup = 0;

    protected volatile int mState = STATE_START;
    /**
     * Reset at each startLoad. Once set by a timeout, notifyBidPrice drops every price.
     */
    protected volatile boolean isTimeOut = false;
    /**
     * Set when a waterfall fill arrives after its timeout; getShowType reads it.
     */
    protected volatile boolean isTimeOutSuccess = false;
    protected volatile boolean isBidTimeOut = false;
    /**
     * Keeps checkReceiveBidResult from overwriting a result that already came in.
     */
    protected volatile boolean isReceiveBidResult = false;
    protected boolean canReportData = true;
    protected boolean canReportBidding = true;
    protected String creativeId = "";
    /**
     * A bidder's floor: a positive bid below it is marked lost in notifyBidPrice.
     */
    protected double floorPrice = 0;

    /**
     * Every timer, delayed result and reload runs on this handler, and stopLoad clears them all at
     * once.
     */
    private final Handler baseHandler = new Handler(Looper.getMainLooper());
    private AdsBidType biddingType = AdsBidType.WTF;
    /**
     * Milliseconds. The default is 10 s; the slot config gives seconds, so 2.5 becomes 2500.
     */
    private int reqOutTime = 10000;
    private volatile double bidAdPrice = 0;
    private boolean canExplore = false;
    private boolean canReload = false;
    /**
     * Once set by stopLoad, every later startLoad fails at once. Nothing in this class clears it.
     */
    private boolean stopLoad = false;
    /**
     * A config handed over by reSetConfig, held here until setNewConfig applies it at the next
     * handle.
     */
    private AdPlatDistribConfig newAdPlatConfig;
    private HighestAdContext adQualityReportContext;
    protected ExplorePlat.ExploreReportMeta customExploreReportMeta;
    private List<HashMap<String, Object>> maxPriceSuccessPlat;
    private double maxSecondPrice = 0;
    private double maxSecondPriceBackUp = 0;
    private int priceAdzPlat = 0;
    private double losePrice = 0;
    private String losePlat = "";
    private boolean showFailMainPlat = false;
    /**
     * Armed by each fill and used up by the first notifyShowAd, so a fill reports one show however
     * often it is displayed.
     */
    private boolean canReportShow = false;
    /**
     * Start of the current request, read by holdTime and by the fill and fail times in reports.
     */
    private long requestStartTime = 0;
    private long rotaRequestTime = 0;
    private boolean sdkShowCallback = false;
    private boolean sdkRevenueCallback = false;
    /**
     * Seconds since the epoch at which the show started; 0 means no show is open.
     */
    private long showStartTime = 0;

    protected BaseAdapter() {
    }

    protected BaseAdapter(ViewGroup rootView, Context ctx, AdzBaseConfig adzConfig, AdPlatDistribConfig adPlatConfig) {
        this.rootView = rootView;
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        // A timeout of 0 or less in the slot config keeps the 10 s default.
        if (adzConfig != null && adzConfig.reqOutTime > 0) {
            this.reqOutTime = (int) (adzConfig.reqOutTime * 1000);
        }
    }

    // ------------------------------------------------------------ what each adapter implements

    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    /**
     * A loaded ad waiting to show; adapters that hold an SDK ad object answer from it.
     */
    public boolean isLoaded() {
        // STATE_SUCCESS is set by delaySuccess, and for C2S also by a positive notifyBidPrice.
        return mState == STATE_SUCCESS;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void requestTimeOut() {
    }

    public void requestC2STimeOut() {
    }

    // ------------------------------------------------------------ controller callbacks (format bases)

    protected void callbackBidPrice() {
    }

    protected void callbackLoaded() {
    }

    protected void callbackLoadFailed(String msg) {
    }

    protected void callbackShow() {
    }

    protected void callbackClick() {
    }

    protected void callbackClose() {
    }

    // ------------------------------------------------------------ request flow

    public boolean handle(int requestType) {
        // The pending platform config is applied before anything else, so this request uses it.
        setNewConfig();
        // A C2S adapter without a preloaded bid only reports success here; the real load starts
        // from handleBidder.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            notifyRequestAdSuccess();
            return false;
        }
        return startLoad();
    }

    /**
     * Runs the limit checks, arms the timeout and then hands startRequestAd to GdprAdsHelper's
     * async task. Returns true once the request is handed over, and false when a check stops it.
     */
    private boolean startLoad() {
        mState = STATE_START;
        // Clears the flag left by an earlier timeout, so prices and results of this request count
        // again.
        isTimeOut = false;
        if (stopLoad) {
            mState = STATE_FAIL;
            return false;
        }
        // Only waterfall adapters wait out the request interval. A failed check reaches the
        // controller through postFail, not through the return value alone.
        if (!isBidding() && !canReqInterAd()) {
            postFail("canReqInterAd false");
            return false;
        }
        // The four request and show counters limit only waterfall adapters.
        if (getBiddingType() == AdsBidType.WTF && !canShowFourLimit()) {
            postFail("show four limit");
            return false;
        }
        requestStartTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        // Armed before the request starts, so a network that never answers still ends in a
        // timeout.
        baseHandler.postDelayed(timeDownRunnable, getReqOutTime());
        GdprAdsHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                if (startRequestAd()) {
                    // A C2S adapter without a preloaded bid reports a bid request. Any other
                    // adapter reports a plain request, and only when isCacheRequest is true (the
                    // default).
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    } else if (isCacheRequest()) {
                        reportRequestAd();
                    }
                    if (getBiddingType() == AdsBidType.WTF) {
                        // A waterfall request is counted as type 0 once the network accepted it.
                        setNumCount(0);
                    }
                } else {
                    // A request that cannot start gets no failure callback; a C2S bidder still
                    // answers with its (zero) price so the auction does not wait for it.
                    baseHandler.removeCallbacks(timeDownRunnable);
                    mState = STATE_FAIL;
                    if (getBiddingType() == AdsBidType.C2S) {
                        callbackBidPrice();
                    }
                }
            }
        });
        return true;
    }

    private void postFail(final String msg) {
        // The failure arrives 300 ms later on the main looper, after handle has already returned
        // false.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = STATE_FAIL;
                callbackLoadFailed(msg);
            }
        }, 300);
    }

    /**
     * Runs getReqOutTime ms after startLoad unless a result removed it first.
     */
    private final Runnable timeDownRunnable = new Runnable() {
        @Override
        public void run() {
            // A waterfall adapter records the timeout as a failed receive for the request interval
            // rule.
            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }
            // A bidder without a preloaded bid answers with price 0 whatever the state, so the
            // auction need not wait for it.
            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true;
                setBidAdPrice(0);
                callbackBidPrice();
            }
            // A request that already succeeded or failed stops here.
            if (mState != STATE_REQUEST) {
                return;
            }
            isTimeOut = true;
            // With the state set to fail, later notifyRequestAdFail calls are ignored. A late
            // waterfall fill counts only through notifyWFRequestAdSuccessWithTimeOut.
            setLoadFail();
            // The controller hears of the timeout before the adapter's own requestTimeOut, which
            // mostly finishes the adapter and so drops the controller's callback.
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                // The zero price above already told the controller, so this path only records the
                // failure and sends no load failure.
                recordAdReqInterReceiveMessage(false);
            } else {
                reportTimeOutFail();
                callbackLoadFailed("time out");
            }
            requestTimeOut();
            // An S2S adapter is finished after its timeout, which clears its cache through
            // onFinishClearCache.
            if (getBiddingType() == AdsBidType.S2S) {
                finish();
            }
        }
    };

    /**
     * Deadline of a bid round that handleBidder arms for a C2S adapter whose isPreLoadBid is true.
     * It ends the round with price 0.
     */
    private final Runnable bidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            isBidTimeOut = true;
            setBidAdPrice(0);
            callbackBidPrice();
            recordAdReqInterReceiveMessage(false);
            requestC2STimeOut();
        }
    };

    /**
     * A result that arrives within 500 ms of the request start is held until 500 ms have passed.
     */
    private long holdTime() {
        // A request started 200 ms ago gets the full 500 ms hold, not the 300 ms that remain; one
        // started 600 ms ago gets none. With no request started, requestStartTime is 0, so there
        // is no hold.
        return System.currentTimeMillis() - requestStartTime >= 500 ? 0 : 500;
    }

    /**
     * delaySuccess runs on the main looper after the hold, in order with the timers.
     */
    public void notifyRequestAdSuccess() {
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, holdTime());
    }

    /**
     * Only routes to notifyBidPrice; this overload does not mark the load as a success.
     */
    public void notifyRequestAdSuccess(double price) {
        notifyBidPrice(price);
    }

    /**
     * A waterfall fill that came in after the request had timed out still counts, marked as such.
     */
    public void notifyWFRequestAdSuccessWithTimeOut() {
        // Reopens only a request that the timeout failed. In every other state it acts like
        // notifyRequestAdSuccess.
        if (isTimeOut && mState == STATE_FAIL) {
            isTimeOutSuccess = true;
            mState = STATE_REQUEST;
        }
        notifyRequestAdSuccess();
    }

    private void delaySuccess() {
        // A waterfall fill counts only while requesting. A bidder's fill counts in any state, for
        // example after notifyBidPrice set STATE_SUCCESS.
        if (mState != STATE_REQUEST && !isBidding()) {
            return;
        }
        mState = STATE_SUCCESS;
        baseHandler.removeCallbacks(timeDownRunnable);
        callbackLoaded();
        // The success report goes out only where a request report was sent: cache requests and
        // bidders.
        if (isCacheRequest() || isBidding()) {
            reportRequestAdScucess();
        }
        canReportShow = true;
        if (getBiddingType() == AdsBidType.WTF) {
            // Counts the fill as type 1 and records the successful receive for the interval rule.
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }

    public void notifyRequestAdFail(final int code, final String msg) {
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(code, msg);
            }
        }, holdTime());
    }

    public void notifyRequestAdFail(String code, String msg) {
        // A code that is not a number becomes -999.
        notifyRequestAdFail(PriceFormatter.toInt(code, -999), msg);
    }

    private void delayFail(int code, String msg) {
        // A failure after the timeout, after success or after stopLoad is ignored.
        if (mState != STATE_REQUEST) {
            return;
        }
        mState = STATE_FAIL;
        baseHandler.removeCallbacks(timeDownRunnable);
        // A C2S adapter without a preloaded bid fails as a price 0 bid, not as a load failure.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            callbackBidPrice();
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(code, msg);
            callbackLoadFailed(msg);
        }
        // A waterfall adapter also records the failure for the request interval rule.
        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }
    }

    /**
     * Starts a bid round: resets the flags and the price, asks preLoadBid for a request, and
     * starts the real load now for a C2S adapter without a preloaded bid. Returns the bid request,
     * or null.
     */
    public BidRequest handleBidder() {
        isBidTimeOut = false;
        isReceiveBidResult = false;
        setBidAdPrice(0);
        boolean bidDeadline = getBiddingType() == AdsBidType.C2S && isPreLoadBid();
        if (bidDeadline) {
            // Set before the bid request goes out: this round runs off the main looper, and the bid
            // may answer there (and remove the deadline) before preLoadBid returns.
            baseHandler.postDelayed(bidTimeDownRunnable, getReqOutTime());
        }
        BidRequest bidRequest = preLoadBid();
        if (bidRequest != null) {
            notifyBidPriceRequest();
        } else if (bidDeadline) {
            baseHandler.removeCallbacks(bidTimeDownRunnable);
            baseHandler.post(bidTimeDownRunnable);
        }
        // The load of this adapter gives its price later through notifyBidPrice.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            startLoad();
        }
        return bidRequest;
    }

    /**
     * Subclasses return the request to bid with before loading; null means no preloaded bid.
     */
    protected BidRequest preLoadBid() {
        return null;
    }

    protected boolean isPreLoadBid() {
        // By default only S2S and BKS bid before loading; subclasses may override this.
        return getBiddingType() == AdsBidType.S2S || getBiddingType() == AdsBidType.BKS;
    }

    /**
     * A price from a bidder. Late prices and prices of waterfall adapters are dropped; a price below
     * the floor loses at once.
     */
    public void notifyBidPrice(double price) {
        // Waterfall prices are dropped, and so is every price after either timeout.
        if (!isBidding() || isBidTimeOut || isTimeOut) {
            return;
        }
        // For C2S the price ends the request: both timers are removed, and the state becomes
        // success for a positive price and fail otherwise.
        if (getBiddingType() == AdsBidType.C2S) {
            baseHandler.removeCallbacks(bidTimeDownRunnable);
            baseHandler.removeCallbacks(timeDownRunnable);
            mState = price > 0 ? STATE_SUCCESS : STATE_FAIL;
        }
        setBidAdPrice(price);
        if (price > 0) {
            notifyBidPriceRequestSuccess();
            // With a floor of 0.5 and a price of 0.3, the bid is first reported as a success, then
            // marked lost at 0.5 plus less than 0.01 with reason "wtf". The bid becomes 0, so the
            // controller sees no price.
            if (price < floorPrice) {
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
                setBidAdPrice(0.0);
            }
        } else {
            notifyReportBidPriceRequestFail("price 0");
            setBidAdPrice(0.0);
        }
        // Every price that gets past the first check reaches the controller here, including a
        // zero.
        callbackBidPrice();
    }

    /**
     * The remote auction's answer for this platform: its price becomes the bid.
     */
    public void onBidResult(BidResult bidResult) {
        // Unlike notifyBidPrice, this applies no floor check and sends no callback.
        if (bidResult == null) {
            return;
        }
        setBidAdPrice(bidResult.getPrice());
        if (bidResult.getPrice() > 0) {
            notifyBidPriceRequestSuccess();
        } else {
            notifyReportBidPriceRequestFail("price 0");
        }
    }

    public void receiveBidResult(boolean isSuccess, double newPrice, String lossReason, Map<String, Object> extra) {
        isReceiveBidResult = true;
        // Only a loss records a price and a platform; a win just sets the flag.
        if (!isSuccess) {
            losePrice = newPrice;
            losePlat = lossReason == null ? "" : lossReason;
        }
    }

    public void checkReceiveBidResult(boolean isTimeOut, double newPrice, String lossReason, Map<String, Object> extra) {
        // The first result that arrives is kept; later calls do nothing.
        if (!isReceiveBidResult) {
            receiveBidResult(isTimeOut, newPrice, lossReason, extra);
        }
    }

    /**
     * For S2S adapters: tells the bidder whether it won, through its win or loss notice url.
     */
    public void notifyDisplayWinner(boolean isWin, String nurl, String lurl, double price, String reason) {
        // A win uses the notice url and a loss the loss url. An empty url sends nothing.
        String url = isWin ? nurl : lurl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A price of 1.25 turns ${AUCTION_PRICE} into "1.25", and a null reason leaves
        // ${AUCTION_LOSS} empty.
        final String noticeUrl = url.replace("${AUCTION_PRICE}", String.valueOf(price))
                .replace("${AUCTION_LOSS}", reason == null ? "" : reason);
        GdprAdsHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                HttpUtil.requestUrl(noticeUrl, 3000);
            }
        });
    }

    /**
     * For OpenRTB adapters: the billing notice once the ad displayed.
     */
    public void notifyAdDisplay(String burl, double price) {
        // The billing url goes through the win path with an empty reason.
        notifyDisplayWinner(true, burl, null, price, "");
    }

    public void finish() {
        onFinishClearCache();
    }

    public void stopLoad() {
        stopLoad = true;
        // Removes every pending timeout, delayed result and reload, so nothing more from this
        // handler reaches the controller.
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * reloading stays true until the delay has passed. The new request starts only if the adapter
     * is then neither requesting nor holding a fill.
     */
    public void reLoad(long delay) {
        reloading = true;
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloading = false;
                if (mState != STATE_REQUEST && mState != STATE_SUCCESS) {
                    handle(0);
                }
            }
        }, delay);
    }

    // ------------------------------------------------------------ show flow

    public void notifyShowAd() {
        showStartTime = System.currentTimeMillis() / 1000;
        AdQualityStore.getInstance().safeRecordEvent(getAdQualityAdzPlat(), adzConfig.adzType, 0);
        // Only the first display of each fill is reported and counted; every display still reaches
        // the controller.
        if (canReportShow) {
            canReportShow = false;
            reportShowAd();
        }
        callbackShow();
    }

    /**
     * Only recorded and reported; the controller gets no callback from this.
     */
    public void notifyShowAdError(int code, String msg) {
        AdQualityStore.getInstance().safeRecordEvent(getAdQualityAdzPlat(), adzConfig.adzType, 3);
        reportShowAdError(code, msg);
    }

    public void notifyClickAd() {
        reportClickAd();
        callbackClick();
    }

    public void notifyCloseAd() {
        if (showStartTime != 0) {
            // Whole seconds, at most 3600. A show started at 1000 s and closed at 1042 s reports
            // 42. Nothing is reported when no show is open or the clock went back.
            long showTime = Math.min(System.currentTimeMillis() / 1000 - showStartTime, 3600);
            showStartTime = 0;
            if (showTime >= 0) {
                reportIntersClose((int) showTime);
            }
        }
        // Back to STATE_START, so reLoad and isRequestAndLoad treat the adapter as free for a new
        // request.
        mState = STATE_START;
        callbackClose();
    }

    /**
     * The show did not start within the show timeout.
     */
    public void notifyShowTimeOut() {
        AdQualityStore.getInstance().safeRecordEvent(getAdQualityAdzPlat(), adzConfig.adzType, 3);
        reportAdsEvent(24, null);
    }

    public void addFullScreenView() {
    }

    public void notifyBidPriceHeigh() {
        LogUtil.LogDByDebug(adPlatConfig.platId + " bid wins the round at " + getAdPrice());
    }

    // ------------------------------------------------------------ state

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public AdPlatDistribConfig getAdPlatConfig() {
        return adPlatConfig;
    }

    public AdPlatDistribConfig getNewAdPlatConfig() {
        return newAdPlatConfig;
    }

    public AdzBaseConfig getAdzConfig() {
        return adzConfig;
    }

    public String getAdzCode() {
        return adzConfig == null ? "" : adzConfig.adzCode;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public void reSetConfig(AdzBaseConfig adzConfig, AdPlatDistribConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.newAdPlatConfig = adPlatConfig;
    }

    /**
     * A config handed over by reSetConfig takes effect at the next request.
     */
    protected void setNewConfig() {
        if (newAdPlatConfig != null) {
            adPlatConfig = newAdPlatConfig;
            newAdPlatConfig = null;
        }
    }

    /**
     * The price the controllers compare: a bidder's bid, a waterfall platform's configured price.
     */
    public Double getAdPrice() {
        // For a bidder this is the last bid: 0 before a price, after a timeout or after a loss
        // below the floor.
        if (isBidding()) {
            return bidAdPrice;
        }
        return adPlatConfig.price;
    }

    /**
     * The configured price: the floor for a bidder, the waterfall tier otherwise.
     */
    public double getConfigAdPrice() {
        return isBidding() ? floorPrice : adPlatConfig.price;
    }

    public double getBidOrWfFloorPrice() {
        return getConfigAdPrice();
    }

    public void setBidAdPrice(double price) {
        bidAdPrice = price;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public AdsBidType getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(AdsBidType biddingType) {
        this.biddingType = biddingType;
    }

    /**
     * Every bid type other than WTF counts as bidding.
     */
    public boolean isBidding() {
        return biddingType != AdsBidType.WTF;
    }

    public int getReqOutTime() {
        return reqOutTime;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    public boolean getStateRequest() {
        return mState == STATE_REQUEST;
    }

    public boolean getStateSuccess() {
        return mState == STATE_SUCCESS;
    }

    public boolean getStateFail() {
        return mState == STATE_FAIL;
    }

    public void setStateStart() {
        mState = STATE_START;
    }

    public void setLoadFail() {
        mState = STATE_FAIL;
    }

    public boolean isRequestAndLoad() {
        return mState == STATE_REQUEST || mState == STATE_SUCCESS;
    }

    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    public boolean canExplore() {
        return canExplore;
    }

    public void setCanExplore(boolean canExplore) {
        this.canExplore = canExplore;
    }

    public boolean canReload() {
        return canReload;
    }

    public void setCanReload(boolean canReload) {
        this.canReload = canReload;
    }

    public boolean isCacheRequest() {
        return true;
    }

    public boolean canShowOrCacheLoad() {
        return true;
    }

    /**
     * Seconds the controller waits for the show to start; the platform's own value, kept within
     * the allowed range.
     */
    public int getShowOutTime() {
        // The config value is in seconds; the result is in milliseconds.
        return AdsUtil.getInstance().getShowOutTime(adPlatConfig.showOutTime) * 1000;
    }

    /**
     * Shows of this platform per share point; the tie-break among equal waterfall prices.
     */
    public Double getShowNumPercent() {
        // Type 2 is the show count that setNumCount(2) writes under this same key. For example, 30
        // shows with percent 20 give 1.5.
        double num = AdShowCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + 2);
        return num / adPlatConfig.percent;
    }

    public boolean isMaxPlat() {
        return AdsUtil.getInstance().isMaxId(getAdPlatId());
    }

    public List<HashMap<String, Object>> getMaxPriceSuccessPlat() {
        return maxPriceSuccessPlat;
    }

    public void setMaxPriceSuccessPlat(List<HashMap<String, Object>> maxPriceSuccessPlat) {
        this.maxPriceSuccessPlat = maxPriceSuccessPlat;
    }

    public int getPriceAdzPlat() {
        // A non-zero adzPlat from setSecondPriceMax takes precedence over the config's.
        return priceAdzPlat != 0 ? priceAdzPlat : adPlatConfig.adzPlat;
    }

    public int getAdQualityAdzPlat() {
        return getPriceAdzPlat();
    }

    public void setSecondPriceMax(double secondBidPrice, double secondBidPriceBackUp, int priceAdzPlat) {
        this.second_max_bid_price = secondBidPrice;
        this.second_max_bid_price_backup = secondBidPriceBackUp;
        this.priceAdzPlat = priceAdzPlat;
    }

    public void setMaxSecondPrice(double price) {
        maxSecondPrice = price;
    }

    public void setMaxSecondPriceBackUp(double price) {
        maxSecondPriceBackUp = price;
    }

    public double getMaxSecondPrice() {
        return maxSecondPrice;
    }

    public double getMaxSecondPriceBackUp() {
        return maxSecondPriceBackUp;
    }

    /**
     * The platform id a MAX fill is priced under: the child network's, or MAX's own.
     */
    public int getMaxPricePlatId(AdzInfo adzInfo) {
        // A null adzInfo means the fill was not attributed to a child network.
        return adzInfo == null ? getAdPlatId() : adzInfo.platformId;
    }

    public int getMaxPriceAdzPlat(AdzInfo adzInfo) {
        return adzInfo == null ? adPlatConfig.adzPlat : adzInfo.adzPlat;
    }

    public double getLosePrice() {
        return losePrice;
    }

    public String getLosePlat() {
        return losePlat;
    }

    public void setAdQualityReportContext(HighestAdContext context) {
        this.adQualityReportContext = context;
    }

    public void fillAdQualityReportContext(AdRevenueReporter.AdsRevenueBean bean) {
        if (bean != null && adQualityReportContext != null) {
            bean.setAdQualityReportContext(adQualityReportContext);
        }
    }

    public void setCustomExploreReportMeta(ExplorePlat.ExploreReportMeta meta) {
        this.customExploreReportMeta = meta;
    }

    /**
     * The custom floor an explore round asked this bidder for, or null when there is none.
     */
    protected FloorConfig getPlatExtraParam() {
        // Null when there is no explore meta or its floor is not positive.
        if (customExploreReportMeta == null || customExploreReportMeta.getCustomFloor() <= 0) {
            return null;
        }
        FloorConfig floorConfig = new FloorConfig();
        floorConfig.setPlatID(getAdPlatId());
        floorConfig.setMaxFloorPrice(customExploreReportMeta.getCustomFloor());
        return floorConfig;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId == null ? "" : creativeId;
    }

    public void setShowFailMainPlat(boolean showFailMainPlat) {
        this.showFailMainPlat = showFailMainPlat;
    }

    public void setRotaRequestTime() {
        rotaRequestTime = System.currentTimeMillis();
    }

    /**
     * When the waterfall round that got this fill began; a cached fill keeps its round's time.
     */
    public double getStartRotaRequestTime() {
        return rotaRequestTime;
    }

    public void setStartRotaRequestTime(double startRotaRequestTime) {
        // The cast drops any fraction of a millisecond.
        rotaRequestTime = (long) startRotaRequestTime;
    }

    /**
     * Key of this platform, ad position and format, e.g. for fills kept across requests.
     */
    public String getPlatAdzCodeAdzTypeKey() {
        // Platform 5, code "a" and type 2 give "5_a_2".
        return getAdPlatId() + "_" + adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    /**
     * The floor an explore round asked this bidder for; negative when there is none.
     */
    public double getExplorePrice() {
        // -1 when there is no explore meta. Otherwise the meta's custom floor, which may be 0 or
        // less.
        return customExploreReportMeta == null ? -1 : customExploreReportMeta.getCustomFloor();
    }

    public int getShowType() {
        return InterstitialConfigUtils.getShowType(adzConfig.reqOpzRule, reLoadTime, isTimeOutSuccess);
    }

    /** The network told of the display of the current ad. */
    public boolean isSdkShowCallback() {
        return sdkShowCallback;
    }

    public void setSdkShowCallback(boolean sdkShowCallback) {
        this.sdkShowCallback = sdkShowCallback;
    }

    /** The network told of the revenue of the current ad. */
    public boolean isSdkRevenueCallback() {
        return sdkRevenueCallback;
    }

    public void setSdkRevenueCallback(boolean sdkRevenueCallback) {
        this.sdkRevenueCallback = sdkRevenueCallback;
    }

    // ------------------------------------------------------------ overridable report details

    protected String getAdNetworkName() {
        return "";
    }

    protected AdzInfo getAdNetworkConfig() {
        return null;
    }

    protected int getMediationType() {
        return 0;
    }

    public HashMap<String, Object> getExtraReportParameter() {
        return null;
    }

    public HashMap<String, Object> getExtraCreativeInfo(int recordId) {
        return null;
    }

    public String getLoadNetWorkName() {
        return "";
    }

    public Integer getMaxExchangePlatId() {
        return 0;
    }

    /** The price the network's fill came with, as the adapter reads it. */
    public double getSDKPrice() {
        return 0;
    }

    public boolean isCanReportWFUserValueGroup() {
        return true;
    }

    public void reportJhAdvPrice() {
    }

    // ------------------------------------------------------------ limits

    /**
     * The request interval the platform's failures impose (AdsUtil's sensitivity rules).
     */
    protected boolean canReqInterAd() {
        // The cast drops any fraction of reqInter.
        return AdsUtil.getInstance().canReqInterAd(adPlatConfig.platId, adzConfig.adzType, adzConfig.adzId, (int) adPlatConfig.reqInter);
    }

    /**
     * The platform's own four counters (requests and shows per day and in total).
     */
    protected boolean canShowFourLimit() {
        return AdShowCounter.getInstance().canReqMaxNum(adzConfig, adPlatConfig.timesLimit, adPlatConfig.platId);
    }

    public void recordAdReqInterReceiveMessage(boolean isSuccess) {
        // The key "platId_adzType_adzId" ties this record to the interval check of the same
        // platform and slot.
        String pid = adPlatConfig.platId + "_" + adzConfig.adzType + "_" + adzConfig.adzId;
        AdsUtil.getInstance().recordAdReqInterReceiveMessage(pid, isSuccess, (int) adPlatConfig.reqInter);
    }

    /**
     * Counts a request (0), fill (1) or show (2) of this platform and of its slot, under the keys
     * AdShowCounter's limits and getShowNumPercent read.
     */
    protected void setNumCount(int type) {
        // Three counters: per slot and platform ("7_3_2" for slot 7, platform 3, a show), per
        // format, slot and platform, and per format and code across all platforms.
        AdShowCounter.getInstance().setNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + type);
        AdShowCounter.getInstance().setNumCount(adzConfig.adzType + "_" + adzConfig.adzId + "_" + adPlatConfig.platId + "_" + type);
        AdShowCounter.getInstance().setNumCount(adzConfig.adzType + "_" + adzConfig.adzCode + "_all_" + type);
    }

    // ------------------------------------------------------------ reports

    private HashMap<String, Object> getReportMap() {
        HashMap<String, Object> map = LevelReporter.newMediationAdsReportParamsMap(adzConfig);
        AdzInfo networkConfig = getAdNetworkConfig();
        // A fill from a child network reports the child as platformId, with this platform as
        // pPlatId.
        if (networkConfig != null) {
            map.put("platformId", networkConfig.platformId);
            map.put("pPlatId", adPlatConfig.platId);
            map.put("isSubPlat", 1);
        } else {
            map.put("platformId", adPlatConfig.platId);
        }
        if (getMediationType() != 0) {
            map.put("mediationType", getMediationType());
        }
        HashMap<String, Object> extra = getExtraReportParameter();
        if (extra != null) {
            // Added after the base keys, so the adapter's extras replace any base key of the same
            // name.
            map.putAll(extra);
        }
        if (isBidding()) {
            map.put("bidding", getBiddingType().name());
        }
        return map;
    }

    private void reportAdsEvent(int upType, HashMap<String, Object> extra) {
        // Without both configs nothing is reported.
        if (adzConfig == null || adPlatConfig == null) {
            return;
        }
        HashMap<String, Object> map = getReportMap();
        if (extra != null) {
            map.putAll(extra);
        }
        // Put after the extras, so no extra can change the event type.
        map.put("upType", upType);
        AdsUtil.getInstance().updateSceneAdzCode(map, upType, adzConfig.adzCode);
        GameParamProvider.getInstance().reportEventSever(map);
    }

    private double getElapsedSeconds(long start) {
        // A request 1.5 s ago gives 1.5. The value is capped at 300, and a clock that went back
        // gives -1. An unset start of 0 gives 300.
        double time = (System.currentTimeMillis() - start) / 1000.0;
        return time < 0 ? -1 : Math.min(time, 300.0);
    }

    public void reportRequestAd() {
        // canReportData gates only the request and fill reports.
        if (canReportData) {
            reportAdsEvent(1, null);
        }
    }

    public void reportRequestAdScucess() {
        if (canReportData) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("fillTime", getElapsedSeconds(requestStartTime));
            reportAdsEvent(2, extra);
        }
    }

    public void reportRequestAdFail(int code, String msg) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("backTime", getElapsedSeconds(requestStartTime));
        extra.put("error_code", code + "");
        extra.put("error_msg", msg);
        reportAdsEvent(23, extra);
    }

    public void reportTimeOutFail() {
        reportAdsEvent(10, null);
    }

    public void reportShowAd() {
        // The show is counted before it is reported, so the show counts that getShowNumPercent
        // reads include it.
        setNumCount(2);
        HashMap<String, Object> extra = new HashMap<>();
        if (!TextUtils.isEmpty(creativeId)) {
            extra.put("creative_id_third", creativeId);
        }
        extra.putAll(GameParamProvider.getInstance().getGameValueParam(adzConfig.adzCode));
        reportAdsEvent(3, extra);
    }

    public void reportShowAd(String param, int errorCode) {
        // Both arguments are ignored; this is the plain show report.
        reportShowAd();
    }

    public void reportShowAdError(int code, String msg) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("error_code", code + "");
        extra.put("error_msg", msg);
        extra.put("mainPlat", showFailMainPlat ? 1 : 0);
        reportAdsEvent(26, extra);
    }

    public void reportVideoCompleted() {
        reportAdsEvent(16, GameParamProvider.getInstance().getGameParam());
    }

    public void reportClickAd() {
        reportAdsEvent(4, null);
    }

    public void reportIntersClose(int closeTime) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("itstCloseTime", closeTime);
        reportAdsEvent(13, extra);
    }

    public void reportFilledValueEvent(String networkName, String placementId, double revenue) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("network_name", networkName);
        extra.put("network_placement", placementId);
        extra.put("revenue", revenue);
        reportAdsEvent(27, extra);
    }

    /**
     * Price of a shown ad, in micros as text; priceType 1 is the price the network reported.
     */
    public void reportAdvPrice(String price, int priceType) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("showPrice", PriceFormatter.parsePrice(price));
        extra.put("priceType", priceType);
        extra.put("creative_id_third", TextUtils.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
        reportAdsEvent(22, extra);
    }

    public void reportUnionAdvPrice(String price) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("showPrice", PriceFormatter.parsePrice(price));
        extra.put("union", 1);
        reportAdsEvent(22, extra);
    }

    public void reportUnionRequest() {
        rotaRequestTime = System.currentTimeMillis();
        reportAdsEvent(7, null);
    }

    public void reportUnionBidRequest() {
        reportAdsEvent(19, null);
    }

    public void reportChildBidRequest() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("child", 1);
        reportAdsEvent(19, extra);
    }

    public void reportUnionBidRequestSuccess(double price) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("bidPrice", price);
        extra.put("fillTime", getElapsedSeconds(rotaRequestTime));
        reportAdsEvent(20, extra);
    }

    /**
     * The MAX auction's bids of a fill (network, placement, revenue), when the slot asks for
     * maxbid_report.
     */
    public void reportMaxBidPriceRequestSuccess(List<HashMap<String, Object>> bids, String winPlacement, String unitId) {
        // Reports only when the slot's maxbid_report parameter parses to 1; a missing value counts
        // as 0.
        if (bids == null || bids.isEmpty() || PriceFormatter.toLong(adzConfig.customParams.get("maxbid_report"), 0) != 1) {
            return;
        }
        for (HashMap<String, Object> bid : bids) {
            HashMap<String, Object> extra = new HashMap<>(bid);
            extra.put("unitId", unitId);
            // The bid whose placement equals the winner's carries its revenue as winPrice, and
            // every other bid carries it as losePrice.
            extra.put(TextUtils.equals(PriceFormatter.getString(bid.get("network_placement"), ""), winPlacement) ? "winPrice" : "losePrice",
                    bid.get("revenue"));
            reportAdsEvent(18, extra);
        }
    }

    public void notifyBidPriceRequest() {
        reportAdsEvent(19, null);
    }

    public void notifyBidPriceRequestSuccess() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("bidPrice", getAdPrice());
        reportAdsEvent(20, extra);
    }

    public void notifyReportBidPriceRequestFail(String msg) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("error_msg", msg);
        reportAdsEvent(25, extra);
    }

    /**
     * A waterfall show's revenue counts toward the user value group of the slot.
     */
    public void saveUserValueGroupPrice(double revenue) {
        // Only positive revenue counts, and only when the adapter allows it through
        // isCanReportWFUserValueGroup.
        if (isCanReportWFUserValueGroup() && revenue > 0) {
            EcpmValueManager.getInstance().saveEcpmValue(adzConfig.adzType, revenue);
        }
    }
}

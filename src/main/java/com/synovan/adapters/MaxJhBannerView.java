/*
 * Wraps an AppLovin MAX banner view with the bidding and timing state a banner controller needs,
 * and runs delayed loads on the main thread. A caller arms loadRunnable through postLoadRunnable.
 * When it runs, it resets the start time, arms the timeout runnable and calls loadAd. The timeout
 * reports to the registered RequestTimeOutListener unless removeTimeOutRunnable cancels it first.
 * Price state (floorPrice, ecpm, currentShowBannerEcpm) is combined in setEcpm, so the floor and
 * current-show price should be set before an ad's revenue is recorded.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.ads.MaxAdView;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.ads.utils.LogUtil;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import lorveno.BannerAdzConfig;

public class MaxJhBannerView extends MaxAdView {

    /**
     * Invoked on the main thread when a timeout armed by postTimeOutRunnable fires before it is
     * removed.
     */
    public interface RequestTimeOutListener {
        void requestTimeOut();
    }

    private final String TAG = "MaxJhBannerView ";

    private volatile boolean isExploreBanner;
    private volatile int platId;
    /**
     * -1 means no floor has been set; setEcpm only substitutes the floor when it is above zero.
     */
    private volatile double floorPrice = -1.0;
    private volatile boolean isLoadBanner;
    private long requestFailureCount;
    private volatile boolean isMetaErrorPrice;
    private volatile double ecpm;
    private volatile double currentShowBannerEcpm;
    private String mBannerLoadName;
    private String creativeId;
    /**
     * Wall-clock milliseconds held as a double; set at construction and reset each time
     * loadRunnable runs.
     */
    private double bannerStartTime = System.currentTimeMillis();
    private volatile MaxPriceBean bannerShowPlatJhPriceBean;
    /**
     * Bound to the main looper, so both runnables run on the UI thread whichever thread posts
     * them.
     */
    private volatile Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdzConfig bannerConfig;
    private RequestTimeOutListener bannerRequestListener;
    private int showType = -1;
    private volatile boolean isBannerShowCallback;
    private volatile boolean isBannerRevenueCallback;
    private volatile MaxAd maxBannerRevenueAd;
    private volatile boolean refreshNeedReportAdsRevenue;

    public MaxJhBannerView(String adUnitId, Context context, @NonNull BannerAdzConfig config, MaxAdViewConfiguration loadAdViewConfig) {
        super(adUnitId, loadAdViewConfig);

        this.bannerConfig = config;
    }

    public void addRequestFailureCount() {
        requestFailureCount += 1;
    }

    public MaxPriceBean getBannerShowPlatJhPriceBean() {
        return bannerShowPlatJhPriceBean;
    }

    public double getBannerStartTime() {
        return bannerStartTime;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getCurrentShowBannerEcpm() {
        return currentShowBannerEcpm;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public MaxAd getMaxBannerRevenueAd() {
        return maxBannerRevenueAd;
    }

    public int getPlatId() {
        return platId;
    }

    public long getRequestFailureCount() {
        return requestFailureCount;
    }

    public int getShowType() {
        return showType;
    }

    public String getmBannerLoadName() {
        return mBannerLoadName;
    }

    public boolean isBannerRevenueCallback() {
        return isBannerRevenueCallback;
    }

    public boolean isBannerShowCallback() {
        return isBannerShowCallback;
    }

    public boolean isExploreBanner() {
        return isExploreBanner;
    }

    public boolean isLoadBanner() {
        return isLoadBanner;
    }

    public boolean isMetaErrorPrice() {
        return isMetaErrorPrice;
    }

    public boolean isRefreshNeedReportAdsRevenue() {
        return refreshNeedReportAdsRevenue;
    }

    /**
     * Removing first keeps at most one load pending: a second call before the delay ends replaces
     * the earlier load instead of adding another.
     */
    public void postLoadRunnable(long time) {
        removeLoadRunnable();
        handler.postDelayed(loadRunnable, time);
    }

    /**
     * The delay is converted to a long for the handler by PriceFormatter.toLong. As with loads,
     * any pending timeout is cancelled first, so only the latest deadline can fire.
     */
    public void postTimeOutRunnable(double time) {
        LogUtil.LogDByDebug(" postTimeOutRunnable delayTime " + time);

        removeTimeOutRunnable();
        handler.postDelayed(timeOutRunnable, PriceFormatter.toLong(Double.valueOf(time), 50000L));
    }

    public void removeLoadRunnable() {
        handler.removeCallbacks(loadRunnable);
    }

    public void removeTimeOutRunnable() {
        handler.removeCallbacks(timeOutRunnable);
    }

    /**
     * The floor is stored here as well as passed on, so a later setEcpm can fall back to it.
     */
    public void setBannerBackFloorPriceToMax(double floorPrice) {
        this.floorPrice = floorPrice;

        InterstitialConfigUtils.setBannerBackFloorPriceToMax(this, floorPrice);
    }

    public void setBannerRequestListener(RequestTimeOutListener bannerRequestListener) {
        this.bannerRequestListener = bannerRequestListener;
    }

    public void setBannerRevenueCallback(boolean bannerRevenueCallback) {
        isBannerRevenueCallback = bannerRevenueCallback;
    }

    public void setBannerShowCallback(boolean bannerShowCallback) {
        isBannerShowCallback = bannerShowCallback;
    }

    public void setBannerShowPlatJhPriceBean(MaxPriceBean bannerShowPlatJhPriceBean) {
        this.bannerShowPlatJhPriceBean = bannerShowPlatJhPriceBean;
    }

    public void setBannerStartTime(double bannerStartTime) {
        this.bannerStartTime = bannerStartTime;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setCurrentShowBannerEcpm(double currentShowBannerEcpm) {
        this.currentShowBannerEcpm = currentShowBannerEcpm;
    }

    /**
     * Records the ad's revenue as ecpm, except for a zero or negative revenue from the "Facebook"
     * network. For example, revenue 0 with floorPrice 1.5 gives ecpm 1.5. With the default floor
     * of -1 it gives currentShowBannerEcpm instead. Other networks keep their reported value, even
     * when it is zero.
     */
    public void setEcpm(@NonNull MaxAd ad) {
        double ecpmTemp = ad.getRevenue();

        // Network names are matched case-insensitively. isMetaErrorPrice records whether the
        // stored ecpm is a substitute rather than the reported revenue.
        if (ecpmTemp <= 0 && "Facebook".equalsIgnoreCase(ad.getNetworkName())) {
            isMetaErrorPrice = true;
            ecpmTemp = floorPrice > 0 ? floorPrice : currentShowBannerEcpm;
        } else {
            isMetaErrorPrice = false;
        }

        this.ecpm = ecpmTemp;
    }

    public void setExploreBanner(boolean exploreBanner) {
        isExploreBanner = exploreBanner;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setLoadBanner(boolean loadBanner) {
        isLoadBanner = loadBanner;
    }

    public void setMaxBannerRevenueAd(MaxAd maxBannerRevenueAd) {
        this.maxBannerRevenueAd = maxBannerRevenueAd;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setRefreshNeedReportAdsRevenue(boolean refreshNeedReportAdsRevenue) {
        this.refreshNeedReportAdsRevenue = refreshNeedReportAdsRevenue;
    }

    public void setRequestFailureCount(long requestFailureCount) {
        this.requestFailureCount = requestFailureCount;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setmBannerLoadName(String mBannerLoadName) {
        this.mBannerLoadName = mBannerLoadName;
    }

    @Override
    public String toString() {
        return "MaxJhBannerView{" +
                ", platId=" + platId +
                ", floorPrice=" + floorPrice +
                ", isLoadBanner=" + isLoadBanner +
                ", requestFailureCount=" + requestFailureCount +
                ", isMetaErrorPrice=" + isMetaErrorPrice +
                ", ecpm=" + ecpm +
                ", currentShowBannerEcpm=" + currentShowBannerEcpm +
                ", mBannerLoadName='" + mBannerLoadName + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", showType=" + showType +
                '}';
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Every touch is passed to DetectTouchUtils under the "com.applovin" key before normal
        // dispatch, and the super result is returned unchanged.
        DetectTouchUtils.viewOnTouch("com.applovin", this, me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs on the main thread after the delay given to postLoadRunnable.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.LogDByDebug(" load Banner loadRunnable " + getPlatId());

            bannerStartTime = System.currentTimeMillis();
            // The timeout is armed before loadAd, so a load that never calls back still ends in
            // requestTimeOut. skipOutTime is scaled by 1000, so 10 gives a 10000 ms deadline.
            postTimeOutRunnable(bannerConfig.skipOutTime * 1000.0);
            loadAd();
        }
    };

    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // With no listener registered, the timeout passes silently.
            if (bannerRequestListener != null) {
                bannerRequestListener.requestTimeOut();
            }
        }
    };

}

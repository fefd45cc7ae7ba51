/*
 * Manages one AppLovin MAX app-open ad used as a "hot splash". Callers bind an Activity with
 * initSplash, set their listeners, call loadHotSplash, and later call showHotSplash. Loading waits
 * for a LogUtils time task, which builds a fresh MaxAppOpenAd wired to HotSplashAdListener; that
 * listener forwards every result to the caller's AppOpenSplashListener. Showing adds a full-screen
 * overlay, starts a monitor and raises isPossiblyShowActivity. Hiding, an overlay touch and a
 * display failure all undo those steps and post loadHotSplashRunnable so the next ad gets
 * requested, while failed loads and not-ready shows retry after 60 seconds on the main-thread
 * handler.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.UserAppHelper;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.LogUtil;
import com.ads.utils.LogUtils;
import com.ads.utils.MonitorManager;

public class AppOpenAdManager {

    private static final String TAG = "MaxAppOpenAdManager ";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AppOpenAdManager instance;

    private Context mContext;
    private Handler mHandler;
    private AppOpenRevenueListener mRevenueListener;
    private FullScreenViewUtil fullScreenViewUtil = null;
    private CreativeIdListener adViewListener;

    /**
     * True from the moment showAd is called until the ad is hidden, closed by touch or fails to
     * display; other threads read it through isPossiblyShowActivity.
     */
    private volatile boolean isPossiblyShowActivity = false;
    /**
     * True between starting a load in loadAd and the load-success or load-failure callback.
     */
    private volatile boolean isRequestHotSplash = false;

    private AppOpenAdManager() {
    }

    public static AppOpenAdManager getInstance() {
        if (null == instance) {
            synchronized (AppOpenAdManager.class) {
                if (null == instance) {
                    instance = new AppOpenAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before loadHotSplash or showHotSplash, because both cast mContext to Activity. On
     * reuse, removeCallbacksAndMessages(null) drops every pending reload. A different context also
     * discards the cached overlay, which was built for the old one.
     */
    public void initSplash(Context context) {
        log("init splash");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mContext != context) {
            fullScreenViewUtil = null;
        }
        mContext = context;
    }

    public interface AppOpenSplashListener {
        void onAdLoaded(MaxAd ad);

        void onAdLoadFailed(String adUnitId, int errorCode, String errorMsg);

        void onAdClicked(MaxAd ad);

        void onAdDisplayed(MaxAd ad);

        void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMsg);

        void onAdHidden(MaxAd ad);
    }

    public interface AppOpenRevenueListener {
        void onAdRevenuePaid(MaxAd ad);
    }

    public interface CreativeIdListener {
        void onCreativeIdGenerated(String creativeId, MaxAd ad);
    }


    private AppOpenSplashListener mAppOpenSplashListener;
    private MaxAppOpenAd mAppOpenAd;
    /**
     * Guards closeSplash so the teardown runs once per shown ad; showHotSplashAdIfReady resets it
     * to false.
     */
    private boolean isHotSplashClose;
    /**
     * Ad unit id from the last loadHotSplash call, reused by every later reload.
     */
    private String mHotSplashPid;
    /**
     * Network name of the last loaded ad, passed to the monitor when the ad is shown.
     */
    private volatile String mLoadHotSplashName = "";


    public void setAdListener(AppOpenSplashListener onAppOpenSplashListener) {
        this.mAppOpenSplashListener = onAppOpenSplashListener;
    }

    public void setRevenueListener(AppOpenRevenueListener revenueListener) {
        this.mRevenueListener = revenueListener;
    }

    public void setAdReviewListener(CreativeIdListener creativeIdListener) {
        this.adViewListener = creativeIdListener;
    }
    public boolean isRequestHotSplash() {
        return isRequestHotSplash;
    }


    private void removeFullScreenView() {
        if (null != fullScreenViewUtil) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    /**
     * Created lazily on first use; initSplash nulls it when the bound context changes.
     */
    private FullScreenViewUtil getFullScreenView() {
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }

    /**
     * Returns false when the AppLovin SDK is not initialized or no ad has been created yet;
     * otherwise it defers to the ad's own readiness.
     */
    private boolean adIsReady() {
        if (AdInitManager.getInstance().getApplovinSdk(mContext).isInitialized()) {
            if (null != mAppOpenAd) {
                return mAppOpenAd.isReady();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Destroys the previous ad first, so only one MaxAppOpenAd is live. All listeners are attached
     * before loadAd so that no early callback is missed.
     */
    private void loadAd(String placementId, MaxAdListener loadAdListener) {
        log("loadAd");
        if (mAppOpenAd != null) {
            mAppOpenAd.destroy();
        }
        mAppOpenAd = new MaxAppOpenAd(placementId);
        mAppOpenAd.setListener(loadAdListener);
        mAppOpenAd.setRevenueListener(adRevenueListener);
        mAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                if (null != adViewListener) {
                    adViewListener.onCreativeIdGenerated(s, maxAd);
                }
            }
        });
        isRequestHotSplash = true;
        mAppOpenAd.loadAd();
    }

    /**
     * Posted on mHandler to request the next ad. When it runs it registers the same time task as
     * loadHotSplash, and the task re-checks the Activity and the unit id before loading.
     */
    private Runnable loadHotSplashRunnable = new Runnable() {
        @Override
        public void run() {
            log("loadHotSplash loadAppOpenAdRunnable run");
            LogUtils.getInstance().addTimeTask(AppOpenAdManager.this.toString(), new LogUtils.TimeDownListener() {
                @Override
                public void taskTimeDown() {
                    if (mContext != null && !((Activity) mContext).isFinishing() && mHotSplashPid != null) {
                        LogUtil.LogDByDebug("net controller time down : " + AppOpenAdManager.this.toString());
                        loadAd(mHotSplashPid, HotSplashAdListener);
                    }
                }
            });

        }
    };

    private MaxAdListener HotSplashAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            isRequestHotSplash = false;
            log("HotSplash onAdLoaded ");
            if (null != mAppOpenSplashListener) {
                // The network name is recorded only when a splash listener is set.
                mLoadHotSplashName = ad != null ? ad.getNetworkName() : "";
                mAppOpenSplashListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            isRequestHotSplash = false;
            log("HotSplash onAdLoadFailed " + "errorCode: " + error.getCode() + "errorMsg: " + error.getMessage());
            if (mHandler != null) {
                // Removing first keeps at most one reload pending, however many failures arrive.
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.postDelayed(loadHotSplashRunnable, 60 * 1000); // 60 × 1000(ms) = 60(s)
            }
            if (null != mAppOpenSplashListener) {
                mAppOpenSplashListener.onAdLoadFailed(adUnitId, error.getCode(), error.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("HotSplash onAdDisplayed ");
            if (null != mAppOpenSplashListener) {
                mAppOpenSplashListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("HotSplash onAdDisplayFailed ");
            // Same teardown as closeSplash, but without the isHotSplashClose guard, and it reports
            // onAdDisplayFailed instead of onAdHidden.
            isPossiblyShowActivity = false;
            MonitorManager.getInstance().stopMonitor();
            isHotSplashClose = true;
            removeFullScreenView();
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                // Posted with no delay, so a replacement ad starts loading right after the
                // failure.
                mHandler.post(loadHotSplashRunnable);
            }
            if (null != mAppOpenSplashListener) {
                mAppOpenSplashListener.onAdDisplayFailed(ad, error.getCode(), error.getMessage());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("HotSplash onAdHidden ");
            closeSplash(ad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("HotSplash onAdClicked ");
            if (null != mAppOpenSplashListener) {
                mAppOpenSplashListener.onAdClicked(ad);
            }
        }

    };

    /**
     * Attached to each new ad in loadAd; it only forwards revenue when a revenue listener is set.
     */
    MaxAdRevenueListener adRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid ");
            if (null != mRevenueListener) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    /**
     * Empty body, so every log message in this class is discarded.
     */
    private void log(String msg) {
    }

    /**
     * Reached from onAdHidden and from a touch on the overlay, in which case ad is null. The first
     * caller wins: if a touch closes first, the later onAdHidden returns at once, and listeners
     * get onAdHidden only once, with null.
     */
    private void closeSplash(MaxAd ad) {
        if (isHotSplashClose) {
            return;
        } else {
            isPossiblyShowActivity = false;
            MonitorManager.getInstance().stopMonitor();
            isHotSplashClose = true;
            removeFullScreenView();
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.post(loadHotSplashRunnable);
            }
            if (null != mAppOpenSplashListener) {
                mAppOpenSplashListener.onAdHidden(ad);
            }
        }
    }

    /**
     * Adding the overlay is queued on the UI thread, while the monitor start and showAd run on the
     * calling thread. The method returns true as soon as showAd has been called.
     */
    private boolean showHotSplashAdIfReady() {
        if (adIsReady()) {
            log("hot splash start show");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isHotSplashClose = false;
                    getFullScreenView().addFullScreenView(new FullScreenViewUtil.FullScreenCloseListener() {
                        @Override
                        public void onTouchCloseAd() {
                            log("splash onTouchCloseAd");
                            closeSplash(null);
                        }
                    });
                }
            });
            MonitorManager.getInstance().startMonitor(UserAppHelper.getApplication(), 760, "SPLASH2", mLoadHotSplashName);
            isPossiblyShowActivity = true;
            mAppOpenAd.showAd();
            return true;
        } else {
            log("splash is not ready");
            return false;
        }
    }

    public boolean isPossiblyShowActivity() {
        return isPossiblyShowActivity;
    }

    /**
     * Returns without loading when no live Activity is bound or the id is null. The id is stored
     * before the null check, so a null call also clears the id that later reloads would use. The
     * actual load waits until the time task fires.
     */
    public void loadHotSplash(String hotSplashPid) {
        log("loadHotSplash");
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        mHotSplashPid = hotSplashPid;
        if (mHotSplashPid == null) {
            return;
        }
        // Keyed by this manager's toString, the same key loadHotSplashRunnable uses.
        LogUtils.getInstance().addTimeTask(AppOpenAdManager.this.toString(), new LogUtils.TimeDownListener() {
            @Override
            public void taskTimeDown() {
                if (mContext != null && !((Activity) mContext).isFinishing() && mHotSplashPid != null) {
                    LogUtil.LogDByDebug("net controller time down : " + AppOpenAdManager.this.toString());
                    loadAd(mHotSplashPid, HotSplashAdListener);
                }
            }
        });
    }

    /**
     * When the ad is not ready or no context is bound, schedules one reload 60 seconds later and
     * returns false.
     */
    public boolean showHotSplash() {
        log("showHotSplash ");
        if (mContext != null && showHotSplashAdIfReady()) {
            return true;
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.postDelayed(loadHotSplashRunnable, 60 * 1000); // 60 × 1000(ms) = 60(s)
            }
            return false;
        }

    }


}

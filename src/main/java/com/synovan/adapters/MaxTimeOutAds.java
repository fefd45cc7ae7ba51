/*
 * Wraps a single AppLovin MAX interstitial, rewarded or app-open ad and gives it a 50-second load
 * deadline. Each constructor builds three listeners and a deadline runnable, posts that runnable
 * on the main-thread handler, and attaches to the wrapped ad only the listener that matches its
 * type. The first of three events settles the wrapper: a load success, a load failure, or the
 * deadline. A success cancels the deadline and records the MaxAd. A failure or the deadline calls
 * MaxAdCache.removeMaxAds with this wrapper's key. Once the deadline has fired, isDeadLine stays
 * true and later load callbacks are ignored.
 */
package com.synovan.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Also a MaxAdReviewListener, so a creative ID reported for the ad can be kept here and forwarded
 * to an optional delegate.
 */
public class MaxTimeOutAds implements MaxAdReviewListener {

    private final String TAG = "MaxTimeOutAds ";

    /**
     * Delay in milliseconds before the deadline runnable runs: 50 * 1000 = 50000 ms, or 50 seconds
     * after construction.
     */
    private final int DEADLINE_TIMEOUT = 50 * 1000;

    /**
     * Only one of these three ad fields is set, by whichever constructor was used; the other two
     * stay null, so their getters return null.
     */
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    private MaxAppOpenAd maxAppOpenAd;
    /**
     * The MaxAd passed to onAdCache on a successful, non-null load; it stays null until then.
     */
    private MaxAd adInfo;
    /**
     * The key handed to MaxAdCache.removeMaxAds when the load fails or times out.
     */
    private String adsKey = "";
    /**
     * Created in the field initializer, so it already exists when a constructor body posts the
     * deadline runnable. The runnable therefore runs on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built in every constructor before it is posted, so removeCallbacks later cancels this exact
     * instance.
     */
    private Runnable deanLineTimeOutRunnable;
    /**
     * Set to true only by the deadline runnable and never reset. After that, onAdLoaded and
     * onAdLoadFailed in all three listeners return early without touching state.
     */
    private boolean isDeadLine;


    /**
     * Set to true by a non-null load and to false by a load failure. A timeout or a null MaxAd
     * leaves it as it was.
     */
    private boolean isLoadAds = false;

    /**
     * All three listener fields are built in every constructor, but only one is attached to the
     * wrapped ad. Interstitial uses intListener, rewarded uses videoListener, and app-open uses
     * hotSplashListener.
     */
    private MaxAdListener intListener;

    private MaxRewardedAdListener videoListener;

    private MaxAdListener hotSplashListener;

    /**
     * Optional delegate for creative-ID events. It may stay null, and onCreativeIdGenerated checks
     * for that before forwarding.
     */
    private MaxAdReviewListener maxAdReviewListener;

    protected MaxAd getAdInfo() {
        return adInfo;
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public MaxAppOpenAd getMaxAppOpenAd() {
        return maxAppOpenAd;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    /**
     * Set from the wall clock when the object is created, since field initializers run before the
     * constructor body. It can be replaced through the setter and is not read anywhere else in
     * this class.
     */
    private double startRotaRequestTime = System.currentTimeMillis();

    private String creativeId;

    /**
     * Stores the ID first, so getCreativeId already returns it when the optional delegate is
     * called with the same arguments.
     */
    @Override
    public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
        setCreativeId(creativeId);
        if (maxAdReviewListener != null) {
            maxAdReviewListener.onCreativeIdGenerated(creativeId, ad);
        }
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setMaxAdReviewListener(MaxAdReviewListener maxAdReviewListener) {
        this.maxAdReviewListener = maxAdReviewListener;
    }

    /**
     * Plain setter. Nothing in this class reads the value apart from its getter.
     */
    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }

    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    /**
     * The deadline starts counting from this constructor, before the listener is attached. A load
     * that takes longer than 50 s after construction is then discarded.
     */
    public MaxTimeOutAds(@NonNull String adsKey, MaxInterstitialAd ads) {
        // Load success goes to onAdCache and load failure to onAdCacheFail. Display, hide, click
        // and display-failure events only call log and change no state.
        hotSplashListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded hotSplashListener" + " isDeadLine " + isDeadLine + ad);
                // The deadline has already removed this wrapper through removeCacheInstance, so a
                // late result must not reset the state or call removal a second time.
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed hotSplashListener maxError " + maxError + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }


        };

        // Built the same way as hotSplashListener. This is the listener the interstitial
        // constructor attaches.
        intListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded intListener" + " isDeadLine " + isDeadLine + " maxAd " + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed intListener" + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }
        };

        // Adds onUserRewarded, which only logs, so a reward grant changes nothing here.
        videoListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded videoListener" + " isDeadLine " + isDeadLine + " maxAd " + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed videoListener" + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward maxReward) {
                log("onUserRewarded");
            }
        };

        // Runs on the main looper 50 s after construction unless removeDeadLineTimeOutRunnable
        // cancels it first.
        deanLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                // Setting the flag before removal means any load callback that arrives later
                // returns early.
                isDeadLine = true;
                removeCacheInstance();
            }
        };
        log(" create timeOut MaxAds " + " adsKey " + adsKey + " interstitialAd：" + ads);
        this.adsKey = adsKey;
        // Starts the 50-second timer. The runnable must already be assigned at this point, which
        // is why it is built above.
        putDeadLineTimeOutRunnable();
        interstitialAd = ads;
        // Only intListener is wired to the interstitial. hotSplashListener and videoListener are
        // built but not used by this instance.
        interstitialAd.setListener(intListener);
    }

    /**
     * Same sequence as the interstitial constructor, but the rewarded ad reports through
     * videoListener.
     */
    public MaxTimeOutAds(@NonNull String adsKey, MaxRewardedAd ads) {
        hotSplashListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded hotSplashListener" + " isDeadLine " + isDeadLine + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed hotSplashListener maxError " + maxError + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }


        };

        intListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded intListener" + " isDeadLine " + isDeadLine + " maxAd " + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed intListener" + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }
        };

        videoListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded videoListener" + " isDeadLine " + isDeadLine + " maxAd " + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed videoListener" + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward maxReward) {
                log("onUserRewarded");
            }
        };

        deanLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
            }
        };
        log(" create timeOut MaxAds " + " adsKey " + adsKey + " rewardedAd：" + ads);
        this.adsKey = adsKey;
        putDeadLineTimeOutRunnable();
        rewardedAd = ads;
        // videoListener is a MaxRewardedAdListener, which the rewarded ad needs so onUserRewarded
        // can be delivered.
        rewardedAd.setListener(videoListener);
    }

    /**
     * Same sequence again. The app-open ad reports through hotSplashListener.
     */
    public MaxTimeOutAds(@NonNull String adsKey, MaxAppOpenAd ads) {
        hotSplashListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded hotSplashListener" + " isDeadLine " + isDeadLine + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed hotSplashListener maxError " + maxError + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }


        };

        intListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded intListener" + " isDeadLine " + isDeadLine + " maxAd " + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed intListener" + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }
        };

        videoListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                log("onAdLoaded videoListener" + " isDeadLine " + isDeadLine + " maxAd " + ad);
                if (isDeadLine) {
                    return;
                }
                onAdCache(ad);
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                log("onAdLoadFailed videoListener" + " isDeadLine " + isDeadLine);
                if (isDeadLine) {
                    return;
                }
                onAdCacheFail();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                log("onAdDisplayed");
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                log("onAdHidden");
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                log("onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
                log("onAdDisplayFailed");
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward maxReward) {
                log("onUserRewarded");
            }
        };

        deanLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
            }
        };

        log(" create timeOut MaxAds " + " adsKey " + adsKey + " mMaxAppOpenAd：" + ads);
        this.adsKey = adsKey;
        putDeadLineTimeOutRunnable();
        maxAppOpenAd = ads;
        maxAppOpenAd.setListener(hotSplashListener);
    }

    /**
     * True only after a non-null load that arrived before the deadline and was not later followed
     * by a load failure.
     */
    protected boolean isLoadAds() {
        return isLoadAds;
    }

    /**
     * Cancels the deadline first, so the timer cannot run after the result is known. A null MaxAd
     * is handled like a failure and leads to removal, but it does not clear isLoadAds.
     */
    private void onAdCache(MaxAd maxAd) {
        log("onAdCache" + " adInfo " + maxAd);
        removeDeadLineTimeOutRunnable();
        if (maxAd == null) {
            removeCacheInstance();
            return;
        }
        adInfo = maxAd;
        isLoadAds = true;
    }

    /**
     * Cancels the pending deadline, marks the wrapper as not loaded, and asks the cache to drop
     * this key. Both the failure path and the deadline therefore end in the same removal call.
     */
    private void onAdCacheFail() {
        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        isLoadAds = false;
        removeCacheInstance();
    }

    /**
     * Reached from three places: onAdCacheFail, onAdCache with a null ad, and the deadline
     * runnable. The key is always the one given to the constructor.
     */
    private void removeCacheInstance() {
        log("removeCacheInstance ");
        MaxAdCache.removeMaxAds(adsKey);
    }


    /**
     * The runnable is queued once per instance, from the constructor.
     */
    private void putDeadLineTimeOutRunnable() {
        handler.postDelayed(deanLineTimeOutRunnable, DEADLINE_TIMEOUT);
    }

    /**
     * Removing a runnable that has already run or was never queued has no effect on the Handler,
     * so calling this more than once is harmless.
     */
    private void removeDeadLineTimeOutRunnable() {
        log("removeDeadLineTimeOutRunnable");
        handler.removeCallbacks(deanLineTimeOutRunnable);
    }

    private void log(String msg) {
    }
}

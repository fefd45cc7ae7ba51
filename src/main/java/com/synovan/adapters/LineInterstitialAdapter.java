/*
 * Requests an interstitial through the Five ad SDK. startRequestAd reads the app id and slot id
 * from the first two comma-separated config entries and asks LineInitManager to initialize. The ad
 * is created and loaded only from the init success callback. A load counts as done only when
 * interstitialAd is set and mSuccessLoaded is true. Load and init-failure callbacks are dropped
 * after a timeout or once the activity is finishing. After a successful load, the event listener
 * forwards impression, click, close and view-error events to the base notifications.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.ads.utils.LogUtil;

import lorveno.InterstitialAdzConfig;

public class LineInterstitialAdapter extends InterstitialAdapterBase {

    public final static int ADPLAT_ID = 141;
    private static final String TAG = "------Line Interstitial ";
    FiveAdInterstitial interstitialAd;
    /**
     * Set true only in onFiveAdLoad; reset at the start of each request, on a load error, and on
     * cache clear.
     */
    private boolean mSuccessLoaded;
    /**
     * Stored here because loadInter runs later from the init callback and needs the slot id.
     */
    private String mPid;

    public LineInterstitialAdapter(Context context, InterstitialAdzConfig adzConfig, AdPlatDistribConfig platConfig,
            AdContext listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String s) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + s);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");

        String[] entries = adPlatConfig.adIdVals.split(",");
        // At least two entries are needed, for example "app,slot"; any entries after the second
        // are ignored.
        if (entries.length < 2) {
            log("参数配置错误");
            return false;
        }
        String sdkId = entries[0];
        mPid = entries[1];
        log("appid : " + sdkId);
        log(" pid : " + mPid);
        if (TextUtils.isEmpty(sdkId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }

        // Reset before init, so a previous successful load cannot make isLoaded true during this
        // request.
        mSuccessLoaded = false;
        LineInitManager.getInstance().initSDK(ctx, sdkId, new BaseInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object val) {
                loadInter();
            }

            @Override
            public void onInitFail(Object msg) {
                // After a timeout or a finishing activity the failure is not reported, so the base
                // class gets no late result.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitFail: " + msg);
                notifyRequestAdFail(0, String.valueOf(msg));
            }
        });
        // Returning true only means the request started; success or failure arrives through the
        // init and load callbacks.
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
                // isLoaded is checked again on the UI thread, so a cache clear that happens in
                // between prevents showAd on a cleared ad.
                if (isLoaded()) {
                    interstitialAd.showAd();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        mSuccessLoaded = false;
        interstitialAd = null;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void loadInter() {
        log("loadInter");
        // Each load creates a new interstitial bound to the activity, replacing any earlier
        // instance.
        interstitialAd = new FiveAdInterstitial((Activity) ctx, mPid);
        interstitialAd.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // Event callbacks are attached only after a successful load, so impressions and
                // clicks map to this loaded ad.
                interstitialAd.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface,
                    @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + fiveAdErrorCode);
                notifyRequestAdFail(fiveAdErrorCode.value, fiveAdErrorCode.toString());
            }
        });
        interstitialAd.loadAdAsync();
    }

    private FiveAdInterstitialEventListener fiveAdInterstitialEventListener = new FiveAdInterstitialEventListener() {
        @Override
        public void onImpression(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onClick(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onViewError(@NonNull FiveAdInterstitial fiveAdInterstitial,
                @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError: " + fiveAdErrorCode);
            // A view error is reported as a show error and then a close, so the caller's display
            // flow still ends.
            notifyShowAdError(fiveAdErrorCode.value, fiveAdErrorCode.toString());
            notifyCloseAd();
        }
    };


}

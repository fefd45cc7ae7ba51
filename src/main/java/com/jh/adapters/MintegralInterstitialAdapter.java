/*
 * Loads and shows a Mintegral interstitial for the DAU interstitial base. startRequestAd checks
 * that adIdVals is "appId,unitId" and that the Activity is alive, then preloads on the UI thread
 * through one MTGInterstitialHandler. That handler is created on the first request and reused
 * after that. mInterstitialListener sets isloaded on a successful load and turns load, show, click
 * and close events into notify calls. startShowAd calls show on the UI thread. onFinishClearCache
 * only clears the loaded flag and keeps the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;

public class MintegralInterstitialAdapter extends DAUInterstitialAdapter {

    /**
     * Static and overwritten with the current platId on each request, so all instances log with
     * the last value written.
     */
    private static String TAG = "663------Mintegral Inters ";

    public static final int ADPLAT_ID = 663;
    private MTGInterstitialHandler mInterstitialHandler;
    /**
     * Set true by a successful load and cleared only by the next startRequestAd or by
     * onFinishClearCache; showing or closing the ad does not clear it.
     */
    private boolean isloaded = false;
    private long time;

    public MintegralInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener adzCoreListener) {
        super(ctx, adzConfig, adPlatConfig, adzCoreListener);
    }

    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess() {
            log("onInterstitialLoadSuccess");
            notifyRequestAdSuccess();
            isloaded = true;
        }

        @Override
        public void onInterstitialLoadFail(String errorMsg) {
            log("onInterstitialLoadFail errorMsg : " + errorMsg);
            // isloaded stays false here because startRequestAd reset it before the request.
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onInterstitialAdClick() {
            log("onInterstitialAdClick");
            notifyClickAd();
        }

        @Override
        public void onInterstitialClosed() {
            log("onInterstitialClosed");
            notifyCloseAd();
        }

        @Override
        public void onInterstitialShowSuccess() {
            log("onInterstitialShowSuccess");
            notifyShowAd();
        }

        @Override
        public void onInterstitialShowFail(String errorMsg) {
            log("onInterstitialShowFail");
            // A failed show is reported as a close, so the base class sees the ad end without a
            // show notification.
            notifyCloseAd();
        }
    };

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "------Mintegral Inters ";
        this.log("广告开始");

        time = System.currentTimeMillis();

        // Reset before validation, so a false return also leaves isLoaded false.
        isloaded = false;


        String idVals = adPlatConfig.adIdVals;
        String[] _idVals = idVals.split(",");
        // For "A,U" the app id is "A" and the unit id "U"; the app id is only checked for being
        // non-empty.
        if (_idVals.length < 2) {
            return false;
        }
        String MTG_APP_ID = _idVals[0];
        String unitId = _idVals[1];
        if (TextUtils.isEmpty(MTG_APP_ID) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("unit_id", unitId);
                // The handler and its properties are created only once, so later requests keep the
                // unit id from the first one even if adIdVals changes.
                if (mInterstitialHandler == null) {
                    mInterstitialHandler = new MTGInterstitialHandler(ctx, properties);
                    mInterstitialHandler.setInterstitialListener(mInterstitialListener);
                }
                // Each request preloads again on the same handler, and the result comes back
                // through mInterstitialListener.
                mInterstitialHandler.preload();
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only once a handler exists; without one nothing is shown and no callback
                // fires.
                if (mInterstitialHandler != null) {

                    mInterstitialHandler.show();

                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        // Only the flag is cleared; the handler is kept and reused by the next request.
        isloaded = false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout goes through the base class's finish(); this adapter does not cancel the
        // preload itself.
        finish();
    }


    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}

/*
 * Loads and shows a Fyber banner. startRequestAd reads the app id and placement from the config,
 * makes sure the Fyber SDK is initialized, and requests an ad on a new spot that holds a view unit
 * controller. On success the request listener builds a RelativeLayout, binds the spot's selected
 * controller to it and attaches the events listener. startShowAd later adds that layout to the
 * banner container once the controller reports a nonzero content size. The events listener turns
 * impressions, clicks, internal-browser closes and display errors into base notifications, and
 * onFinishClearCache releases the spot, controller and layout.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.ads.utils.LogUtil;

public class FyberBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 678;
    /**
     * Only this platform id gets a floor price on the request.
     */
    public static final int ADPLAT_ID2 = 481;
    private InneractiveAdSpot mBannerSpot;

    private InneractiveAdViewUnitController controller;
    private ViewGroup layout;
    private String mPid = "";
    /**
     * Ensures notifyShowAd fires once per show; it is cleared by startRequestAd and again by each
     * startShowAd.
     */
    private boolean isAdImpression;

    public FyberBannerAdapter(ViewGroup viewGroup, Context context, BannerAdzConfig config, AdPlatDistribConfig adListener,
                              BannerAdCallback adCallback) {
        super(viewGroup, context, config, adListener, adCallback);
    }

    @Override
    public void onFinishClearCache() {
        if (mBannerSpot != null) {
            // The request listener is detached before the spot is destroyed.
            mBannerSpot.setRequestListener(null);
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
        if (controller != null) {
            controller = null;
        }
        if (layout != null) {
            layout = null;
        }

    }

    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

            // Responses for any spot other than the current mBannerSpot are ignored, such as one
            // replaced by a newer startRequestAd.
            if (mBannerSpot != null && inneractiveAdSpot == mBannerSpot) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                log("onInneractiveSuccessfulAdRequest");
                layout = new RelativeLayout(ctx);

                // The spot's selected unit controller is cast to a view controller and kept in the
                // field that startShowAd reads for the content size.
                controller = (InneractiveAdViewUnitController) mBannerSpot.getSelectedUnitController();
                controller.setEventsListener(eventsListener);
                controller.bindView(layout);

                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode errorCode) {
            log("onInneractiveFailedAdRequest errorCode : " + errorCode);

            // All three branches forward the error's ordinal and name, so every failure code is
            // reported the same way.
            if (errorCode == InneractiveErrorCode.CONNECTION_ERROR || errorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                notifyRequestAdFail(errorCode.ordinal(), errorCode.toString());
            } else if (errorCode == InneractiveErrorCode.NO_FILL) {
                notifyRequestAdFail(InneractiveErrorCode.NO_FILL.ordinal(), InneractiveErrorCode.NO_FILL.toString());

            } else {
                notifyRequestAdFail(errorCode.ordinal(), errorCode.toString());

            }

        }
    };

    InneractiveAdViewEventsListenerWithImpressionData eventsListener = new InneractiveAdViewEventsListenerWithImpressionData() {

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdImpression");
            // Delegates with null data, so both impression callbacks share the once-only guard and
            // this path sets no creative id.
            onAdImpression(inneractiveAdSpot, null);
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData data) {
            log("onAdImpression with impressionData");
            if (isAdImpression) {
                return;
            }
            isAdImpression = true;
            if (data != null) {
                String creativeId = data.getCreativeId();
                log("creativeId:"+ creativeId);
                setCreativeId(creativeId);
            }
            notifyShowAd();
        }

        @Override
        public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdWillCloseInternalBrowser");
            // Closing the internal browser opened from the banner is reported as the ad's close.
            notifyCloseAd();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot ad,
                                          InneractiveUnitController.AdDisplayError
                                                  error) {
            log(" onAdEnteredErrorState");
            // Display errors use the fixed code -999 with the SDK's error message.
            notifyShowAdError(-999, error.getMessage());
        }
    };


    private void log(String message) {
        String methodLog = adPlatConfig.platId
                + "------Fyber Banner ";
        LogUtil.LogDByDebug(methodLog + message);
    }

    @Override
    public boolean startRequestAd() {
        // At least two comma-separated values are needed: the app id first and the placement id
        // second, e.g. "app1,spot9"; fewer values return false.
        String[] idsArr = adPlatConfig.adIdVals.split(",");
        if (idsArr != null && idsArr.length >= 2) {
            String appID = idsArr[0];
            mPid = idsArr[1];
            log("pid : " + mPid);
            if (TextUtils.isEmpty(appID) || mPid == null) {
                return false;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // When the SDK is not initialized yet, init starts with no listener and this attempt
            // returns false; only a later request proceeds.
            if (!FyberSdkManager.getInstance().isInit()) {
                FyberSdkManager.getInstance().initSDK(ctx, appID, null);

                return false;
            }

            // A spot left from an earlier request is destroyed before a new one replaces it.
            if (mBannerSpot != null) {
                mBannerSpot.destroy();
            }

            isAdImpression = false;

            mBannerSpot = InneractiveAdSpotManager.get().createSpot();

            mBannerSpot.setMediationName(InneractiveMediationName.OTHER);

            InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();

            mBannerSpot.addUnitController(controller);

            InneractiveAdRequest request = new InneractiveAdRequest(mPid);
            // Platform ids of 10000 or more are divided by 100 before the check, e.g. 48105
            // becomes 481.
            int platId = adPlatConfig.platId >= 10000 ? adPlatConfig.platId / 100 : adPlatConfig.platId;
            if (platId == ADPLAT_ID2) {
                log("setFloorPrice");
                // The configured price is multiplied by 1000 for the floor, e.g. 0.75 becomes
                // 750.0.
                request.setFloorPrice(adPlatConfig.price * 1000d);
            }
            mBannerSpot.setRequestListener(requestListener);

            mBannerSpot.requestAd(request);
            return true;
        }

        return false;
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
                // Reset so that this show's impression triggers notifyShowAd again even if an
                // earlier show set the flag.
                isAdImpression = false;
                // The layout is added only when the controller reports a positive width and
                // height; otherwise nothing is shown and no error is notified.
                if (controller != null && controller.getAdContentWidth() > 0 && controller.getAdContentHeight() >
                        0) {
                    if (layout != null) {
                        addAdView(layout);
                    }

                }
            }
        });

    }
}

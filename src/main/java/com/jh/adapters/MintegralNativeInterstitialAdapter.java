/*
 * Loads one Mintegral native ad and shows it as a full-screen overlay on the activity, acting as
 * an interstitial. startRequestAd records the start time and resets isloaded. On the UI thread it
 * creates the MtgNativeHandler once and calls load on every request. On success the listener sets
 * isloaded, keeps the first campaign, and initView builds a dimmed, touch-consuming layout holding
 * the media view, ad-choice view and close button, registers the media view and reports success.
 * startShowAd adds that layout to the activity only while isloaded is true; the close button
 * removes it, reports the close and clears isloaded.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.widget.MTGAdChoice;
import com.weltaria.common.ct.CtUrlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MintegralNativeInterstitialAdapter extends DAUInterstitialAdapter {

    public static final int ADPLAT_ID = 0;
    /**
     * Static, so every instance shares it; only startRequestAd resets it from platId.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Native Inters ";

    /**
     * Overlay root built by initView and reused by startShowAd; while it is null, startShowAd does
     * nothing.
     */
    private RelativeLayout adView;

    private MTGMediaView mMediaview;
    private MTGAdChoice mMTGAdChoice;

    private String mPid;
    private Campaign mCampaign;

    /**
     * True from a successful load until a close, a failed load, a new request or
     * onFinishClearCache; isLoaded returns it, and it gates showing.
     */
    private boolean isloaded = false;
    /**
     * Built on the first request only and reused afterwards, so the properties and listener set on
     * that first run stay in effect for later loads.
     */
    private MtgNativeHandler nativeHandle;

    /**
     * Request start time in milliseconds, used only to log load latency.
     */
    private long time;

    public MintegralNativeInterstitialAdapter(Context ctx, DAUInterstitialConfig dauInterstitialConfig, DAUAdPlatDistribConfig dauAdPlatDistribConfig, DAUInterstitialCoreListener adListener) {
        super(ctx, dauInterstitialConfig, dauAdPlatDistribConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "------Mintegral Native Inters ";
        log("广告开始");
        time = System.currentTimeMillis();
        // Cleared before validation, so a rejected or pending request never leaves an earlier
        // overlay marked ready to show.
        isloaded = false;
        // Expects "appId,unitId"; for example "123,456" yields mPid 456, while a string without a
        // second field returns false at once.
        String[] spaceidAndPlcId = adPlatConfig.adIdVals.split(",");
        if (spaceidAndPlcId.length < 2) {
            return false;
        }

        String appId = spaceidAndPlcId[0];
        mPid = spaceidAndPlcId[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // Only the first run creates the handler and attaches the listener; later runs
                // just call load again.
                if (nativeHandle == null) {
                    Map<String, Object> properties = MtgNativeHandler.getNativeProperties(mPid);
                    properties.put("native_video_width", 720); //视频宽
                    properties.put("native_video_height", 480); //视频高
                    properties.put("videoSupport", false);  //是否支持视频
                    properties.put("ad_num", 1);
                    nativeHandle = new MtgNativeHandler(properties, ctx);
                    nativeHandle.addTemplate(new NativeListener.Template(2, 1));
                    nativeHandle.setAdListener(mNativeAdListener);
                }
                nativeHandle.load();
            }
        });
        return true;
    }

    public void preloadNative() {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, Object> properties = new HashMap<>();
        properties.put("layout_type", 0);
        properties.put("unit_id", mPid);
        properties.put("ad_num", 1);
        properties.put("native_video_width", 720); //视频宽
        properties.put("native_video_height", 480); //视频高
        properties.put("videoSupport", true);  //是否支持视频
        sdk.preload(properties);
    }

    NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            // Late callbacks after isTimeOut is set, or after the activity is gone, are dropped
            // without notifying the host.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (list != null && list.size() >= 1) {
                // Logs the elapsed time; a start at 1000 ms and a callback at 1350 ms logs 350.
                log(" 请求成功 ： " + (System.currentTimeMillis() - time));
                preloadNative();
                // Set before initView, so isLoaded is already true when notifyRequestAdSuccess
                // fires at its end.
                isloaded = true;
                mCampaign = list.get(0);
                initView();
            }
        }

        @Override
        public void onAdLoadError(String errorMsg) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求失败 " + errorMsg);
            // Clearing readiness here keeps startShowAd from showing an overlay built by an
            // earlier load.
            isloaded = false;
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log(" onAdFramesLoaded  ");
        }



        /**
         * 展示
         */
        @Override
        public void onLoggingImpression(int i) {
            log(" onLoggingImpression  ");
            // Impressions are reported from this SDK callback, after registerView in initView.
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log(" 点击  ");
            notifyClickAd();
        }
    };






    /**
     * Builds a fresh overlay for every successful load and replaces adView with it.
     */
    private void initView() {

        log("initView ");

        adView = new RelativeLayout(ctx);
        // Alpha 160 of 255 gives a black backdrop that is about 63% opaque.
        adView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Returning true consumes every touch on the backdrop, so taps outside the child views do
        // not reach the app underneath.
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                log(" adView  OnTouc ");
                return true;
            }
        });

        mMediaview = new MTGMediaView(ctx);
        // Fixed ids let the ad-choice view and close button position themselves relative to the
        // media view through their BELOW, ALIGN_LEFT, ABOVE and ALIGN_RIGHT rules.
        mMediaview.setId(1001);
        mMediaview.setProgressVisibility(true);
        mMediaview.setSoundIndicatorVisibility(true);
        mMediaview.setVideoSoundOnOff(false);
        mMediaview.setNativeAd(mCampaign);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE for verb rules, so this centers the media view in the overlay.
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        adView.addView(mMediaview, adLayoutParams);


        mMTGAdChoice = new MTGAdChoice(ctx);
        mMTGAdChoice.setId(1002);
        mMTGAdChoice.setCampaign(mCampaign);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.BELOW, mMediaview.getId());
        params1.addRule(RelativeLayout.ALIGN_LEFT, mMediaview.getId());

        adView.addView(mMTGAdChoice, params1);


        Drawable drawable = ctx.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_ad_close_outview"));
        Button mCloseButton = new Button(ctx);
        mCloseButton.setBackgroundDrawable(drawable);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log(" onClick  ");
                // The button's parent is adView, so removing adView from its own parent takes the
                // whole overlay off screen.
                View shown = (View) view.getParent();
                if (shown != null) {
                    ((ViewGroup) shown.getParent()).removeView(shown);
                }
                notifyCloseAd();
                // Cleared after closing, so isLoaded reports false until the next successful load.
                isloaded = false;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right-aligned with the media view and placed just above it, which puts the button at its
        // top-right corner.
        params.addRule(RelativeLayout.ALIGN_RIGHT, mMediaview.getId());
        params.addRule(RelativeLayout.ABOVE, mMediaview.getId());


        adView.addView(mCloseButton, params);

        // Only the media view is registered with the handler; the backdrop and close button are
        // not.
        nativeHandle.registerView(mMediaview, mCampaign);


        // Preloads for the same unit with video support off, the same video setting the load used.
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, Object> properties = new HashMap<>();
        properties.put("layout_type", 0);
        properties.put("unit_id", mPid);
        properties.put("ad_num", 1);
        properties.put("native_video_width", 720); //视频宽
        properties.put("native_video_height", 480); //视频高
        properties.put("videoSupport", false);  //是否支持视频
        sdk.preload(properties);


        // Reported only after the overlay is fully built and registered, so the host can show it
        // straight away.
        notifyRequestAdSuccess();
    }


    @Override
    public void startShowAd() {
        // Casting null is allowed in Java, so a null ctx reaches the null check and returns here.
        final Activity activity = (Activity) ctx;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (adView == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" startShowAd isloaded : " + isloaded);
                if (isLoaded()) {
                    // MATCH_PARENT makes the dimmed backdrop cover the whole content area.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Detaching first lets the same overlay be shown again, since Android refuses
                    // to add a view that already has a parent.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                    activity.addContentView(adView, params);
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
        // Only clears readiness; adView and mCampaign stay until the next load replaces them.
        isloaded = false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Only logs, then delegates to the base adapter's finish.
        finish();
    }


    private void log(String msg) {
        // Unlike log in MintegralNativeAdapter, this does not refresh TAG, so the prefix keeps the
        // platId from the latest startRequestAd.
        DAULogger.LogDByDebug(TAG + msg);
    }
}

/*
 * Shows a banner from a FiveAdCustomLayout inside the base banner container. startRequestAd reads
 * the app id and placement id from adIdVals and starts SDK setup through LineInitManager when
 * needed. Otherwise it starts an async load, whose listener reports success or failure to the base
 * class. startShowAd then wraps the loaded layout in a centered container on the UI thread, and
 * onFinishClearCache detaches both views.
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

import androidx.annotation.NonNull;

import com.common.common.utils.DisplayUtils;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.ads.utils.LogUtil;


public class LineBannerAdapter extends BannerAdapterBase {

    private  static final String TAG = "------Line Banner ";
    public final static int ADPLAT_ID = 141;//Line
    /**
     * Converted to pixels in loadBanner; the container height in startShowAd is 50 dp.
     */
    private static final int BANNER_DEFAULT_WIDTH = 320;//320 / 50
    /**
     * The second comma-separated field of adIdVals, set in startRequestAd before loadBanner reads
     * it.
     */
    private String mPid;

    public LineBannerAdapter(ViewGroup viewGroup, Context context, BannerAdzConfig configId, AdPlatDistribConfig AdZConfig, BannerAdCallback BannerAdCallback) {
        super(viewGroup, context, configId, AdZConfig, BannerAdCallback);
    }

    /**
     * Created by startShowAd, while adLayout is created by loadBanner; cleanup clears both
     * together.
     */
    RelativeLayout containerLayout;
    FiveAdCustomLayout adLayout;

    /**
     * Builds a new muted layout on each call. The result comes back only through the load
     * listener.
     */
    private void loadBanner(){
        int width = DisplayUtils.dipToPx(ctx,BANNER_DEFAULT_WIDTH);//widthDp
        adLayout = new FiveAdCustomLayout(ctx, mPid, width);
        adLayout.enableSound(false);
        adLayout.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface view) {

                // If the field has been cleared, the load result is ignored.
                if (adLayout == null){
                    return;
                }
                log("onFiveAdLoad");
                notifyRequestAdSuccess();
                // The event listener is attached only after a successful load.
                adLayout.setEventListener(fiveAdCustomLayoutEventListener);
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface view, @NonNull FiveAdErrorCode errorCode) {
                log("onFiveAdLoadError: " + errorCode);
                // The error's value becomes the numeric code, and its text becomes the message.
                notifyRequestAdFail(errorCode.value,errorCode.toString());
            }

        });
        adLayout.loadAdAsync();
    }

    /**
     * Maps layout events to base notifications: impression to show, click to click, removal to
     * close. A view error reports a show error and then closes. The other callbacks only run the
     * interface defaults.
     */
    private FiveAdCustomLayoutEventListener fiveAdCustomLayoutEventListener = new FiveAdCustomLayoutEventListener() {
        @Override
        public void onImpression(@NonNull FiveAdCustomLayout adLayout) {
            FiveAdCustomLayoutEventListener.super.onImpression(adLayout);
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onClick(@NonNull FiveAdCustomLayout adLayout) {
            FiveAdCustomLayoutEventListener.super.onClick(adLayout);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onRemove(@NonNull FiveAdCustomLayout adLayout) {
            FiveAdCustomLayoutEventListener.super.onRemove(adLayout);
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onViewThrough(FiveAdCustomLayout adLayout) {
            FiveAdCustomLayoutEventListener.super.onViewThrough(adLayout);
        }

        @Override
        public void onViewError(@NonNull FiveAdCustomLayout adLayout, @NonNull FiveAdErrorCode errorCode) {
            log("onViewError: " + errorCode);
            notifyShowAdError(errorCode.value,errorCode.toString());
            notifyCloseAd();
        }

        @Override
        public void onPause(FiveAdCustomLayout adLayout) {
            FiveAdCustomLayoutEventListener.super.onPause(adLayout);
        }

        @Override
        public void onPlay(FiveAdCustomLayout adLayout) {
            FiveAdCustomLayoutEventListener.super.onPlay(adLayout);
        }

    };

    private void log(String msg) {
        // Prefixes each message with the platform id and TAG.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    //3.需要重写的父类方法

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        
        // Runs only after startShowAd has added the container; before that, nothing is removed or
        // cleared.
        if (rootView != null && containerLayout != null && adLayout != null){
            containerLayout.removeView(adLayout);
            rootView.removeView(containerLayout);
            adLayout = null;
            containerLayout = null;
        }

    }

    //b.判断广告平台SDK初始化是否成功，逻辑分支
    @Override
    public boolean startRequestAd() {

        // ctx is cast to Activity, so it must be one; a null context or a finishing activity stops
        // the request.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        String adIdVals = adPlatConfig.adIdVals;
        // adIdVals needs at least two comma-separated fields, app id first. For example, "a,b"
        // gives appId "a" and mPid "b", and any extra fields are ignored.
        String[] keys = adIdVals.split(",");
        if(keys.length < 2){
            log("参数配置错误");
            return false;
        }
        String appId = keys[0];
        mPid = keys[1];


        log("appid : " + appId);
        log(" pid : " + mPid);

        // An empty id is logged and the method falls through to return false.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
        } else {
            // If the SDK is not initialized yet, this attempt only starts setup and returns false
            // without loading; a later attempt loads once isInit reports true.
            if (!LineInitManager.getInstance().isInit()) {
                LineInitManager.getInstance().initSDK(ctx, appId, null);
                return false;
            } else {
                loadBanner();
                return true;
            }
        }
        return false;
    }

    //c.创建横幅图层
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Has the same Activity precondition as startRequestAd.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a loaded layout nothing is shown. Each call builds a new
                        // container that is as wide as its content, 50 dp high and centered.
                        if (adLayout != null){
                            containerLayout = new RelativeLayout(ctx);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(ctx,50));
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            containerLayout.addView(adLayout, params);

                            addAdView(containerLayout);
                        }
                    }
        });

    }
}

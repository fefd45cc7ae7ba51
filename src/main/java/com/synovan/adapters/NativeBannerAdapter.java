/*
 * Shows a Mintegral native ad as a banner. startRequestAd reads an app id, app key and unit id
 * from adPlatConfig.adIdVals. If the Mintegral SDK is not initialized it starts initialization and
 * fails this request; otherwise loadBannerAd creates an MBNativeHandler on the UI thread. The
 * native listener checks the first campaign, builds a NativeBannerView from it, and reports
 * success once rendering succeeds. startShowAd then registers the view with the campaign and adds
 * it centred. Only an impression sets isShowed, which onFinishClearCache requires before it
 * releases the handler.
 */
package com.synovan.adapters;

import adlistener.BannerAdCallback;
import lorveno.BannerAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;
import lorveno.AdPlatDistribConfig;

import java.util.List;
import java.util.Map;

public class NativeBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";
    /**
     * Positions inside the comma-separated adIdVals; ONLINE_CONFIG_SIZE is the least number of
     * parts accepted.
     */
    private final static int ONLINE_CONFIG_APPID = 0;
    private final static int ONLINE_CONFIG_APPKEY = 1;
    private final static int ONLINE_CONFIG_UNITID = 2;
    private final static int ONLINE_CONFIG_SIZE = 3;
    private NativeBannerView mNativeBannerView;
    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;

    /**
     * Set only in onRenderSuccess; both flags are reset at the start of each request.
     */
    private boolean isloaded = false;
    /**
     * Set by onLoggingImpression; onFinishClearCache releases nothing while it is false.
     */
    private boolean isShowed = false;

    public NativeBannerAdapter(ViewGroup viewGroup, Context context, BannerAdzConfig bannerAdConfig, AdPlatDistribConfig adPlatDistribConfig, BannerAdCallback adListenerConfig) {
        super(viewGroup, context, bannerAdConfig, adPlatDistribConfig, adListenerConfig);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        // Without an impression the handler is kept and no close is reported. The listener is
        // cleared after release so the old handler delivers no further callbacks here.
        if (mMBNativeHandler != null && isShowed) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * 请求超时
     */
    @Override
    public void requestTimeOut() {
        // Only the view is told here; the listener callbacks check isTimeOut themselves and drop
        // late results.
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            mNativeBannerView.setTimeOut();
        }
    }

    /**
     * 请求广告
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        isloaded = false;
        isShowed = false;
        // String.split drops trailing empty parts, so "a,b,c" gives appId a, appKey b, unitId c,
        // but "a,b," gives two parts and the request fails.
        String[] adzs = adPlatConfig.adIdVals.split(",");
        if (adzs.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = adzs[ONLINE_CONFIG_APPID];
        String appKey = adzs[ONLINE_CONFIG_APPKEY];
        String unitId = adzs[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitId);
        // The app key is not checked for emptiness here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The first request after startup only starts SDK initialization and returns false;
        // loading happens on a later request.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        } else {
            loadBannerAd(unitId);
        }

        return true;
    }

    /**
     * 展示广告
     */
    @Override
    public void startShowAd() {
        // Does nothing until a campaign was accepted and its view built; the view fills the width
        // and is centred in its parent.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }

    }


    private void loadBannerAd(final String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Create parameter which need be pass to the handler.
                Map<String, Object> id_map = MBNativeHandler.getNativeProperties("", unitId);
                // Requests a single campaign; onAdLoaded only ever uses the first.
                id_map.put("ad_num", 1);
                id_map.put("videoSupport", true);
                //Create NativeHandler, NativeListener.NativeAdListener and ad container, then call load() to load Ad.
                mMBNativeHandler = new MBNativeHandler(id_map, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });

    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        /**
         * Native Ad loaded
         * @param campaigns  the Ad data returned
         */
        @Override
        public void onAdLoaded(List<Campaign> campaigns, int template) {
            log("onAdLoaded");
            // Results that arrive after requestTimeOut, or after the Activity starts finishing,
            // are dropped without any report.
            if (isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (campaigns != null && !campaigns.isEmpty()) {
                campaign = campaigns.get(0);
                // A missing first campaign or an empty app name counts as bad material and fails
                // with -999.
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999,"素材加载错误");
                    return;
                }
            }else {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
                return;
            }

            // The image URL becomes the banner's media, so without it the request fails.
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999,"url is null");
                return;
            }

            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            // Fallback call-to-action text when the campaign has none.
            String adCall = campaign.getAdCall() == null ? "look over now" : campaign.getAdCall();
            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
            mbAdChoice.setCampaign(campaign);

            if (isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(title)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(desc)
                    .setCtaText(adCall)
                    .setAdOptionsView(mbAdChoice)
                    .setBannerType(((BannerAdzConfig) adzConfig).bannerType)
                    .build(ctx);
            // Rendering decides the outcome: success reports the request and then marks the
            // adapter loaded, and failure reports -999 with the render message.
            mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView bannerView) {
                    log("onRenderSuccess");
                    notifyRequestAdSuccess();
                    isloaded = true;
                }

                @Override
                public void onRenderFail(String message) {
                    log("onRenderFail: " + message);
                    notifyRequestAdFail(-999,message);
                }
            });

        }

        /**
         * the frame data of Native Ad loaded
         * @param frames the frame of Native Ad loaded.
         */
        @Override
        public void onAdFramesLoaded(List<Frame> frames) {
            log("onAdFramesLoaded");
        }

        /**
         * the error callback of Native Ad load
         * @param message  the reason of error.
         */
        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            // Same timeout and Activity checks as onAdLoaded, so a late error is not reported.
            if (isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(-999,message);
        }

        /**
         * the callback of Native Ad clicked
         * @param campaign the data of the Ad clicked.
         */
        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            // Reports the click, then calls collasp on the banner view if one exists.
            notifyClickAd();
            if (mNativeBannerView != null) {
                mNativeBannerView.collasp();
            }
        }

        /**
         * the callback of Native Ad showed
         */
        @Override
        public void onLoggingImpression(int index) {
            log("onLoggingImpression");
            // Reports the show and sets isShowed, which lets onFinishClearCache release the
            // handler.
            notifyShowAd();
            isShowed = true;
        }

    };

    private void log(String msg) {
        // Prefixes each message with the platform id and TAG before it is handed to LogUtil.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}

/*
 * Loads one Mintegral native ad and hands it to the host as a data-driven feed item.
 * startRequestAd splits adIdVals into an app id and a unit id, then, on the UI thread, builds a
 * MtgNativeHandler wired to mNativeAdListener and calls load. When campaigns arrive, the listener
 * keeps the first in mCampaign and starts an SDK preload for the same unit. initView then packs
 * the campaign's texts and views into a map, wrapped in a DAUNativeAdsInfo that goes to
 * notifyRequestAdSuccess. The view is registered with the handler only later, when the host shows
 * the item and onShowNativeAd runs.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.widget.MTGAdChoice;
import com.weltaria.ad.FeedAdsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MintegralNativeAdapter extends DAUNativeAdapter {
    public static final int ADPLAT_ID = 0;
    /**
     * Static, so every instance shares one prefix; log rebuilds it from adPlatConfig.platId each
     * time, so the ADPLAT_ID prefix only lasts until the first log call.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Native ";

    /**
     * Unit id from the second comma-separated field of adIdVals; both the load properties and
     * preloadNative read it.
     */
    private String mPid;
    /**
     * First campaign of the latest successful load; initView and onShowNativeAd both read it.
     */
    private Campaign mCampaign;

    /**
     * Replaced on every request, and onShowNativeAd reads this field when it runs, so it uses
     * whichever handler is current at show time.
     */
    private MtgNativeHandler nativeHandle;


    public MintegralNativeAdapter(Context ctx, DAUNativeConfig adPlatConfig, DAUAdPlatDistribConfig dauAdPlatDistribConfig, DAUNativeCoreListener adListener) {
        super(ctx, adPlatConfig, dauAdPlatDistribConfig, adListener);
    }

    @Override
    public boolean startRequestAd(int adsAdapterNum) {
        TAG = adPlatConfig.platId + "------Mintegral Native ";
        log("广告开始");
        // Expects "appId,unitId"; for example "123,456" gives appId 123 and mPid 456, while "123,"
        // splits to one field and the request fails synchronously.
        String[] spaceidAndPlcId = adPlatConfig.adIdVals.split(",");
        if (spaceidAndPlcId.length < 2) {
            return false;
        }

        String appId = spaceidAndPlcId[0];
        mPid = spaceidAndPlcId[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            return false;
        }

        // ctx is cast to Activity, so it must be one; the check repeats inside the Runnable
        // because the activity can finish before the UI thread runs it.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // Starts from the SDK's default properties for the unit, then overrides the video
                // size and video support and asks for a single ad.
                Map<String, Object> properties = MtgNativeHandler.getNativeProperties(mPid);
                properties.put("native_video_width", 720); //视频宽
                properties.put("native_video_height", 480); //视频高
                properties.put("videoSupport", true);  //是否支持视频
                properties.put("ad_num", 1);
                nativeHandle = new MtgNativeHandler(properties, ctx);
                nativeHandle.addTemplate(new NativeListener.Template(2, 1));
                nativeHandle.setAdListener(mNativeAdListener);
                nativeHandle.load();
            }
        });
        // True only means the load was queued; its outcome arrives later through
        // mNativeAdListener.
        return true;
    }

    /**
     * Asks the SDK to preload for the same unit, building the properties from scratch with
     * layout_type 0 instead of using getNativeProperties.
     */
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
            // Callbacks arriving once isTimeOut is set, or after the activity is gone, are dropped
            // without notifying the host.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // A null or empty list is ignored: neither success nor failure is reported for it.
            if (list != null && list.size() >= 1) {
                log(" 请求成功 ");
                preloadNative();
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
            // Impressions are reported from this SDK callback; onShowNativeAd only registers the
            // view.
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log(" 点击  ");
            notifyClickAd();
        }
    };


    /**
     * Builds the host-facing item: a media view and an ad-choice view bound to mCampaign, plus its
     * app name, description and call-to-action text, stored under fixed string keys.
     */
    private void initView() {

        MTGMediaView mMediaview = new MTGMediaView(ctx);
        mMediaview.setId(1006);
        mMediaview.setProgressVisibility(true);
        mMediaview.setSoundIndicatorVisibility(true);
        mMediaview.setVideoSoundOnOff(false);
        mMediaview.setNativeAd(mCampaign);


        MTGAdChoice mMTGAdChoice = new MTGAdChoice(ctx);
        mMTGAdChoice.setCampaign(mCampaign);


        // 渲染
        HashMap<String, Object> mViewBinder = new HashMap<>();
        mViewBinder.put("ration_name", "mintegral"); //广告平台
        mViewBinder.put("company", "mintegral"); //平台名
        mViewBinder.put("parent_view", mMediaview);  //大图View
        mViewBinder.put("icon_view", mMTGAdChoice); //icon或者点击的view
        mViewBinder.put("title", mCampaign.getAppName());    //标题
        mViewBinder.put("sub_title", mCampaign.getAppDesc());   //文字内容
        mViewBinder.put("click_button_txt", mCampaign.getAdCall());   //按钮文字
        mViewBinder.put("type", FeedAdsType.DATA_VIEW);   //类型
        List<DAUNativeAdsInfo> viewList = new ArrayList<>();
        DAUNativeAdsInfo nativeAdsInfo = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
            @Override
            public void onShowNativeAd(View subView) {
                log("DAUNativeAdsInfoListener onShowNativeAd : ");
                // Runs when the host displays the item, handing the host's shown view and the
                // campaign to the current handler.
                nativeHandle.registerView(subView, mCampaign);
            }

            @Override
            public void onClickNativeAd(View viewGroup) {
                log("DAUNativeAdsInfoListener onClickNativeAd : ");

            }

            @Override
            public void onRemoveNativeAd(View viewGroup) {

            }
        });
        nativeAdsInfo.setContent(mViewBinder); //广告数据
        viewList.add(nativeAdsInfo);
        log("request success");
        notifyRequestAdSuccess(viewList);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // Only logs, then delegates to the base adapter's finish.
        finish();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    private void log(String msg) {
        // Refreshes the shared TAG before every message, so each line carries the current platform
        // id.
        TAG = adPlatConfig.platId + "------Mintegral Native ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}

/*
 * Loads a Mintegral banner and hands its view to the shared banner adapter base, which places it
 * in the container. startRequestAd checks the configured ids and either starts SDK init or calls
 * loadAd, which builds the view on the UI thread. The view's load and impression events go through
 * adListener to the base's notify methods. startShowAd adds the loaded view, lifecycle calls
 * forward pause and resume, and onFinishClearCache removes and releases it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lorveno.AdPlatDistribConfig;
import lorveno.BannerAdzConfig;
import adlistener.BannerAdCallback;
import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.ads.utils.LogUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_ID = 661;
    /**
     * Static and therefore shared by every instance; log rebuilds it from the current platform id
     * before each use.
     */
    private static String TAG = "" + ADPLAT_ID + "------Mintegral Banner ";

    /**
     * Created on the UI thread in loadAd and set to null in onFinishClearCache, so every use
     * checks for null first.
     */
    private MBBannerView mMBBannerView;

    public MintegralBannerAdapter(ViewGroup container, Context context,
            BannerAdzConfig adzConfig,
            AdPlatDistribConfig platConfig, BannerAdCallback listener) {
        super(container, context, adzConfig, platConfig, listener);

    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals must hold at least "appKey,appId,unitId"; appId is not checked here, only
        // appKey and unitId must be non-empty.
        String[] ss = adPlatConfig.adIdVals.split(",");
        if (ss.length < 3) {
            return false;
        }
        String appKey = ss[0];
        String appId = ss[1];
        String unitId = ss[2];
        log(" unitid: " + unitId);

        if (TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(unitId)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not yet initialized, this call only starts init with the full id string
        // and returns false, so no load is made on this attempt; true is returned only after
        // loadAd has been queued.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        } else {
            loadAd(unitId);
        }

        return true;
    }

    BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==showFullScreen==");
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            //广告点击回调。
            log("id: "+mBridgeIds + " onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            //广告关闭回调。
            log("id: "+mBridgeIds + " onAdDismissed 关闭广告");
            notifyCloseAd();
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            //点击广告离开 app
            log("id: "+mBridgeIds + " ==onLeaveApp==");
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
            //广告请求失败回调。
            String msgInfo = "id: "+mBridgeIds + " onAdLoadFailed 请求失败  msg:" + s;
            log(msgInfo);
            // The SDK reports no numeric code, so -999 is passed along with its message.
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            //广告请求成功回调。
            if (mMBBannerView == null) {
                return;
            }
            log("id: "+mBridgeIds + " onAdLoadSuccess 请求成功");
            // The view's request id is used as the creative id.
            String creativeId = mMBBannerView.getRequestId();
            log("creativeId:" + creativeId);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            //广告展示回调。
            log("id: "+mBridgeIds + " ==onLogImpression==");
            notifyShowAd();
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log("id: "+mBridgeIds + " ==showFullScreen==");
        }
    };

    private void loadAd(String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation is judged by comparing the application's screen width with its
                // height, not by an activity setting.
                boolean isLandscape = DisplayUtils.getScreenWidth(UserAppHelper.getApplication())
                        > DisplayUtils.getScreenHeight(UserAppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                RelativeLayout.LayoutParams layoutParams = null;
                // Landscape uses a centered 320x50 dp box; portrait spans the parent's width at 56
                // dp high.
                if (isLandscape) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            DisplayUtils.dp2px(UserAppHelper.getApplication(), 320), DisplayUtils.dp2px(UserAppHelper.getApplication(), 50));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(UserAppHelper.getApplication(), 56));
                }
                // The view is centered in its parent in both orientations.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mMBBannerView.setLayoutParams(layoutParams);
                // banner size type: 4 for the fixed 320x50 size, 5 for the full-width size
                if (isLandscape) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", unitId);
                } else {
                    mMBBannerView.init(new BannerSize(5,
                            AppConfig2.getScreenWidth(UserAppHelper.getApplication()),
                            DisplayUtils.dp2px(UserAppHelper.getApplication(), 56)), "", unitId);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                // The listener must be attached before load so that the load result is delivered.
                mMBBannerView.setBannerAdListener(adListener);
                mMBBannerView.load();
            }
        });
    }

    /**
     * 开始展示广告
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no load has created a view yet, or it has been cleared, nothing is added.
                if (mMBBannerView != null) {
                    addAdView(mMBBannerView);
                }
            }
        });
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mintegral Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        // The view is removed from its parent first, then its listener is detached before release,
        // so the released view cannot call back into this adapter.
        if (rootView != null) {
            if (mMBBannerView != null) {
                rootView.removeView(mMBBannerView);
            }
        }
        if (mMBBannerView != null) {
            mMBBannerView.setBannerAdListener(null);
            mMBBannerView.release();
            mMBBannerView = null;
        }
    }
}

/*
 * Loads a Mintegral banner and hands it to the DAU banner base. startRequestAd checks that
 * adIdVals is "appId,unitId" and that the Activity is alive. It then, on the UI thread, builds an
 * MTGBannerView sized to the screen width by 50 dp, starts its load and wraps it in a
 * RelativeLayout container. mBannerAdListener reports load results and clicks, and on success
 * passes the container to addAdView. onFinishClearCache releases the banner and detaches the
 * container from its parent.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;
import com.weltaria.common.utils.CommonUtil;

public class MintegralBannerAdapter extends DAUBannerAdapter {

    /**
     * Static, so every instance shares it; each startRequestAd rewrites it with its own platId,
     * and the last request's value is used by all.
     */
    private static String TAG = "0------Mintegral Banner ";
    public static final int ADPLAT_ID = 0;
    private RelativeLayout mBannerContainer;
    private MTGBannerView mtgBannerView;

    public MintegralBannerAdapter(ViewGroup rootView, Context ctx, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener adzCoreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, adzCoreListener);
    }

    BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onLoadFailed(String errorMsg) {
            // Results that arrive once isTimeOut is set, or after the Activity is gone, are
            // dropped without any notification.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onLoadFailed = " + errorMsg);
            notifyRequestAdFail("onLoadFailed = " + errorMsg);
        }

        @Override
        public void onLoadSuccessed() {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
            // mBannerContainer is assigned in the same UI-thread runnable that calls load(), just
            // after load() returns.
            addAdView(mBannerContainer);
        }

        @Override
        public void onLogImpression() {
            // Impressions are only logged and are not reported to the base class.
            log("onShowSuccessed");
        }

        @Override
        public void onClick() {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onLeaveApp() {
            log("onLeaveApp");
        }

        @Override
        public void showFullScreen() {
            log("showFullScreen");
        }

        @Override
        public void closeFullScreen() {
            log("closeFullScreen");
        }
    };

    @Override
    public boolean startRequestAd() {

        TAG = adPlatConfig.platId + "------Mintegral Banner ";
        this.log("广告开始");


        String idVals = adPlatConfig.adIdVals;
        String[] _idVals = idVals.split(",");
        // For "A,U" the app id is "A" and the unit id "U"; the app id is only checked for being
        // non-empty, and only the unit id reaches the banner view.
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
                mtgBannerView = new MTGBannerView(ctx);
                // Width is the screen width and height is 50 dp converted to pixels, the same
                // values the container's layout params use below.
                BannerSize bannerSize = new BannerSize(5, CommonUtil.getScreenWidth(ctx), CommonUtil.dip2px(ctx, 50f));
                mtgBannerView.init(bannerSize, unitId);
                // 设置是否显示关闭按钮
                mtgBannerView.setAllowShowCloseBtn(false);
                mtgBannerView.setRefreshTime(0);
                mtgBannerView.setBannerAdListener(mBannerAdListener);
                mtgBannerView.load();

                mBannerContainer = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.getScreenWidth(ctx), CommonUtil.dip2px(ctx, 50f));
                mBannerContainer.addView(mtgBannerView, params);
            }
        });
        return true;

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache mtgBannerView ： " + mtgBannerView);
        if (mtgBannerView != null) {
            // The released view stays in the field, but the next startRequestAd assigns a fresh
            // MTGBannerView.
            mtgBannerView.release(); // 释放以前的bannerView
        }

        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();

            // Detaching the container from whatever parent addAdView put it in removes the banner
            // from the screen.
            ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
            if (parent != null) {
                parent.removeView(mBannerContainer);
            }
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout goes through the base class's finish(); late load callbacks are then filtered
        // by the isTimeOut check in the listener.
        finish();
    }


    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}

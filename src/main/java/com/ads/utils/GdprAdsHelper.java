/*
 * Shared helper for ad code. It builds a close button that appears after a delay, caches the GDPR
 * state read from GdprInfo, passes positive ad revenue to the game callback and runs background
 * work on an executor. Both GDPR flags are computed together on the first query of either one and
 * reused for the rest of the process.
 */
package com.ads.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.common.common.AppConfig2;
import com.common.common.utils.PriceFormatter;
import com.common.common.workmanager.TaskScheduler;
import app.callback.GameCallbackHelper;
import com.jh.sdk.GameParamProvider;

import gdpr.GdprInfo;

import java.util.concurrent.ExecutorService;

public class GdprAdsHelper {
    /**
     * Cached GDPR answers; null until the first isAllowPersonalAds or isLocationEea call, and
     * volatile so other threads see the stored result.
     */
    private volatile GdprResult gdprReult;
    private ExecutorService service = TaskScheduler.newExecutor();
    private static volatile GdprAdsHelper instance;

    /**
     * 获取单例
     */
    public static GdprAdsHelper getInstance() {
        if (instance == null) {
            synchronized (GdprAdsHelper.class) {
                if (instance == null) {
                    instance = new GdprAdsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭按钮
     */
    public ImageView getGoogleBt(final Context context, boolean isClick) {

        // 根据配置得出关闭按钮出现时间
        int cfgInter = PriceFormatter.parseInt(AppConfig2.getOnlineConfigParams("inter_bt"), 0);
        final ImageView imageView; // 显示关闭按钮

        int delayed = 0;

        // An inter_bt above 3 seconds, or any value when isClick is false, is used as given;
        // otherwise a clickable button waits 3 s. For example, inter_bt 2 gives 3000 ms with
        // isClick and 2000 ms without, and inter_bt 20 gives 20000 ms, capped to 15000.
        if (cfgInter > 3 || !isClick) {
            delayed = cfgInter * 1000;
        } else {
            delayed = 3000;
        }

        if (delayed > 15000) {
            delayed = 15000;
        }

        // The button starts hidden, and its drawable is looked up by name in the app package at
        // run time.
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        int resID = context.getResources()
                .getIdentifier("ic_ad_close", "drawable",
                        appInfo.packageName);
        Drawable drawable = context.getResources().getDrawable(resID);
        imageView.setImageDrawable(drawable);
        final int finalDelayed = delayed;
        // Posted to the main looper, so the visibility change happens on the UI thread whatever
        // thread calls this; a delay of 0 shows it on the next loop pass.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
            }

        }, finalDelayed);

        return imageView;
    }

    public ExecutorService getService() {
        return service;
    }

    /**
     * The first call reads and caches both flags, and later calls ignore the context. If two
     * threads race here, each may query GdprInfo, and the last stored result wins.
     */
    public boolean isAllowPersonalAds(Context context) {
        if (null!=gdprReult) {
            return gdprReult.isAllowPersonalAds();
        } else {
            boolean isLocationEea = GdprInfo.isLocationEea();
            boolean isAllowPersonalAds = GdprInfo.isAllowPersonalAds(context);
            GdprResult result = new GdprResult();
            result.setLocationEea(isLocationEea);
            result.setAllowPersonalAds(isAllowPersonalAds);
            gdprReult = result;
            return result.isAllowPersonalAds();
        }
    }

    public boolean isLocationEea(Context context) {
        if (null!=gdprReult) {
            return gdprReult.isLocationEea();
        } else {
            boolean isLocationEea = GdprInfo.isLocationEea();
            boolean isAllowPersonalAds = GdprInfo.isAllowPersonalAds(context);
            GdprResult result = new GdprResult();
            result.setLocationEea(isLocationEea);
            result.setAllowPersonalAds(isAllowPersonalAds);
            gdprReult = result;
            return result.isLocationEea();
        }

    }

    /**
     * ads -> game paid
     */
    public void reportAdsRevenueToGame(String adsSource, double paid) {
        // Zero or negative revenue is dropped without telling the game.
        if (paid <=0) {
            return;
        }
        GameCallbackHelper.getInstance().onAdValue(adsSource, paid, GameParamProvider.getInstance().getGameParam());
    }

    /**
     * Holds the two cached flags; as an inner, non-static class it keeps a reference to the
     * helper.
     */
    public class GdprResult {
        private boolean isLocationEea;
        private boolean isAllowPersonalAds;

        public boolean isAllowPersonalAds() {
            return isAllowPersonalAds;
        }

        public boolean isLocationEea() {
            return isLocationEea;
        }

        public void setAllowPersonalAds(boolean allowPersonalAds) {
            isAllowPersonalAds = allowPersonalAds;
        }

        public void setLocationEea(boolean locationEea) {
            isLocationEea = locationEea;
        }
    }

    /**
     * 启动异步任务
     */
    public void startAsyncTask(Runnable runnable) {
        // Creates a new executor if the field is null before submitting the task.
        if (service == null) {
            service = TaskScheduler.newExecutor();
        }
        service.execute(runnable);
    }

}

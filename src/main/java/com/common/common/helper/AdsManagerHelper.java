/*
 * Single process-wide bridge between the game screens and the ad module, forwarding each step to
 * AdzManager. initAds must run first: it stores the activity and sets the initialized flag that
 * most other methods check before touching AdzManager, so earlier calls are skipped without error.
 * The lifecycle methods relay resume, pause, stop and destroy; destroy also clears the flag, so
 * initAds has to run again afterwards. willShowInterstitial and onResume cooperate through
 * showOnReturn so that a hot splash is offered once when the game comes back.
 */
package com.common.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ads.utils.AdsUtil;
import com.common.common.utils.DebugFlags;
import com.jh.sdk.AdzManager;

import java.util.HashMap;

import adlistener.AdListener2;

/**
 * 游戏页面与广告模块之间的入口：初始化、请求、生命周期与插屏时机，交给 AdzManager
 */
public class AdsManagerHelper {

    private static final String TAG = "COM-AdsManagerHelper";

    private static final AdsManagerHelper instance = new AdsManagerHelper();

    /**
     * Set only by initAds and cleared only by onDestory; every AdzManager call except those in
     * initAds is gated on it.
     */
    private boolean initialized;
    /**
     * Last activity passed to initAds or startRquestAds; the resume, pause, stop and
     * exit-interstitial calls all use it.
     */
    private Activity act;
    /** 按 Home/最近任务键离开游戏，回到前台时展示热启动开屏 */
    private boolean showOnReturn;

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    /**
     * 读本地配置、建立广告管理类与适配器表、初始化各广告 SDK、开始同步网络配置并首次加载
     */
    public void initAds(Activity act) {
        // Steps run as config, SDKs, network config sync, then the first load; the flag is set
        // only after all of them return, so an exception in any step leaves the helper
        // uninitialized.
        this.act = act;
        AdzManager.getInstance().initConfig(act.getApplication());
        AdzManager.getInstance().initAdsSdk(act.getApplication());
        AdzManager.getInstance().startSynNetConfig(act);
        AdzManager.getInstance().loadAdsFirstinit();
        initialized = true;
        log("initAds");
    }

    public void startRquestAds(Activity act) {
        // Stored before the guard, so the latest activity is kept even when the request itself is
        // skipped.
        this.act = act;
        if (!initialized) {
            return;
        }
        AdzManager.getInstance().startRquestAds(act);
        log("startRquestAds");
    }

    public void onResume() {
        log("onResume");
        if (!initialized || act == null) {
            return;
        }
        AdzManager.getInstance().resume(act);
        // The flag is consumed before the splash checks, so one return gets at most one attempt
        // and a missed chance is not retried on the next resume.
        if (showOnReturn) {
            showOnReturn = false;
            // Both must hold: a hot splash is available and canShowSplash accepts the "home"
            // position.
            if (AdzManager.getInstance().hasHotSplash() && AdzManager.getInstance().canShowSplash("home")) {
                AdzManager.getInstance().ShowHotSplash(act, null);
            }
        }
    }

    public void onPause() {
        log("onPause");
        if (initialized && act != null) {
            AdzManager.getInstance().pause(act);
        }
    }

    public void onDestory() {
        log("onDestory");
        if (initialized) {
            AdzManager.getInstance().onDestroy();
            // With the flag cleared, the other methods do nothing until initAds runs again.
            initialized = false;
        }
    }

    public void onGameActDestroy() {
        log("onGameActDestroy");
        // Unlike onDestory, this stops ads for the activity but keeps the initialized flag set.
        if (initialized && act != null) {
            AdzManager.getInstance().stop(act);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
    }

    public void onTrimMemory(int level) {
    }

    /** 广告未初始化时不播放插屏 */
    public boolean isNoPlayInterstitial() {
        return !initialized;
    }

    public void willShowInterstitial() {
        log("willShowInterstitial");
        // Only records the intent; the splash decision is made in the next onResume.
        showOnReturn = true;
    }

    /** 退出游戏时的插屏 */
    public void exitInterstitial() {
        log("exitInterstitial");
        if (!initialized || act == null) {
            return;
        }
        // Shows only when canShowIntertitial allows the "exit" position and isInterstitialReady
        // reports one loaded; otherwise nothing is shown and the listener is never created.
        if (AdzManager.getInstance().canShowIntertitial(act, "exit", "0")
                && AdzManager.getInstance().isInterstitialReady("0", "0")) {
            AdzManager.getInstance().showInterstitial("exit", new AdListener2.AdShowListener() {
                @Override
                public void onTryShowSuccess(String realAdzCode, double price, int source2, String requestId) {
                    log("exitInterstitial shown " + realAdzCode);
                }

                @Override
                public void onTryShowFailed(String realAdzCode, String reason) {
                    log("exitInterstitial failed " + reason);
                }
            });
        }
    }

    public void onNewEvent(String eventId, HashMap<String, Object> params) {
    }

    public void onEnterGame(String gameName) {
    }

    public void modeLevel(String eventId, String level) {
    }

    /** 插屏冷却算出的插屏间隔（秒），替代配置的间隔 */
    public void setAdsIntInterval(int interval) {
        // Not gated by the initialized flag, unlike most methods here.
        AdsUtil.getInstance().setAdsIntInterval(interval);
    }

    /** 配置的插屏间隔（秒） */
    public int getInterstitialInterval() {
        return AdsUtil.getInstance().getInterstitialInterval();
    }

    private static void log(String msg) {
        DebugFlags.debug(TAG, msg);
    }
}

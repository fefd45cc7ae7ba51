package com.common.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.common.common.utils.DebugFlags;

import java.util.HashMap;

/**
 * 游戏页面与广告模块之间的入口：初始化、请求、生命周期与插屏时机
 */
public class AdsManagerHelper {

    private static final String TAG = "COM-AdsManagerHelper";

    private static final AdsManagerHelper instance = new AdsManagerHelper();

    private boolean initialized;
    private int interstitialInterval;

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    public void initAds(Activity act) {
        initialized = true;
        log("initAds");
    }

    public void startRquestAds(Activity act) {
        log("startRquestAds");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onDestory() {
        log("onDestory");
    }

    public void onGameActDestroy() {
        log("onGameActDestroy");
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
    }

    public void exitInterstitial() {
        log("exitInterstitial");
    }

    public void onNewEvent(String eventId, HashMap<String, Object> params) {
    }

    public void onEnterGame(String gameName) {
    }

    public void modeLevel(String eventId, String level) {
    }

    public void setAdsIntInterval(int interval) {
        interstitialInterval = interval;
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    private static void log(String msg) {
        DebugFlags.debug(TAG, msg);
    }
}

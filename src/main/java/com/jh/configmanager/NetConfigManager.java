/*
 * Keeps the ad config up to date from the config server: ReqRotaConfig starts a self-rescheduling
 * task on the main thread that sends a request with the app id, the version in use, the package
 * and device parameters, then schedules itself again. A response is parsed, and only one with an
 * app id and a version other than AdzManager's current one is written to the device through
 * AdzJsonStore and passed to the listener. resetSpaceTime pushes the next refresh back, and
 * onDestroy stops both scheduling and response handling.
 */
package com.jh.configmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ads.utils.GsonUtils;
import com.ads.utils.LogUtil;
import com.android.volley.BizStringRequest;
import com.android.volley.RequestQueue;
import com.common.common.AppConfig2;
import com.common.common.utils.PriceFormatter;
import com.jh.sdk.AdzManager;

import java.util.HashMap;

import adrule.LocalParam;
import gson.config.bean.local.AdzConfig;

/**
 * Fetches the ad config from the config server: at start, then every refresh interval (online
 * parameter "adz_config_interval", minutes, default 30) and when asked. A config for this app with
 * a new version is kept on the device and handed to the listener.
 */
public class NetConfigManager {
    private static final String CONFIG_URL = "https://adzconfig.example/adz/config";
    private static final long DEFAULT_INTERVAL_MS = 30 * 60 * 1000L;

    private final Context context;
    private final RequestQueue requestQueue;
    /**
     * Main-looper handler: the refresh task, and so each request send, runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConfigChangeListener configChangeListener;
    private boolean destroyed = false;

    public interface ConfigChangeListener {
        void onConfigChange(AdzConfig adzConfig);
    }

    /**
     * Reschedules itself after every request; the interval is read again each time, so a change of
     * the online parameter takes effect from the next refresh.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            startReqCfg();
            handler.postDelayed(this, getIntervalMs());
        }
    };

    public NetConfigManager(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        this.configChangeListener = listener;
    }

    /**
     * The first request, and the refreshes after it.
     */
    public void ReqRotaConfig() {
        // Dropping a pending run first keeps a single refresh chain; without it a second call
        // would start a second chain.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    /**
     * The next refresh counts from now.
     */
    public void resetSpaceTime() {
        if (destroyed) {
            return;
        }
        handler.removeCallbacks(refreshRunnable);
        // With a 30-minute interval, a call 10 minutes after the last refresh moves the next one
        // to 30 minutes from now instead of 20.
        handler.postDelayed(refreshRunnable, getIntervalMs());
    }

    public void startReqCfg() {
        if (destroyed) {
            return;
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("appId", AdzManager.getInstance().appId);
        body.put("cfgVer", AdzManager.getInstance().cfgVer);
        body.put("pkg", context.getPackageName());
        body.put("device", new LocalParam(context).toString());
        BizStringRequest request = new BizStringRequest(CONFIG_URL, GsonUtils.toJson(body), response -> onConfig(response),
                error -> LogUtil.LogDByDebug("net config fail " + error));
        requestQueue.add(request);
    }

    private void onConfig(String response) {
        // Responses arriving after onDestroy are ignored, as are empty bodies.
        if (destroyed || TextUtils.isEmpty(response)) {
            return;
        }
        AdzConfig adzConfig;
        try {
            adzConfig = GsonUtils.fromJson(response, AdzConfig.class);
        } catch (Exception e) {
            LogUtil.LogE("net config parse " + e.getMessage());
            return;
        }
        // A config without an app id, or with the version already in use, changes nothing: it is
        // neither stored nor reported.
        if (adzConfig == null || TextUtils.isEmpty(adzConfig.getAppId())
                || TextUtils.equals(adzConfig.getCfgVer(), AdzManager.getInstance().cfgVer)) {
            return;
        }
        LogUtil.LogDByDebug("net config " + adzConfig.getCfgVer());
        // The raw response text is stored, so the file holds exactly what the server sent.
        AdzJsonStore.getInstance().saveAssetsFile(response, context);
        if (configChangeListener != null) {
            configChangeListener.onConfigChange(adzConfig);
        }
    }

    private long getIntervalMs() {
        // Minutes from the online parameter: "45" gives 2,700,000 ms; 0 or less falls back to 30
        // minutes.
        long minutes = PriceFormatter.toLong(AppConfig2.getOnlineConfigParams("adz_config_interval"), 0);
        return minutes > 0 ? minutes * 60 * 1000L : DEFAULT_INTERVAL_MS;
    }

    public void onDestroy() {
        destroyed = true;
        // Removes the pending refresh and anything else posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }
}

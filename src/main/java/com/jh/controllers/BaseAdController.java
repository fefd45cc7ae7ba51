package com.jh.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ads.utils.AdsUtil;
import com.common.common.utils.PriceFormatter;
import com.jh.report.LevelReporter;
import com.jh.sdk.GameParamProvider;
import com.synovan.adapters.BaseAdapter;
import com.utils.AdsBidType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import adlistener.AdListener2;
import lorveno.AdPlatDistribConfig;
import lorveno.AdzBaseConfig;

/**
 * Base of the slot controllers: the slot's config, the adapter classes of its ad type (each names
 * its platform ids in ADPLAT_ID… fields: plain ids are waterfall, ADPLAT_C2S_ID client-side and
 * ADPLAT_S2S_ID server-side bidders), the reports of the slot, and the rules for API ads (own and
 * offline ads, platforms 998 and 528), which show only as often as the slot's api_show_* params
 * allow.
 */
public abstract class BaseAdController {
    private static final int OFFLINE_PLAT_ID = 528;

    protected Context ctx;
    protected AdzBaseConfig config;
    protected String AdType;
    protected List<Class<?>> adapters;
    protected Handler mHandler;
    protected volatile BaseAdapter mShowAdapter;
    protected double showPrice;
    protected int nonApiShowCount;
    protected long startRotaTime;
    protected volatile boolean videoApiRequestEnabled = false;
    private long lastShowTime;

    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    public void init(Context context) {
        this.ctx = context;
        this.mHandler = new Handler(Looper.getMainLooper());
        if (adapters == null) {
            adapters = new ArrayList<>();
        }
    }

    public void reSetConfig(AdzBaseConfig config) {
        this.config = config;
    }

    public String getAdzCode() {
        return config == null ? "" : config.adzCode;
    }

    public boolean isRequestAds() {
        return false;
    }

    public void setRequestBid() {
    }

    public boolean isNoBidConfig() {
        return true;
    }

    public BaseAdapter selectAdapter() {
        return null;
    }

    public void onAdCloseRequest() {
    }

    public void saveExploratoryPrice(double price) {
    }

    public int getRequestAdsCount() {
        return 0;
    }

    public HashMap<String, Double> getIntVideoSecondPrice(BaseAdapter adapter) {
        return null;
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    protected int getShowOutTime() {
        return mShowAdapter != null ? mShowAdapter.getShowOutTime() : 4000;
    }

    /**
     * Tells the caller whether the show started, and with which platform and price.
     */
    public void notifyTryShowResult(AdListener2.AdShowListener listener, String adzCode, boolean success, String msg, double price) {
        if (success) {
            lastShowTime = System.currentTimeMillis();
        }
        if (listener == null) {
            return;
        }
        if (success) {
            int platId = mShowAdapter == null ? 0 : mShowAdapter.getAdPlatId();
            listener.onTryShowSuccess(adzCode, price, platId, UUID.randomUUID().toString());
        } else {
            listener.onTryShowFailed(adzCode, msg);
        }
    }

    // ------------------------------------------------------------ adapter classes

    private static int staticInt(Class<?> cls, Field field) {
        try {
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The platform ids a class declares in its ADPLAT fields whose names pass the filter.
     */
    private static List<Integer> platIds(Class<?> cls, String kind) {
        List<Integer> ids = new ArrayList<>();
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class || !field.getName().startsWith("ADPLAT_")) {
                continue;
            }
            String name = field.getName();
            boolean c2s = name.contains("C2S");
            boolean s2s = name.contains("S2S");
            if (("WTF".equals(kind) && !c2s && !s2s) || ("C2S".equals(kind) && c2s) || ("S2S".equals(kind) && s2s)) {
                ids.add(staticInt(cls, field));
            }
        }
        return ids;
    }

    private Class<?> findClass(int platId, String kind) {
        if (adapters == null) {
            return null;
        }
        int realPlatId = AdsUtil.getInstance().getRealPlatId(platId);
        for (Class<?> cls : adapters) {
            List<Integer> ids = platIds(cls, kind);
            if (ids.contains(platId) || ids.contains(realPlatId)) {
                return cls;
            }
        }
        return null;
    }

    public Class<?> getAdapterClass(int platId) {
        return findClass(platId, "WTF");
    }

    public Class<?> getClassByBidAdPlatId(int platId) {
        Class<?> cls = findClass(platId, "C2S");
        return cls != null ? cls : findClass(platId, "S2S");
    }

    /**
     * The OpenRTB adapter of this ad type for the material the bid carries: video (0) goes to the
     * one of id 3, any other material to the one of that id, else to the first OpenRTB adapter.
     */
    public Class<?> getClassByOrtbMaterial(int materialType, int adzType) {
        if (adapters == null) {
            return null;
        }
        int wanted = materialType == 0 ? 3 : materialType;
        Class<?> first = null;
        for (Class<?> cls : adapters) {
            if (!cls.getSimpleName().startsWith("Ortb")) {
                continue;
            }
            if (platIds(cls, "S2S").contains(wanted)) {
                return cls;
            }
            if (first == null) {
                first = cls;
            }
        }
        return first;
    }

    public AdsBidType getPlatIdBidType(int platId) {
        if (findClass(platId, "C2S") != null) {
            return AdsBidType.C2S;
        }
        if (findClass(platId, "S2S") != null) {
            return AdsBidType.S2S;
        }
        return AdsBidType.WTF;
    }

    // ------------------------------------------------------------ API ads

    public boolean isOfflineAdPlatDistribConfig(AdPlatDistribConfig platConfig) {
        return platConfig != null && AdsUtil.getInstance().getRealPlatId(platConfig.platId) == OFFLINE_PLAT_ID;
    }

    public boolean canLoadApiAds(BaseAdapter adapter) {
        return adapter == null || canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter);
    }

    /**
     * An API platform may be asked only when the slot's rule allows it: after api_show_delay
     * seconds since the last show (videos), or api_show_interval other shows, or when its price is
     * api_show_multiple times the last show's. Without any rule it may always be asked.
     */
    public boolean canRequestApiAds(int platId, AdzBaseConfig adzConfig, BaseAdapter adapter) {
        if (!AdsUtil.getInstance().isApiAdsPlat(platId) || adzConfig == null) {
            return true;
        }
        long delayMs = PriceFormatter.toLong(PriceFormatter.toDouble(adzConfig.customParams.get("api_show_delay"), -1) * 1000.0, -1);
        if (adzConfig.adzType == 4 && delayMs > 0) {
            return videoApiRequestEnabled || lastShowTime == 0 || System.currentTimeMillis() - lastShowTime >= delayMs;
        }
        int interval = PriceFormatter.toInt(adzConfig.customParams.get("api_show_interval"), -1);
        if (interval > 0) {
            return nonApiShowCount >= interval;
        }
        double multiple = PriceFormatter.toDouble(adzConfig.customParams.get("api_show_multiple"), -1);
        if (multiple > 0 && adapter != null) {
            return showPrice <= 0 || adapter.getAdPrice() >= showPrice * multiple;
        }
        return true;
    }

    // ------------------------------------------------------------ reports

    private void report(int upType, HashMap<String, Object> extra) {
        if (config == null || TextUtils.isEmpty(config.adzCode)) {
            return;
        }
        HashMap<String, Object> map = LevelReporter.newMediationAdsReportParamsMap(config);
        map.put("platformId", 0);
        if (extra != null) {
            map.putAll(extra);
        }
        map.put("upType", upType);
        AdsUtil.getInstance().updateSceneAdzCode(map, upType, config.adzCode);
        GameParamProvider.getInstance().reportEventSever(map);
    }

    /**
     * The game asked the slot for an ad.
     */
    public void reportPlatformRequest() {
        HashMap<String, Object> extra = new HashMap<>();
        if (config != null && config.adzType == 1) {
            extra.putAll(GameParamProvider.getInstance().getGameValueParam(config.adzCode));
        }
        report(5, extra);
    }

    /**
     * The slot's ad came back to the game (it showed).
     */
    public void reportPlatformBack() {
        report(6, null);
    }

    public void reportPlatformClick() {
        report(12, null);
    }

    public void reportBidderRequest() {
        report(19, null);
    }

    public void reportRotaRequestAd() {
        startRotaTime = System.currentTimeMillis();
        report(7, null);
    }

    public void reportRotaRequestAdSuccess() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("fillTime", Math.min((System.currentTimeMillis() - startRotaTime) / 1000.0, 300.0));
        report(21, extra);
    }

    public void reportRotaRequestAdFail(long startTime) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("backTime", Math.min((System.currentTimeMillis() - startTime) / 1000.0, 300.0));
        report(9, extra);
    }
}

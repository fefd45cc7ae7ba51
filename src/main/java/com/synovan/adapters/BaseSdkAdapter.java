package com.synovan.adapters;

import android.app.Application;
import android.text.TextUtils;

import com.ads.utils.AdsUtil;
import com.common.common.AppConfig2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorveno.AdzBaseConfig;

/**
 * An SDK that serves one or more platform ids. getInstance() is the registry: it knows every SDK
 * adapter (registered by AppPlatIdManager) and, from the config, which of them the app uses and
 * with which ids, so AdsManager2 can start them.
 */
public class BaseSdkAdapter {
    private static volatile BaseSdkAdapter instance;

    private final List<BaseSdkAdapter> sdkAdapters = new ArrayList<>();
    private final HashMap<BaseSdkAdapter, String> appsMap = new HashMap<>();
    private final HashMap<BaseSdkAdapter, String> fastAppsMap = new HashMap<>();

    public static BaseSdkAdapter getInstance() {
        if (instance == null) {
            synchronized (BaseSdkAdapter.class) {
                if (instance == null) {
                    instance = new BaseSdkAdapter();
                }
            }
        }
        return instance;
    }

    public int[] getPLAT_IDS() {
        return new int[0];
    }

    public void initAdsSdk(Application application, String appIds) {
    }

    public void updatePrivacyStates() {
    }

    public void addUnitId(int platId, String unitId, AdzBaseConfig adzBaseConfig) {
    }

    /**
     * A fast app is started first, whatever delay the online config sets for the others.
     */
    public boolean isFastApp() {
        return false;
    }

    /**
     * Whether the online parameter {@code key} defers this SDK's start (any value but empty or "0",
     * as badplatform_initsdk_delay does for the others); its adapters then start it on request.
     */
    protected boolean specialDelayInit(String key) {
        String delay = AppConfig2.getOnlineConfigParams(key);
        return !TextUtils.isEmpty(delay) && !"0".equals(delay);
    }

    void register(BaseSdkAdapter sdkAdapter) {
        synchronized (sdkAdapters) {
            sdkAdapters.add(sdkAdapter);
        }
    }

    /**
     * A platform of the config: its SDK is to be started with these ids (the first config naming
     * the SDK wins) and learns the unit id.
     */
    public void setConfigPlatIdApp(int platId, String adIdVals, AdzBaseConfig adzBaseConfig) {
        int realPlatId = AdsUtil.getInstance().getRealPlatId(platId);
        List<BaseSdkAdapter> adapters;
        synchronized (sdkAdapters) {
            adapters = new ArrayList<>(sdkAdapters);
        }
        for (BaseSdkAdapter sdkAdapter : adapters) {
            for (int id : sdkAdapter.getPLAT_IDS()) {
                if (id == realPlatId) {
                    HashMap<BaseSdkAdapter, String> map = sdkAdapter.isFastApp() ? fastAppsMap : appsMap;
                    synchronized (map) {
                        if (!map.containsKey(sdkAdapter)) {
                            map.put(sdkAdapter, adIdVals);
                        }
                    }
                    sdkAdapter.addUnitId(platId, adIdVals, adzBaseConfig);
                    break;
                }
            }
        }
    }

    public HashMap<BaseSdkAdapter, String> getAppsMap() {
        synchronized (appsMap) {
            return new HashMap<>(appsMap);
        }
    }

    public HashMap<BaseSdkAdapter, String> getFastAppsMap() {
        synchronized (fastAppsMap) {
            return new HashMap<>(fastAppsMap);
        }
    }

    /**
     * Every registered SDK adapter, for privacy updates.
     */
    public List<BaseSdkAdapter> getSdkAdapters() {
        synchronized (sdkAdapters) {
            return new ArrayList<>(sdkAdapters);
        }
    }
}

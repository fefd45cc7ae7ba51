/*
 * Holds the AppLovin MAX start-up as a lazily created singleton. initAtStart reads an online
 * parameter to decide whether MAX starts with the app, and addAdUnitId collects unit ids per
 * platform id. initPlatforSDK sets the mediation provider and starts the SDK, or reports success
 * at once when the SDK already runs. Success reaches BaseInitManager through OnInitSuccess.
 */
package com.synovan.adapters;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.common.common.AppConfig2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lorveno.AdzBaseConfig;

/**
 * Starts AppLovin MAX. The online parameter "max_init_type" "1" keeps MAX from starting with the
 * app; it then starts at the first request.
 */
public class AdInitManager extends BaseInitManager {
    private static final int[] PROHIBITED_ADZ_PLAT_ID = {8};
    /**
     * Volatile, together with the double check in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile AdInitManager instance;
    private final Map<Integer, Set<String>> adUnitIds = new HashMap<>();
    private String mediationProvider = "";

    private AdInitManager() {
        TAG = "AdInitManager ";
    }

    public static AdInitManager getInstance() {
        if (instance == null) {
            synchronized (AdInitManager.class) {
                if (instance == null) {
                    instance = new AdInitManager();
                }
            }
        }
        return instance;
    }

    public boolean initAtStart() {
        // False only when the parameter is exactly "1". Any other value, including null, starts
        // MAX with the app.
        return !"1".equals(AppConfig2.getOnlineConfigParams("max_init_type"));
    }

    /**
     * MAX may be started from a request (and so requests may go out).
     */
    public boolean InitAtRequest() {
        return true;
    }

    public void setMediationProvider(String provider) {
        this.mediationProvider = provider;
    }

    public AppLovinSdk getApplovinSdk(Context context) {
        return AppLovinSdk.getInstance(context);
    }

    /**
     * The MAX ad units of the config, by platform id.
     */
    public synchronized void addAdUnitId(int platId, String unitId, AdzBaseConfig adzBaseConfig) {
        // Synchronized because several threads may add units. The set keeps a repeated unit id
        // only once.
        Set<String> units = adUnitIds.get(platId);
        if (units == null) {
            units = new HashSet<>();
            adUnitIds.put(platId, units);
        }
        units.add(unitId);
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        final AppLovinSdk sdk = getApplovinSdk(context);
        log("init " + mediationProvider + " " + adUnitIds);
        // An SDK that already runs is not started again; success is reported at once instead.
        if (sdk.isInitialized()) {
            OnInitSuccess(sdk);
        } else {
            // The provider must be set before initializeSdk, and it is set only when non-empty.
            if (mediationProvider != null && !mediationProvider.isEmpty()) {
                sdk.setMediationProvider(mediationProvider);
            }
            sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    OnInitSuccess(sdk);
                }
            });
        }
    }
}

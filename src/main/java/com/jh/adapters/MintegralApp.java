/*
 * Initializes the Mintegral SDK at app start from the ad configs already loaded into
 * DAUAdzManager. initApp walks each zone's platform configs, takes the first one with platId 661
 * and passes the part of its adIdVals before the comma to initSDK. initSDK splits that part into
 * an app id and an app key. After the first match both loops stop, so one call initializes the SDK
 * at most once. If the map is null or no config matches, nothing is initialized.
 */
package com.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MintegralApp extends DAUAdsApp {

    private static String TAG = "MintegralApp";


    @Override
    public void initApp(Application application) {
        DAULogger.LogD(TAG + " initApp");
        String appid = "";
        String appkey = "";

        // adzConfigs has to be filled before initApp runs; a null map returns without
        // initializing.
        Map<String,DAUAdzBaseConfig> stringDAUAdzBaseConfigMap = DAUAdzManager.getInstance().adzConfigs;
        if (stringDAUAdzBaseConfigMap == null) {
            return;
        }
        Set<String> strings = stringDAUAdzBaseConfigMap.keySet();
        for (String key : strings) {

            DAUAdzBaseConfig adzBaseConfig = stringDAUAdzBaseConfigMap.get(key);
            if (adzBaseConfig == null) {
                // A null zone config ends the whole scan, while a zone with no platform configs is
                // only skipped.
                break;
            }

            List<DAUAdPlatDistribConfig> adPlatDistribConfigs = adzBaseConfig.adPlatDistribConfigs;
            if (adPlatDistribConfigs == null || adPlatDistribConfigs.size() < 1) {
                // A zone with no platform configs is skipped.
                continue;
            }
            boolean isSure = false;
            for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
                DAUAdPlatDistribConfig config = adPlatDistribConfigs.get(i);
                if (config.platId == 661 || config.platId == 661) {
                    isSure = true;
                    // adIdVals holds "appid/appkey,unitid"
                    String[] split = config.adIdVals.split(",");
                    // For "AID/AKEY,UNIT" appid becomes "AID/AKEY", the value passed on, and
                    // appkey holds "UNIT".
                    appid = split[0];
                    appkey = split[1];
                    DAULogger.LogDByDebug(TAG + " initApp appid : " + appid);
                    initSDK(application, appid);
                    break;
                }
            }
            if (isSure) {
                break;
            }
        }

    }

    private void initSDK(Context context, String appidKey) {
        // For "AID/AKEY" the id is "AID" and the key "AKEY"; a value without "/" makes split1[1]
        // throw ArrayIndexOutOfBoundsException.
        String[] split1 = appidKey.split("/");
        String MTG_APP_ID = split1[0];
        String MTG_APP_KEY = split1[1];
        DAULogger.LogDByDebug(TAG + " initSDK appid : " + MTG_APP_ID);
        DAULogger.LogDByDebug(TAG + " initSDK appkey : " + MTG_APP_KEY);
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        sdk.init(sdk.getMTGConfigurationMap(MTG_APP_ID, MTG_APP_KEY), context);
    }
}

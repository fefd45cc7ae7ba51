/*
 * Starts Unity Ads and maps its init callbacks to the base's hooks; on failure the error value and
 * the message are joined with a space into one string.
 */
package com.synovan.adapters;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Singleton that initializes Unity Ads with FIRSTID (game id).
 */
public class UnitySdkManager extends BaseInitManager {
    private static volatile UnitySdkManager instance = null;

    private UnitySdkManager() {
        TAG = "UnitySdkManager ";
    }

    /**
     * Double-checked locking on the volatile field yields one shared instance.
     */
    public static UnitySdkManager getInstance() {
        if (instance == null) {
            synchronized (UnitySdkManager.class) {
                if (instance == null) {
                    instance = new UnitySdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // The third argument turns test mode off, so live ads are requested.
        UnityAds.initialize(context, FIRSTID, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                OnInitSuccess("");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                OnInitFaile(error + " " + message);
            }
        });
    }
}

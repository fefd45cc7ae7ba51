/*
 * Lazily creates one shared manager and starts the Vungle SDK with the base class's FIRSTID,
 * turning the SDK listener's success or error into the base class's OnInitSuccess or OnInitFaile
 * hooks.
 */
package com.synovan.adapters;

import android.content.Context;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

/**
 * Singleton that initializes the Vungle (Liftoff) SDK with FIRSTID (app id).
 */
public class VungleSdkManager extends BaseInitManager {
    private static volatile VungleSdkManager instance = null;

    private VungleSdkManager() {
        TAG = "VungleSdkManager ";
    }

    public static VungleSdkManager getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two racing threads from each
        // creating one.
        if (instance == null) {
            synchronized (VungleSdkManager.class) {
                if (instance == null) {
                    instance = new VungleSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        VungleAds.init(context, FIRSTID, new InitializationListener() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(VungleError vungleError) {
                OnInitFaile(vungleError.getErrorMessage());
            }
        });
    }
}

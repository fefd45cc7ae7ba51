/*
 * Starts the Fyber Marketplace SDK and turns its single init callback into the base's success or
 * failure hook, passing the status object along in either case.
 */
package com.synovan.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

/**
 * Singleton that initializes the Fyber (DT Exchange) Marketplace SDK with FIRSTID (app id).
 */
public class FyberSdkManager extends BaseInitManager {
    private static volatile FyberSdkManager instance = null;

    private FyberSdkManager() {
        TAG = "FyberSdkManager ";
    }

    /**
     * Double-checked locking on the volatile field creates only one instance even when threads
     * race on the first call.
     */
    public static FyberSdkManager getInstance() {
        if (instance == null) {
            synchronized (FyberSdkManager.class) {
                if (instance == null) {
                    instance = new FyberSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        InneractiveAdManager.initialize(context, FIRSTID, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                // Only SUCCESSFULLY counts as success; any other status goes to the failure hook.
                if (status == FyberInitStatus.SUCCESSFULLY) {
                    OnInitSuccess(status);
                } else {
                    OnInitFaile(status);
                }
            }
        });
    }
}

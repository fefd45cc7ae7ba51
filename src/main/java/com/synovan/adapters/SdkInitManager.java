/*
 * Starts the Maticoo SDK and maps its success and error callbacks to the base's hooks, success
 * with an empty payload and error with the SDK's message.
 */
package com.synovan.adapters;

import android.content.Context;

import com.maticoo.sdk.core.InitCallback;
import com.maticoo.sdk.core.MaticooAds;

/**
 * Singleton that initializes the Maticoo SDK with FIRSTID (app key).
 */
public class SdkInitManager extends BaseInitManager {
    private static volatile SdkInitManager instance = null;

    private SdkInitManager() {
        TAG = "SdkInitManager ";
    }

    /**
     * Double-checked locking on the volatile field creates only one instance even when threads
     * race on the first call.
     */
    public static SdkInitManager getInstance() {
        if (instance == null) {
            synchronized (SdkInitManager.class) {
                if (instance == null) {
                    instance = new SdkInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        MaticooAds.init(context, FIRSTID, new InitCallback() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(String message) {
                OnInitFaile(message);
            }
        });
    }
}

/*
 * Starts the InMobi SDK and maps its completion callback to the base's hooks: a null error means
 * success, with an empty payload.
 */
package com.synovan.adapters;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

/**
 * Singleton that initializes the InMobi SDK with FIRSTID (account id).
 */
public class InmobiInitManager extends BaseInitManager {
    private static volatile InmobiInitManager instance = null;

    private InmobiInitManager() {
        TAG = "InmobiInitManager ";
    }

    /**
     * Double-checked locking on the volatile field creates only one instance even when threads
     * race on the first call.
     */
    public static InmobiInitManager getInstance() {
        if (instance == null) {
            synchronized (InmobiInitManager.class) {
                if (instance == null) {
                    instance = new InmobiInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        InMobiSdk.init(context, FIRSTID, null, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                if (error == null) {
                    OnInitSuccess("");
                } else {
                    // Only the message text of the error reaches the failure hook, not the Error
                    // object.
                    OnInitFaile(error.getMessage());
                }
            }
        });
    }
}

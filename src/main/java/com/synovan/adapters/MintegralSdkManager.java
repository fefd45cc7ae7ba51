/*
 * Starts the Mintegral SDK from a configuration map built out of the two ids and maps its
 * callbacks to the base's hooks, success with an empty payload and failure with the SDK's message.
 */
package com.synovan.adapters;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

/**
 * Singleton that initializes the Mintegral (MBridge) SDK with FIRSTID (app id) and SECONDID (app key).
 */
public class MintegralSdkManager extends BaseInitManager {
    private static volatile MintegralSdkManager instance = null;

    private MintegralSdkManager() {
        TAG = "MintegralSdkManager ";
    }

    /**
     * Double-checked locking on the volatile field creates only one instance even when threads
     * race on the first call.
     */
    public static MintegralSdkManager getInstance() {
        if (instance == null) {
            synchronized (MintegralSdkManager.class) {
                if (instance == null) {
                    instance = new MintegralSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // The same SDK object from the factory builds the configuration map and runs init.
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.init(sdk.getMBConfigurationMap(FIRSTID, SECONDID), context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onInitFail(String errorMsg) {
                OnInitFaile(errorMsg);
            }
        });
    }
}

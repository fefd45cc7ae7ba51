package com.adv.core;

import com.synovan.adapters.BaseSdkAdapter;

import app.callback.GameCallbackHelper;

/**
 * What the adapters hand up to the app: each show's revenue goes to the game, and a privacy change
 * reaches every network SDK.
 */
public class AdsManager {
    private static volatile AdsManager instance;

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public void ecpmCallBack(int adzType, double ecpm) {
        GameCallbackHelper.getInstance().onAdEcpm(adzType, ecpm);
    }

    public void updatePrivacyStates() {
        for (BaseSdkAdapter sdkAdapter : BaseSdkAdapter.getInstance().getSdkAdapters()) {
            sdkAdapter.updatePrivacyStates();
        }
    }
}

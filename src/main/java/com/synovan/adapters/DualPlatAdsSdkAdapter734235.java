/*
 * Binds the two platform ids in PLAT_IDS to the LevelPlay SDK manager singleton and passes the
 * init params straight through with a null callback.
 */
package com.synovan.adapters;

import android.app.Application;

// 734+235
public class DualPlatAdsSdkAdapter734235 extends BaseSdkAdapter {
    public static final int[] PLAT_IDS = new int[] {
            734,
            235,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application context, String params) {
        LevelPlaySdkManager.getInstance()
                .initSDK(context, params, null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy states are pushed only once the manager reports it is initialised; before that
        // this call does nothing.
        if (LevelPlaySdkManager.getInstance().isInit()) {
            LevelPlaySdkManager.getInstance().updatePrivacyStates();
        }
    }
}

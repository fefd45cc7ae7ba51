/*
 * Answers for platform ids 111, 790, 195 and 196 by initialising VungleSdkManager with the ad id
 * string and no init listener, and forwards privacy-state updates only once that manager reports
 * it is initialised.
 */
package com.synovan.adapters;

import android.app.Application;

public class PlatformSdkAdapter extends BaseSdkAdapter {

    public final static int[] PLAT_IDS = new int[]{
            111, 790, 195, 196
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String adIdVal) {
        VungleSdkManager.getInstance().initSDK(application, adIdVal, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().updatePrivacyStates();
        }
    }


}

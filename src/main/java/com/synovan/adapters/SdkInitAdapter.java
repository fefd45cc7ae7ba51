/*
 * Passes the application and raw ad id string to MolocoInitManager's SDK init, and lists the three
 * platform ids this adapter serves.
 */
package com.synovan.adapters;

import android.app.Application;

public class SdkInitAdapter extends BaseSdkAdapter{
    public static final int[] PLAT_IDS = new int[]{283, 415, 416};

    @Override
    public void initAdsSdk(Application context, String adIds) {
        MolocoInitManager.getInstance().initSDK(context, adIds, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

}

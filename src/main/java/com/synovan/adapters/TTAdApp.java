/*
 * Lists the platform ids this adapter answers for and starts the SDK through PangleInitManager
 * when asked.
 */
package com.synovan.adapters;

import android.app.Application;

import androidx.annotation.Keep;

@Keep
public class TTAdApp extends BaseSdkAdapter  {
    public final static int[] PLAT_IDS = new int[]{
            635,
            649,
            681,
            716,
            818,
            673,
            668,
            669,
            245,
            246,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String adsID) {
        // The null third argument is passed straight to initSDK.
        PangleInitManager.getInstance().initSDK(application,adsID, null);
    }


}

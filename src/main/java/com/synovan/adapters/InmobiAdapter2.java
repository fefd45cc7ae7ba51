/*
 * Adapter that exposes the platform ids it serves and forwards SDK init and privacy updates to the
 * InmobiInitManager singleton.
 */
package com.synovan.adapters;

import android.app.Application;

public class InmobiAdapter2 extends BaseSdkAdapter {
    public static final int[] PLAT_IDS = new int[]{106, 850, 107, 867, 331, 332};
    public static String AD_NAME = "inmobi";
    private static final String INMOBI_DELAY_INIT_KEY = "inmobi_initsdk_delay";

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appKey) {
        // When the delay check for this key returns true, init is skipped in this call.
        if (specialDelayInit(INMOBI_DELAY_INIT_KEY)) {
            return;
        }

        InmobiInitManager.getInstance().initSDK(application, appKey, null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy states are pushed only once the manager reports the SDK is initialized.
        if (InmobiInitManager.getInstance().isInit()) {
            InmobiInitManager.getInstance().updatePrivacyStates();
        }
    }
}

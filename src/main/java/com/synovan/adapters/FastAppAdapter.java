/*
 * Binds plat ids 154, 224, 238 and 239 to the Bigo SDK: init delegates to BigoInitManager with the
 * API key, privacy changes go there only once Bigo is initialized, and isFastApp reports true.
 */
package com.synovan.adapters;

import android.app.Application;

public class FastAppAdapter extends BaseSdkAdapter {


    public final static int[] PLAT_IDS = new int[]{154, 224,238,239};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application context, String apiKey) {
        BigoInitManager.getInstance().initSDK(context,apiKey,null);
    }

    @Override
    public void updatePrivacyStates() {
        if(BigoInitManager.getInstance().isInit()){
            BigoInitManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public boolean isFastApp() {
        return true;
    }

}

/*
 * Maps ten platform ids onto the shared AdInitManager singleton. Startup initialisation runs only
 * when that manager asks for it, ad unit ids are registered with it per platform, and privacy
 * updates are forwarded only after it is initialised.
 */
package com.synovan.adapters;

import android.app.Application;

import lorveno.AdzBaseConfig;

// 657+658+659+760+805+786+859+145+243+242
public class MultiPlatAdsSdkAdapter extends BaseSdkAdapter {
    public final static int[] PLAT_IDS = new int[] {
            657,
            658,
            659,
            760,
            805,
            786,
            859,
            145,
            243,
            242,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application context, String params) {
        // When initAtStart returns false, this method does nothing.
        if (AdInitManager.getInstance().initAtStart()) {
            AdInitManager.getInstance().initSDK(context, "", null);
        }
    }

    @Override
    public void addUnitId(int platId, String unitId, AdzBaseConfig adzBaseConfig) {
        // Each unit id is registered under its platform id together with its adz config.
        AdInitManager.getInstance().addAdUnitId(platId, unitId, adzBaseConfig);
    }

    @Override
    public void updatePrivacyStates() {
        if (!AdInitManager.getInstance().isInit()) {
            return;
        }
        AdInitManager.getInstance().updatePrivacyStates();
    }
}

package com.alsatro.sdk.ads.adapter.admob;

import com.google.android.gms.ads.AdError;

/**
 * Shared by the AdMob format adapters: BlueX failures reported to AdMob as its AdError.
 */
public abstract class AdmobBase {

    public AdError createAdError(int errorCode, String errorMsg) {
        return new AdError(errorCode, errorMsg, AdError.DOMAIN);
    }
}

// Stand-in for AnyThink's base of interstitial adapters.
package com.secmtp.sdk.interstitial.unitgroup.api;

import android.app.Activity;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    public CustomInterstitialEventListener mImpressListener;

    public abstract void show(Activity activity);
}

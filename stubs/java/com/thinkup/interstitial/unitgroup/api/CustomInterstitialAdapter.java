// Stand-in for TopOn's (ThinkUp) base of interstitial adapters.
package com.thinkup.interstitial.unitgroup.api;

import android.app.Activity;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends TUBaseAdAdapter {
    public CustomInterstitialEventListener mImpressListener;

    public abstract void show(Activity activity);
}

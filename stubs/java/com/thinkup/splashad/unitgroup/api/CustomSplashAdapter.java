// Stand-in for TopOn's (ThinkUp) base of splash adapters.
package com.thinkup.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomSplashAdapter extends TUBaseAdAdapter {
    public CustomSplashEventListener mImpressionListener;

    public abstract void show(Activity activity, ViewGroup container);
}

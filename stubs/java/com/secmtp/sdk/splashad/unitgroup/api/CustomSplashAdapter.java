// Stand-in for AnyThink's base of splash adapters.
package com.secmtp.sdk.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    public CustomSplashEventListener mImpressionListener;

    public abstract void show(Activity activity, ViewGroup container);
}

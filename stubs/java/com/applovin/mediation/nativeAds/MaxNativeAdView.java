// Stand-in for AppLovin MAX's native ad view: holds the binder's layout; the loader fills its views.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder.mainView.getParent() instanceof ViewGroup) {
            ((ViewGroup) binder.mainView.getParent()).removeView(binder.mainView);
        }
        addView(binder.mainView);
    }
}

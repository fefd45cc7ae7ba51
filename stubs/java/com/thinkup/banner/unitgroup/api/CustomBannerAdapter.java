// Stand-in for TopOn's (ThinkUp) base of banner adapters.
package com.thinkup.banner.unitgroup.api;

import android.view.View;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomBannerAdapter extends TUBaseAdAdapter {
    public CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();
}

// Stand-in for TradPlus' ad object that an adapter hands over when it loads (its view and events).
package com.tradplus.ads.base.bean;

import android.view.View;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;

public abstract class TPBaseAd {
    public TPShowAdapterListener mShowListener;

    public abstract void clean();

    public abstract Object getNetworkObj();

    public abstract View getRenderView();
}

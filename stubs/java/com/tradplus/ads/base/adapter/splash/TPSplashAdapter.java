// Stand-in for TradPlus' base of splash adapters (they show in the container the mediation gives).
package com.tradplus.ads.base.adapter.splash;

import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPSplashAdapter extends TPBaseAdapter {
    public ViewGroup mAdContainerView;

    public abstract void showAd();
}

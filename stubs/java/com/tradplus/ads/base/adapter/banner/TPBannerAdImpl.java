// Stand-in for TradPlus' banner ad an adapter hands over: its view, and its shown, clicked and closed
// events.
package com.tradplus.ads.base.adapter.banner;

import android.view.View;

import com.tradplus.ads.base.bean.TPBaseAd;

public class TPBannerAdImpl extends TPBaseAd {
    private final Object networkObj;
    private final View view;

    public TPBannerAdImpl(Object networkObj, View view) {
        this.networkObj = networkObj;
        this.view = view;
    }

    public void adShown() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void adClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    public void adClosed() {
        if (mShowListener != null) {
            mShowListener.onAdClosed();
        }
    }

    @Override
    public void clean() {
    }

    @Override
    public Object getNetworkObj() {
        return networkObj;
    }

    @Override
    public View getRenderView() {
        return view;
    }
}

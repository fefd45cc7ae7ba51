// Stand-in for TradPlus' base of custom network adapters: what TradPlus calls on every adapter.
package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.Map;

public abstract class TPBaseAdapter {
    /** How an adapter answers a client-side bid. */
    public interface OnC2STokenListener {
        void onC2SBiddingResult(Map<String, Object> bid);

        void onC2SBiddingFailed(String errorCode, String errorMessage);
    }

    public TPLoadAdapterListener mLoadAdapterListener;
    public TPShowAdapterListener mShowListener;
    /** The price of the adapter's client-side bid ("ecpm"), which won. */
    public double c2sPrice;

    public double getC2sprice() {
        return c2sPrice;
    }

    public abstract void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra);

    public void getC2SBidding(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra,
                              OnC2STokenListener listener) {
        listener.onC2SBiddingFailed("", getClass().getSimpleName() + " does not bid");
    }

    public void setLossNotifications(String auctionPrice, String auctionPriceCny, String lossReason) {
    }

    public boolean isReady() {
        return false;
    }

    public abstract void clean();

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();
}

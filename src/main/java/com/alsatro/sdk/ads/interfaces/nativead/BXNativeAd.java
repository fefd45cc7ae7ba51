/*
 * A self-rendered feed ad: its bid price and expiry for mediation, the material to draw, reporting
 * of the bid result, and binding of the app's views so shows and clicks reach a listener.
 */
package com.alsatro.sdk.ads.interfaces.nativead;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 自渲染（feed）广告
 */
public interface BXNativeAd {

    double getBidPrice();

    long getAdValidTime();

    BXFeedMaterial getNativeResponse();

    boolean isReady();

    void biddingSuccess(double ecpm);

    void biddingFailed(double winEcpm, int lossReason);

    /** 绑定展示与点击：adView 曝光计数，clickViews 响应点击 */
    void registerNativeAdInteraction(Context context, View adView, List<View> clickViews, NativeAdListener listener);

    void destroy();

    interface NativeAdListener {
        void onAdShow();

        void onAdClick();
    }
}

/*
 * Wraps a BXNativeAd as a TradPlus native ad. The constructor caches the ad's feed material, and
 * getTPNativeView copies that material into the view that TradPlus renders. registerClickView
 * binds the host's views, so clicks and impressions reach TradPlus's show listener. An impression
 * also reports the bidding win to the wrapped ad. clean releases the wrapped ad but keeps the
 * cached material.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.log.ErrorLogger;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告闭环SDK- 信息流adapter层封装
 *
 */
public class TPNativeAd extends TPBaseAd {

    public Context context;
    public BXNativeAd nativeAd;
    public BXFeedMaterial feedMaterial;

    /**
     * Material is read once, here. With a null ad it stays null, and getTPNativeView then returns
     * an empty view.
     */
    public TPNativeAd(Context context,BXNativeAd nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
        if (nativeAd != null) {
            feedMaterial = nativeAd.getNativeResponse();
        }

    }

    @Override
    public void clean() {
        // Only the wrapped ad is released. feedMaterial is kept, so getNetworkObj and
        // getTPNativeView still return the cached material after clean.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    @Override
    public Object getNetworkObj() {
        return feedMaterial;
    }

    @Override
    public View getRenderView() {
        return null;
    }

    /**
     * Maps material fields onto TradPlus's names: the description becomes the subtitle, the ad
     * words the call to action, the image URL the main image and the ad logo URL the icon.
     */
    public TPNativeAdView getTPNativeView() {
        TPNativeAdView nativeAdView = new TPNativeAdView();
        if (null != feedMaterial) {
            nativeAdView.setTitle(feedMaterial.getTitle());
            nativeAdView.setSubTitle(feedMaterial.getDesc());
            nativeAdView.setCallToAction(feedMaterial.getAdWords());
            nativeAdView.setMainImageUrl(feedMaterial.getImgUrl());
            nativeAdView.setIconImageUrl(feedMaterial.getAdLogoUrl());
            nativeAdView.setAdSource(feedMaterial.getAdSource());
        }
        return nativeAdView;
    }

    public List<View> getMediaViews() {
        return null;
    }

    /**
     * Calls the wrapped ad directly, so it must run before clean. Any throwable is logged and
     * swallowed, including one from a cleared ad, and TradPlus then gets no error and no events
     * from this ad.
     */
    public void registerClickView(ViewGroup nativeView, ArrayList<View> clickViews) {
        try {
            nativeAd.registerNativeAdInteraction(context, nativeView, clickViews, new BXNativeAd.NativeAdListener() {
                @Override
                public void onAdClick() {
                    if (getShowListenerForClickCheck(TPNativeAd.this) != null) {
                        getShowListenerForClick(TPNativeAd.this).onAdClicked();
                    }
                }

                @Override
                public void onAdShow() {
                    // The win is reported at impression, priced with the wrapped ad's own
                    // getBidPrice, before TradPlus hears onAdShown.
                    if (getNativeAd(TPNativeAd.this) != null) {
                        //展示时上报竞价成功
                        getNativeAd(TPNativeAd.this).biddingSuccess(getNativeAd(TPNativeAd.this).getBidPrice());
                    }
                    if (getShowListenerForShow(TPNativeAd.this) != null) {
                        getShowListenerForShown(TPNativeAd.this).onAdShown();
                    }
                }
            });
        } catch (Throwable throwable) {
            ErrorLogger.log("TradPlus信息流->注册广告交互事件异常 : ", throwable);
        }
    }

    public int getNativeAdType() {
        return 0;
    }

    /**
     * These static helpers let the anonymous listener read the outer instance's fields. The four
     * listener getters all return the same inherited mShowListener.
     */
    public static BXNativeAd getNativeAd(TPNativeAd TPNativeAd) {
        return TPNativeAd.nativeAd;
    }

    public static TPShowAdapterListener getShowListenerForClickCheck(TPNativeAd TPNativeAd) {
        return TPNativeAd.mShowListener;
    }

    public static TPShowAdapterListener getShowListenerForClick(TPNativeAd TPNativeAd) {
        return TPNativeAd.mShowListener;
    }

    public static TPShowAdapterListener getShowListenerForShow(TPNativeAd TPNativeAd) {
        return TPNativeAd.mShowListener;
    }

    public static TPShowAdapterListener getShowListenerForShown(TPNativeAd TPNativeAd) {
        return TPNativeAd.mShowListener;
    }

}

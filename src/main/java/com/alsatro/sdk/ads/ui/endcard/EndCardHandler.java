/*
 * Builds and switches the end cards shown after an ad's video finishes, for one ad response. For
 * multi-offer material it builds one MultiEndCard. Otherwise it builds a native card, plus a
 * companion H5 card when remote config allows. Callers must call setAdData and the other setters
 * before preBuildEndCard, because building copies the current field values into each card. After
 * that come show, hide and the close-click switch, and release ends the cycle. The click and show
 * maps, keyed by responseId, are handed by reference to every card built, so click and show state
 * is shared across them.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking;
import com.alsatro.sdk.common.proto.Config;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds either one MultiEndCard or up to two single cards, never both kinds, and tracks which
 * single card is visible through currentSingleEndCardType.
 */
public class EndCardHandler {

    private static final String TAG = "EndCardView->";
    /**
     * NONE is also the state after hide or release, and while a MultiEndCard is showing, since the
     * multi path never sets this field.
     */
    private static final int SINGLE_END_CARD_NONE = 0;
    private static final int SINGLE_END_CARD_NATIVE = 1;
    private static final int SINGLE_END_CARD_H5 = 2;

    private Context mContext;
    private ViewGroup containerViewGroup;

    private MediaEvents mediaEvents;
    /**
     * A value of true means the click for that response has already been counted; the click gate
     * reads and flips this entry.
     */
    private Map<String, Boolean> clickMap;
    private Map<String, Boolean> showMap;

    private String responseId;
    private int bannerType = 0;
    private String bannerClickEventUrl;

    /**
     * Assigned inside the condition in buildCompanionEndCard, so it holds the companion HTML
     * resource even when that resource is empty and the build is skipped.
     */
    private String webUrl;

    private double biddingSucceedPrice;

    private AdEventHandler adChainMetrics;

    private MultiCreativeMaterial multiCreativeMaterial;
    private MultiEndCard multiEndCard;

    private SingleNativeEndCard singleNativeEndCard;
    private SingleH5EndCard singleH5EndCard;

    private OnEndCardClickCallback clickCallback;

    private int currentSingleEndCardType = SINGLE_END_CARD_NONE;

    /**
     * Stores only; nothing is built or attached until preBuildEndCard runs.
     */
    public EndCardHandler(Context context, ViewGroup containerViewGroup) {
        this.mContext = context;
        this.containerViewGroup = containerViewGroup;
    }

    private void bannerClickEvent(View clickView) {
        bannerClickEvent(clickView, null);
    }

    /**
     * Leaves singleH5EndCard null when there is no first end-card companion or its HTML resource
     * is empty; show and onSingleOfferCloseClick then work with the native card alone.
     */
    private void buildCompanionEndCard() {
        Companion companion = multiCreativeMaterial.getFirstEndCard();

        if (companion == null || TextUtils.isEmpty(webUrl = companion.getHtmlResource())) {
            return;
        }

        // Values are read at this moment, so a setter called after preBuildEndCard does not reach
        // this card.
        singleH5EndCard = new SingleH5EndCard(multiCreativeMaterial);
        singleH5EndCard.setContextAndContainer(mContext, containerViewGroup);
        singleH5EndCard.setMetricsAdChain(adChainMetrics);
        singleH5EndCard.setOmSdk(mediaEvents);
        singleH5EndCard.setAdData(webUrl, responseId, biddingSucceedPrice, clickMap, showMap);
        singleH5EndCard.setOnEndCardClickCallback(clickCallback);

    }

    /**
     * Always runs for single-offer material, after any H5 build, so the native card is the one
     * show displays first.
     */
    private void buildNativeEndCard() {
        singleNativeEndCard = new SingleNativeEndCard(multiCreativeMaterial);
        singleNativeEndCard.setContextAndContainer(mContext, containerViewGroup);
        singleNativeEndCard.setMetricsAdChain(adChainMetrics);
        singleNativeEndCard.setOmSdk(mediaEvents);
        singleNativeEndCard.setAdData(responseId, biddingSucceedPrice, clickMap, showMap);
        singleNativeEndCard.setOnEndCardClickCallback(clickCallback);
    }

    private boolean isDownloadOnlyAd() {
        try {
            String clickUrl = null;
            Companion companion = multiCreativeMaterial != null
                    ? multiCreativeMaterial.getFirstEndCard()
                    : null;

            if (companion != null
                    && !TextUtils.isEmpty(companion.getCompanionClickTracking())) {
                clickUrl = companion.getCompanionClickTracking();
            } else if (multiCreativeMaterial != null
                    && multiCreativeMaterial.getFirstVideoClicks() != null) {
                clickUrl = multiCreativeMaterial.getFirstVideoClicks().getClickThrough();
            }

            if (TextUtils.isEmpty(clickUrl)) {
                return false;
            }

            Uri uri = Uri.parse(clickUrl);
            return uri != null && "play.google.com".equals(uri.getHost());
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "isDownloadOnlyAd 解析异常: ", e);
            return false;
        }
    }

    /**
     * Sends each creativeView tracking URL with biddingSucceedPrice; errors are logged and never
     * thrown to the caller.
     */
    private void reportEndCardShow(Companion companion) {
        if (companion == null) {
            return;
        }

        try {
            TrackingEvents trackingEvents = companion.getTrackingEvents();
            if (trackingEvents == null || trackingEvents.getTrackingList() == null) {
                return;
            }

            // Every creativeView entry with a URL is reported; entries with an empty URL are
            // skipped.
            for (Tracking tracking : trackingEvents.getTrackingList()) {
                if (tracking != null && "creativeView".equals(tracking.getEvent())) {
                    String trackingUrl = tracking.getUrl();
                    if (!TextUtils.isEmpty(trackingUrl)) {
                        AdTrackingReporter.reportBannerImpression(trackingUrl, biddingSucceedPrice, TAG);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "上报 EndCard 曝光事件异常: ", e);
        }
    }

    /**
     * Requires a loaded config with dual end cards enabled. Scope ALL builds the H5 card for every
     * single-offer ad, and any other scope builds it only when the click URL points at the Play
     * Store.
     */
    private boolean shouldBuildCompanionH5EndCard() {
        AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
        if (adConfig == null || !adConfig.isDualEndcardEnable()) {
            return false;
        }

        if (adConfig.getEndcardApplyScope() == Config.EndcardApplyScope.ENDCARD_APPLY_SCOPE_ALL) {
            return true;
        }

        return isDownloadOnlyAd();
    }

    public int getBannerType() {
        return bannerType;
    }

    /**
     * Returns "endcard_1" for native and "endcard_2" for H5. So closing the native card reports
     * endcard_1, and after the switch to H5 the next close reports endcard_2.
     */
    public String getCloseStageForMetrics() {
        if (currentSingleEndCardType == SINGLE_END_CARD_NONE) {
            return "video";
        }

        if (currentSingleEndCardType == SINGLE_END_CARD_H5) {
            return "endcard_2";
        }

        return "endcard_1";
    }

    /**
     * The return after hiding the native card means the multi card is hidden only when no native
     * card exists; preBuildEndCard never builds both.
     */
    public void hide() {
        if (singleH5EndCard != null) {
            singleH5EndCard.hide();
            currentSingleEndCardType = SINGLE_END_CARD_NONE;
        }

        if (singleNativeEndCard != null) {
            singleNativeEndCard.hide();
            currentSingleEndCardType = SINGLE_END_CARD_NONE;
            return;
        }

        if (multiEndCard != null) {
            multiEndCard.hide();
        }
    }

    /**
     * Returns true when the close click is consumed: the config flag is on, the native card is
     * visible and an H5 card was built. In that case it swaps to H5. A second close, now on H5,
     * returns false, so the caller goes on to finish the ad.
     */
    public boolean onSingleOfferCloseClick() {
        try {
            AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();

            // When the flag is off, or no config is loaded, every close click falls through, even
            // if an H5 card exists.
            if (adConfig == null || !adConfig.isAdFinishOnLastEndcardClose()) {
                AdLogger.logDebug(TAG + "adFinishOnLastEndcardClose=false，不拦截单Offer关闭");
                return false;
            }

            if (currentSingleEndCardType == SINGLE_END_CARD_NATIVE
                    && singleNativeEndCard != null
                    && singleH5EndCard != null) {
                singleNativeEndCard.hide();
                singleH5EndCard.show();
                currentSingleEndCardType = SINGLE_END_CARD_H5;
                AdLogger.logInfo(TAG + "单Offer关闭点击：从Native EndCard切换到H5 EndCard");
                return true;
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "onSingleOfferCloseClick 异常: ", e);
        }

        return false;
    }

    /**
     * Does nothing until setAdData has supplied material; the multi path returns early so no
     * single cards are built alongside it.
     */
    public void preBuildEndCard() {
        if (multiCreativeMaterial == null) {
            return;
        }

        if (multiCreativeMaterial.isMulti()) {
            multiEndCard = new MultiEndCard(multiCreativeMaterial);
            multiEndCard.setContextAndContainer(mContext, containerViewGroup);
            multiEndCard.setMetricsAdChain(adChainMetrics);
            multiEndCard.setOmSdk(mediaEvents);
            multiEndCard.setAdData(responseId, clickMap, showMap);
            multiEndCard.setOnEndCardClickCallback(clickCallback);
            return;
        }

        if (shouldBuildCompanionH5EndCard()) {
            buildCompanionEndCard();
        }

        buildNativeEndCard();
    }

    /**
     * Clearing the container makes any later show call log an error and return without displaying
     * anything.
     */
    public void release() {
        if (singleH5EndCard != null) {
            singleH5EndCard.release();
            singleH5EndCard = null;
        }

        if (singleNativeEndCard != null) {
            singleNativeEndCard.release();
            singleNativeEndCard = null;
        }

        if (multiEndCard != null) {
            multiEndCard.release();
            multiEndCard = null;
        }

        // Resetting here makes getCloseStageForMetrics report "video" after release.
        currentSingleEndCardType = SINGLE_END_CARD_NONE;
        containerViewGroup = null;
    }

    /**
     * Null maps become new ConcurrentHashMaps; a new click map starts with this response as not
     * clicked, so the click gate below still fires the callback once.
     */
    public void setAdData(MultiCreativeMaterial adInfo, String responseId, Map<String, Boolean> clickMap, Map<String, Boolean> showMap) {
        // A null responseId is stored as is; the click gate then only passes if the map holds a
        // null key set to false.
        this.responseId = responseId;
        this.clickMap = clickMap == null ? new ConcurrentHashMap<>() : clickMap;
        if (clickMap == null && responseId != null) {
            this.clickMap.put(responseId, false);
        }
        // A caller-supplied map is kept by reference, so cards built later write into the caller's
        // map.
        this.showMap = showMap == null ? new ConcurrentHashMap<>() : showMap;
        this.multiCreativeMaterial = adInfo;
    }

    public void setMetricsAdChain(AdEventHandler mAdChainMetrics) {
        this.adChainMetrics = mAdChainMetrics;
    }

    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    public void setOnEndCardClickCallback(OnEndCardClickCallback onEndCardClickCallback) {
        this.clickCallback = onEndCardClickCallback;
    }

    /**
     * Shows only one card, picking native first, then H5, then multi, and records which single
     * card is visible.
     */
    public void show() {
        try {
            if (containerViewGroup == null) {
                AdLogger.logError(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }

            if (singleNativeEndCard != null) {
                singleNativeEndCard.show();
                currentSingleEndCardType = SINGLE_END_CARD_NATIVE;
                return;
            }

            if (singleH5EndCard != null) {
                singleH5EndCard.show();
                currentSingleEndCardType = SINGLE_END_CARD_H5;
                return;
            }

            if (multiEndCard != null) {
                multiEndCard.show();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "显示 EndCard 异常: ", e);
        }
    }

    /**
     * The listener's gate lets the callback and the OM-SDK click fire once per responseId across
     * all cards sharing clickMap. Click URL dispatch runs on every click.
     */
    private void bannerClickEvent(View view, Companion clickCompanion) {
        if (view == null) {
            return;
        }

        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // Runs on every click, before and independent of the once-only gate.
                    if (adChainMetrics != null) {
                        adChainMetrics.onVisibilityChanged(true);
                    }

                    // A caller-supplied map without a responseId entry never passes this gate, so
                    // neither the callback nor the OM-SDK click is sent.
                    if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                        clickMap.put(responseId, Boolean.TRUE);
                        if (clickCallback != null) {
                            clickCallback.onEndCardClick();
                        }

                        //上报 OM-SDK 的点击事件
                        try {

                            if (mediaEvents != null) {
                                mediaEvents.adUserInteraction(InteractionType.CLICK);
                                AdLogger.logError(TAG + "OM-SDK上传广告播放完Banner的点击事件完成");
                            }

                        } catch (Throwable e) {

                            AdLogger.logError(TAG + "OM-SDK上传广告播放完Banner的点击事件异常 : " + e);

                        }
                    }

                    // The companion's click-tracking URL takes precedence; bannerClickEventUrl is
                    // only the fallback when that is empty.
                    String resolvedClickUrl = null;
                    if (clickCompanion != null) {
                        resolvedClickUrl = clickCompanion.getCompanionClickTracking();
                    }
                    if (TextUtils.isEmpty(resolvedClickUrl)) {
                        resolvedClickUrl = bannerClickEventUrl;
                    }
                    if (!TextUtils.isEmpty(resolvedClickUrl)) {
                        // Dispatch needs an Activity; with any other Context the click is dropped
                        // without a log entry.
                        Activity activity = mContext instanceof Activity
                                ? (Activity) mContext
                                : null;
                        if (activity != null) {
                            com.alsatro.sdk.vast.AdClickUtils.dispatchAdClick(
                                    activity,
                                    resolvedClickUrl,
                                    null,
                                    adChainMetrics,
                                    1,
                                    ""
                            );
                        }

                    } else {
                        AdLogger.logError(TAG + "Banner点击事件处理url为空");
                    }

                } catch (Throwable e) {
                    ErrorLogger.log(TAG + "播放完的Banner点击异常 : ", e);
                }

            }
        });
    }
}

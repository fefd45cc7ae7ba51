/*
 * Builds and shows the card that follows ad playback. If the first companion has an image URL it
 * shows an image card; otherwise it shows a full-screen native card with a title, a description, a
 * video first-frame icon and a pulsing download button. The constructor and setAdData derive the
 * image, texts, click URL and mode from the material, and setAdData also stores the response id,
 * the price and the click map, and collects creativeView tracking URLs. setContextAndContainer
 * must run before show, because show needs the container and inflation uses the context. show
 * inflates the card, reports the impression, wires the click listeners and adds the card to the
 * container; hide and release take it down again.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.HeartbeatAnimator;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告播放结束后的单一全屏/图片 EndCard 组件
 */
public class SingleNativeEndCard {
    private static final String TAG = "SingleNativeEndCard->";
    private MultiCreativeMaterial multiCreativeMaterial; //广告数据

    private String responseId; //单一广告唯一id
    private Context mContext; //上下文
    private ViewGroup containerViewGroup; //EndCard 容器

    private String imgUrl; //图片URL
    private File videoFile; //视频文件（用于视频第一帧截图）
    private String videoUrl; //视频链接（用于视频第一帧截图）

    private String bannerClickEventUrl; //Banner点击追踪链接
    private ImageView imgBanner;//EndCard 图片View

    private String ecTitle; //广告标题
    private String ecDesc; //广告描述
    private String ecClickUrl;
    /**
     * Decides which layout createEndCardView inflates: true selects the full-screen native layout,
     * false selects the image layout.
     */
    private boolean isFullScreenEC = false; //是否是全屏模式（无图片时为全屏模式）


    /**
     * Keyed by responseId: a false entry means not yet clicked, and the first tap flips it to true
     * so the callback and the OM click fire once; with no entry for responseId neither ever fires.
     */
    private Map<String, Boolean> clickMap; //重复点击检测与防止
    private Map<String, Boolean> showMap; //曝光记录
    private double biddingSucceedPrice; //竞价成功的价格
    /**
     * Filled by setAdData from creativeView tracking events; reportEndCardShow fires each URL
     * together with biddingSucceedPrice.
     */
    private List<String> ecTrackingUrls = new ArrayList<>(); // EndCard 曝光追踪链接列表

    private OnEndCardClickCallback clickCallback;//点击回调

    private MediaEvents mediaEvents; //OM-SDK实例
    private View nativeEndCardView; //NativeEndCard实例View

    private AdEventHandler adChainMetrics;//埋点处理类

    /**
     * 构造函数
     * @param multiCreativeMaterial EndCard创意素材
     */
    public SingleNativeEndCard(MultiCreativeMaterial multiCreativeMaterial) {
        // With a companion whose static resource is empty, the card goes full screen, takes its
        // title and description from the first InLine, and uses the video ClickThrough only when
        // the companion click tracking is empty; with no companion at all, the click URL comes
        // only from the video clicks and stays null if there are none.
        this.multiCreativeMaterial = multiCreativeMaterial;
        if (multiCreativeMaterial != null) {
            if (multiCreativeMaterial.getFirstEndCard() != null) {
                imgUrl = multiCreativeMaterial.getFirstEndCard().getStaticResource();
                ecClickUrl = multiCreativeMaterial.getFirstEndCard().getCompanionClickTracking();
                // TextUtils.isEmpty treats null and "" alike, so a missing image URL also selects
                // full-screen mode.
                isFullScreenEC = TextUtils.isEmpty(imgUrl);
                if (isFullScreenEC && multiCreativeMaterial.getFirstInLine() != null) {
                    ecTitle = multiCreativeMaterial.getFirstInLine().getAdTitle();
                    ecDesc = multiCreativeMaterial.getFirstInLine().getDescription();

                    videoUrl = multiCreativeMaterial.getFirstVideoUrl();

                    videoFile = multiCreativeMaterial.getFirstVideoFile();
                    if (multiCreativeMaterial.getFirstVideoClicks() != null && TextUtils.isEmpty(ecClickUrl)) {
                        ecClickUrl = multiCreativeMaterial.getFirstVideoClicks().getClickThrough();
                    }
                }
            } else {
                isFullScreenEC = true;
                if (multiCreativeMaterial.getFirstInLine() != null) {
                    ecTitle = multiCreativeMaterial.getFirstInLine().getAdTitle();
                    ecDesc = multiCreativeMaterial.getFirstInLine().getDescription();
                }
                videoUrl = multiCreativeMaterial.getFirstVideoUrl();
                videoFile = multiCreativeMaterial.getFirstVideoFile();
                if (multiCreativeMaterial.getFirstVideoClicks() != null) {
                    ecClickUrl = multiCreativeMaterial.getFirstVideoClicks().getClickThrough();
                }
            }
        }
    }

    /**
     * 处理 Banner 点击事件
     * @param view 点击View
     * @param enforceFullscreenClickPolicy 是否校验全屏点击策略
     */
    private void bannerClickEvent(View view, final boolean enforceFullscreenClickPolicy) {
        if (view == null) {
            return;
        }
        // Setting the listener replaces any earlier one on this view, so calling this twice on the
        // same view leaves a single handler.
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                try {
                    // Only the full-screen root view passes true; the download button and the
                    // image pass false, so the policy check applies only to taps on the card
                    // background.
                    if (enforceFullscreenClickPolicy) {
                        AdData.BidResponse.SeatBid.Bid clickBid = multiCreativeMaterial != null ? multiCreativeMaterial.getFirstAd() : null;
                        if (!AdClickUtils.isFullscreenClickAllowed(clickBid)) {
                            return;
                        }
                    }
                    // 上报点击事件到埋点管理器
                    if (adChainMetrics != null) {
                        adChainMetrics.onVisibilityChanged(true);
                    }

                    // 防止重复点击上报
                    if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                        clickMap.put(responseId, true);
                        // 通知点击事件
                        if (clickCallback != null) {
                            clickCallback.onEndCardClick();
                        }

                        if (mediaEvents != null) {
                            mediaEvents.adUserInteraction(InteractionType.CLICK);
                            AdLogger.logError(TAG + "OM-SDK上传广告播放完Banner的点击事件完成");
                        }
                    }

                    // This dispatch sits outside the duplicate check, so it runs on every tap that
                    // gets this far.
                    if (!TextUtils.isEmpty(ecClickUrl)) {
                        Activity clickActivity = null;

                        if (mContext instanceof Activity) {
                            clickActivity = (Activity) mContext;
                        }

                        // With a non-Activity context nothing is dispatched and nothing is logged.
                        if (clickActivity != null) {
                            // The block-jump value is read from the first bid and handed straight
                            // to dispatchAdClick together with the click URL and the response id.
                            int clickResult = AdClickUtils.getBlockJump(
                                    multiCreativeMaterial != null ? multiCreativeMaterial.getFirstAd() : null);
                            AdClickUtils.dispatchAdClick(
                                    clickActivity,
                                    ecClickUrl,
                                    null,
                                    adChainMetrics,
                                    clickResult,
                                    responseId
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

    /**
     * 创建 EndCard View
     * 根据是否有图片决定使用哪个布局
     */
    private View createEndCardView() {
        try {
            View view;
            // The full-screen card fills the container in both directions, while the image card
            // falls back to full width and wrap-content height.
            if (isFullScreenEC) {
                // 使用 NativeEndCard 布局
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.bx_ads_endcard_native, containerViewGroup, false);
                if (view == null) {
                    AdLogger.logError(TAG + "加载全屏 EndCard XML 布局失败");
                    return null;
                }

                // Inflating with attachToRoot false usually lets the container supply layout
                // params; these are applied only when none came back.
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                }

                // The impression is reported and the click listeners are wired here, before show
                // adds the view to the container.
                setupFullScreenEndCard(view);
                nativeEndCardView = view;
            } else {
                // 使用 SingleEndCard 布局
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.bx_ads_endcard_single, containerViewGroup, false);
                if (view == null) {
                    AdLogger.logError(TAG + "加载 EndCard XML 布局失败");
                    return null;
                }

                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
                view.setVisibility(View.VISIBLE);

                ImageView endcardImg = view.findViewById(R.id.bx_ads_endcard_image);
                // A null return makes show log a failure and add nothing to the container.
                if (TextUtils.isEmpty(imgUrl)) {
                    AdLogger.logError(TAG + "EndCard 图片资源为空");
                    return null;
                }

                if (endcardImg != null) {
                    setupImageViewEndCard(endcardImg);
                    UiUtils.showView(endcardImg);
                }
                // Kept only so that remove can clear it along with nativeEndCardView.
                imgBanner = endcardImg;
            }

            return view;
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "创建 EndCard View 异常: ", e);
            return null;
        }
    }

    /**
     * 移除 EndCard View
     */
    private void remove() {
        try {
            if (nativeEndCardView != null) {
                // The button is found through nativeEndCardView, so the animation must be stopped
                // before that reference is dropped.
                TextView tvDownload = nativeEndCardView.findViewById(R.id.bx_ads_endcard_native_download);
                if (tvDownload != null) {
                    HeartbeatAnimator.stop(tvDownload);
                }
            }
            imgBanner = null;
            nativeEndCardView = null;

            if (containerViewGroup != null) {
                // removeAllViews clears every child of the container, not just the end card.
                containerViewGroup.removeAllViews();
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "移除 EndCard View 异常: ", e);
        }
    }

    /**
     * 上报EndCard展示事件
     */
    private void reportEndCardShow() {
        try {
            if (adChainMetrics != null) {
                // The metrics handler is notified before any tracking URL fires.
                adChainMetrics.onStageChanged(1);
            }

            // Nothing here stops repeat reporting: each call fires every collected URL again.
            for (String trackingUrl : ecTrackingUrls) {
                if (!TextUtils.isEmpty(trackingUrl)) {
                    AdTrackingReporter.reportBannerImpression(trackingUrl, biddingSucceedPrice, TAG);
                }
            }

        } catch (Throwable e) {
            ErrorLogger.log(TAG + "上报 EndCard 曝光事件异常: ", e);
        }
    }

    /**
     * 设置全屏 EndCard
     * @param view EndCard 根布局
     */
    private void setupFullScreenEndCard(View view) {
        try {
            View background = view.findViewById(R.id.bx_ads_endcard_native_bg);
            if (background != null) {
                // The background is only checked for presence and logged; nothing here changes its
                // appearance.
                AdLogger.logDebug(TAG + "全屏EC背景使用半透明遮罩，透明度: 12.5%");
            }

            // 图标逻辑
            ImageView icon = view.findViewById(R.id.bx_ads_endcard_native_icon);
            if (icon != null) {
                // A local video file takes priority over the video URL; the icon is hidden when
                // neither exists or when loading the first frame fails.
                if (videoFile != null && videoFile.exists()) {
                    ImageLoader.loadVideoFirstFrame(mContext, videoFile, icon, new ImageLoader.LoadCallback() {
                        @Override
                        public boolean onSuccess() {
                            AdLogger.logDebug(TAG + "全屏EC图标（视频第一帧）加载成功");
                            UiUtils.showView(icon);
                            return false;
                        }

                        @Override
                        public boolean onFailed(String error) {
                            AdLogger.logDebug(TAG + "全屏EC图标（视频第一帧）加载失败: " + error);
                            UiUtils.hideView(icon);
                            return false;
                        }
                    });
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    ImageLoader.loadVideoFirstFrame(mContext, videoUrl, icon, new ImageLoader.LoadCallback() {
                        @Override
                        public boolean onSuccess() {
                            AdLogger.logDebug(TAG + "全屏EC图标（视频第一帧）加载成功");
                            UiUtils.showView(icon);
                            return false;
                        }
                        @Override
                        public boolean onFailed(String error) {
                            AdLogger.logDebug(TAG + "全屏EC图标（视频第一帧）加载失败: " + error);
                            UiUtils.hideView(icon);
                            return false;
                        }
                    });
                } else {
                    UiUtils.hideView(icon);
                }
            }

            // 标题逻辑
            TextView tvTitle = view.findViewById(R.id.bx_ads_endcard_native_title);
            // An empty title or description leaves the text that came with the inflated layout.
            if (tvTitle != null && !TextUtils.isEmpty(ecTitle)) {
                tvTitle.setText(ecTitle);
            }

            // 描述逻辑
            TextView tvDesc = view.findViewById(R.id.bx_ads_endcard_native_desc);
            if (tvDesc != null) {
                if (!TextUtils.isEmpty(ecDesc)) {
                    tvDesc.setText(ecDesc);
                }
            }

            // 下载按钮逻辑
            TextView tvDownload = view.findViewById(R.id.bx_ads_endcard_native_download);
            if (tvDownload != null) {
                // 启动心跳动画
                HeartbeatAnimator.startAnimation(tvDownload, 6, 1200);
            }

            // Both taps share clickMap, so whichever of the background or the download button is
            // tapped first fires the callback.
            reportEndCardShow();
            view.setClickable(true);
            bannerClickEvent(view, true);
            if (tvDownload != null) {
                tvDownload.setClickable(true);
                bannerClickEvent(tvDownload, false);
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "设置全屏 EndCard 异常: ", e);
        }
    }

    /**
     * 隐藏 EndCard（移除视图）
     */
    public void hide() {
        // Removes the views but keeps the container, so show can be called again afterwards.
        remove();
    }

    /**
     * 释放 EndCard 资源
     */
    public void release() {
        remove();
        // With the container cleared, a later show logs an error and returns.
        containerViewGroup = null;
    }

    /**
     * 设置广告数据
     */
    public void setAdData(String responseId, double biddingSucceedPrice,
                          Map<String, Boolean> clickMap, Map<String, Boolean> showMap) {
        this.responseId = responseId;
        this.biddingSucceedPrice = biddingSucceedPrice;
        // A null map is replaced by a new map that only this instance holds, so no click or
        // show state is shared with the caller. A new click map starts with this response as not clicked.
        this.clickMap = clickMap == null ? new ConcurrentHashMap<>() : clickMap;
        if (clickMap == null && responseId != null) {
            this.clickMap.put(responseId, false);
        }
        this.showMap = showMap == null ? new ConcurrentHashMap<>() : showMap;

        // From here on, the image fields are derived again from the first companion. This can
        // switch the card to full screen but never back to image mode, and it keeps any click URL
        // the constructor already set.
        if (multiCreativeMaterial == null) {
            return;
        }

        VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion firstEndCard = multiCreativeMaterial.getFirstEndCard();
        if (firstEndCard == null) {
            return;
        }

        this.imgUrl = firstEndCard.getStaticResource();
        this.bannerClickEventUrl = firstEndCard.getCompanionClickTracking();

        if (TextUtils.isEmpty(imgUrl)) {
            isFullScreenEC = true;

            if (multiCreativeMaterial.getFirstInLine() != null) {
                ecTitle = multiCreativeMaterial.getFirstInLine().getAdTitle();
                ecDesc = multiCreativeMaterial.getFirstInLine().getDescription();
            }
            videoUrl = multiCreativeMaterial.getFirstVideoUrl();
            videoFile = multiCreativeMaterial.getFirstVideoFile();

            if (TextUtils.isEmpty(ecClickUrl) && multiCreativeMaterial.getFirstVideoClicks() != null) {
                ecClickUrl = multiCreativeMaterial.getFirstVideoClicks().getClickThrough();
            }
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            // The preload uses the current mContext, so setContextAndContainer should run first
            // for the loader to get a context.
            ImageLoader.preloadImage(mContext, imgUrl);
        }

        // 收集 creativeView 曝光追踪链接
        VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents trackingEvents =
                firstEndCard.getTrackingEvents();
        // URLs are appended to the existing list, so repeated calls add their entries again.
        if (trackingEvents != null && trackingEvents.getTrackingList() != null) {
            for (VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking tracking :
                    trackingEvents.getTrackingList()) {
                // Every creativeView entry with a URL is collected; entries with an empty URL are
                // skipped.
                if (tracking != null && "creativeView".equals(tracking.getEvent())) {
                    String url = tracking.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        ecTrackingUrls.add(url);
                    }
                }
            }
        }
    }

    /**
     * 设置上下文和容器
     */
    public void setContextAndContainer(Context context, ViewGroup container) {
        // show and the image loaders read these fields later; they are not checked here.
        this.mContext = context;
        this.containerViewGroup = container;
    }

    /**
     * 设置埋点
     */
    public void setMetricsAdChain(AdEventHandler adChainMetrics) {
        this.adChainMetrics = adChainMetrics;
    }

    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    public void setOnEndCardClickCallback(OnEndCardClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * Existing children of the container are not removed first; earlier content is cleared only by
     * hide or release.
     */
    public void show() {
        try {
            if (containerViewGroup == null) {
                AdLogger.logError(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }

            if (multiCreativeMaterial == null) {
                AdLogger.logError(TAG + "MultiOfferMaterial 为空");
                return;
            }

            View endCardView = createEndCardView();
            if (endCardView == null) {
                AdLogger.logError(TAG + "创建 EndCard View 失败");
                return;
            }
            containerViewGroup.setVisibility(View.VISIBLE);
            containerViewGroup.addView(endCardView);

            AdLogger.logDebug(TAG + "EndCard View 已添加到容器");
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "显示 EndCard 异常: ", e);
        }
    }

    /**
     * 设置 ImageView 样式的 EndCard
     */
    private void setupImageViewEndCard(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        try {
            // FIT_CENTER combined with adjustViewBounds keeps the image's aspect ratio inside the
            // view's bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
            // Applies the params even when they came from the view, so the view always ends up
            // with non-null params.
            imageView.setLayoutParams(params);

            ImageLoader.loadImage(mContext, imgUrl, imageView, new ImageLoader.LoadCallback() {
                @Override
                public boolean onSuccess() {
                    AdLogger.logDebug(TAG + "EndCard 图片加载成功");
                    UiUtils.showView(imageView);
                    // The click listener and the impression are attached only after the image
                    // loads; after a failed load the view stays in place, with no listener and no
                    // impression.
                    bannerClickEvent(imageView, false);
                    reportEndCardShow();
                    return false;
                }

                @Override
                public boolean onFailed(String error) {
                    AdLogger.logDebug(TAG + "EndCard 图片加载失败: " + error);
                    return false;
                }
            });
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "设置 ImageView EndCard 异常: ", e);
        }
    }
}

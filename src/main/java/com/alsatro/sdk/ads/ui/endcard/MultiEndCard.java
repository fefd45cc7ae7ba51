/*
 * Builds and manages a two-offer end card: an upper and a lower panel, each showing one creative's
 * video first frame, a blurred background, a title, a description and a "Details" button. The
 * constructor reads titles, descriptions and video sources from the creative material once. The
 * caller then supplies context, container, ad data, metrics chain and click callback before
 * calling show(). show() inflates the layout, fills or hides each panel and attaches it to the
 * container. Taps on a panel or its button go to bannerClickEvent, which reports metrics, fires
 * the click callback at most once per response ID and opens the offer's click-through link.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.ui.RoundedImageView;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.BlurUtils;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.vast.AdClickUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多 Offer EndCard 视图类
 * 负责多 Offer EndCard 的 UI 展示、事件处理和上报
 */
public class MultiEndCard {

    /**
     * Prefix on every log line from this class, so its messages can be filtered together.
     */
    private static final String TAG = "MultiEndCard->";

    /**
     * Used to inflate the layout and load images. It is checked again at click time: a
     * click-through is only dispatched when this is an Activity.
     */
    private Context mContext;

    /**
     * Key into clickMap; a card click counts as the first click for this response only while its
     * entry is false.
     */
    private String responseId;

    private MediaEvents mediaEvents;

    //EndCard 点击回调
    private OnEndCardClickCallback clickCallback;


    // 多创意素材对象
    private MultiCreativeMaterial multiCreativeMaterial;

    // 点击/曝光状态 Map（传入为 null 时使用新建的 Map）
    private Map<String, Boolean> clickMap;
    /**
     * Exposure state set by setAdData. It is a new empty map when the caller passes null.
     */
    private Map<String, Boolean> showMap;


    // EC素材和广告数据
    private String ecFirstTitle, ecFirstDesc;
    /**
     * Filled once by initEndCardData from the constructor. A null or empty value makes the panel
     * show the placeholder text instead.
     */
    private String ecSecondTitle, ecSecondDesc;
    private String videoFirstUrl;
    /**
     * For each offer, a local file takes precedence over the URL whenever both are present, for
     * the icon, the background and the main image alike.
     */
    private File videoFirstFile;
    private String videoSecondUrl;
    private File videoSecondFile;

    // 容器 ViewGroup
    private ViewGroup containerViewGroup;

    // adChainMetrics
    private AdEventHandler adChainMetrics;


    /**
     * 构造函数
     *
     * @param multiCreativeMaterial  MultiOfferMaterial 对象
     */
    public MultiEndCard(MultiCreativeMaterial multiCreativeMaterial) {
        // Data is copied from the material right away, so changes to the material after
        // construction are not reflected in the card.
        this.multiCreativeMaterial = multiCreativeMaterial;

        // 初始化 EC 相关数据
        initEndCardData();
    }


    /**
     * EndCard 点击事件处理
     */
    private void bannerClickEvent(boolean isFirstOffer,boolean isUserClick) {
        // Every failure below is caught and logged, so a bad click never propagates into the
        // view's click dispatch.
        try {

            // Only container taps pass isUserClick as true and are subject to the full-screen
            // click rule; the Details button passes false and skips this check. A null material
            // skips the check as well.
            if (isUserClick && multiCreativeMaterial != null) {
                AdData.BidResponse.SeatBid.Bid bid = isFirstOffer ? multiCreativeMaterial.getFirstAd() : multiCreativeMaterial.getSecondAd();
                boolean canClick = AdClickUtils.isFullscreenClickAllowed(bid);
                if (!canClick) {
                    return;
                }
            }

            // Stays null when the material is null, and that null is still passed to the metrics
            // chain and to getBlockJump below.
            AdData.BidResponse.SeatBid.Bid ad = null;

            // 获取点击链接
            String clickThrough = null;
            if (multiCreativeMaterial != null) {
                if (isFirstOffer) {
                    VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = multiCreativeMaterial.getFirstVideoClicks();
                    clickThrough = videoClicks != null ? videoClicks.getClickThrough() : null;
                    ad = multiCreativeMaterial.getFirstAd();
                } else {
                    VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = multiCreativeMaterial.getSecondVideoClicks();
                    clickThrough = videoClicks != null ? videoClicks.getClickThrough() : null;
                    ad = multiCreativeMaterial.getSecondAd();
                }
            }

            // The chain is read once into a local so a concurrent setMetricsAdChain(null) cannot
            // cause a null call between the check and the call.
            AdEventHandler metricsChain = adChainMetrics;
            if (metricsChain != null) {
                metricsChain.onBidReceived(ad);
            }

            // Runs on every accepted click, including repeat clicks, unlike the callback below.
            AdEventHandler adEventHandler = adChainMetrics;
            if (adEventHandler != null) {
                adEventHandler.onVisibilityChanged(true);
            }

            // The callback fires only on the first click for this response: the entry must exist
            // and be false, and it is flipped to true first. A map passed in by the caller without
            // an entry for responseId never triggers the callback. If setAdData was never called,
            // clickMap is null and the callback is skipped.
            if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                // 更新点击状态为true
                clickMap.put(responseId, true);

                // 触发 EndCard 点击回调
                if (clickCallback != null) {
                    clickCallback.onEndCardClick();
                }
            }

            // Link dispatch does not depend on the first-click check above, so every accepted
            // click with a non-empty click-through opens the link again.
            if (!TextUtils.isEmpty(clickThrough)) {
                // A non-Activity context, such as the application context, means no jump and no
                // log line, although the metrics calls above have already run.
                Activity activity = (mContext instanceof Activity) ? (Activity) mContext : null;
                if (activity != null) {
                    // 多 Offer EndCard 点击处理
                    int blockJump = AdClickUtils.getBlockJump(ad);
                    AdClickUtils.dispatchAdClick(activity, clickThrough, null, adChainMetrics,blockJump, responseId);
                    AdLogger.logInfo(TAG + "EC点击" + (isFirstOffer ? "第一个" : "第二个") + " Offer，处理点击跳转");
                }
            } else {
                AdLogger.logError(TAG + "EC点击事件处理url为空");
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "EC点击事件异常 : ", t);
        }
    }

    /**
     * 创建多 Offer EndCard View（布局：上下排列）
     *
     * @return EndCard View
     */
    private View createMultiEndCardView() {
        // Returns null on any failure, which show() treats as nothing to display.
        try {
            // 加载新的多Offer EndCard布局
            View multiEndCardView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_endcard_multiple, containerViewGroup, false);
            if (multiEndCardView == null) {
                AdLogger.logError(TAG + "加载多 Offer EndCard XML 布局失败");
                return null;
            }

            // 设置第一个 EndCard（上半部分）
            ViewGroup firstContainer = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_container);
            ImageView firstImageView = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_image);
            ImageView firstImageBg = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_image_bg);
            ImageView firstIcon = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_icon);
            TextView firstTitle = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_title);
            TextView firstDesc = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_desc);
            TextView firstInstallBtn = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_first_install_btn);

            // 设置第二个 EndCard（下半部分）
            ViewGroup secondContainer = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_container);
            ImageView secondImageView = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_image);
            ImageView secondImageBg = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_image_bg);
            ImageView secondIcon = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_icon);
            TextView secondTitle = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_title);
            TextView secondDesc = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_desc);
            TextView secondInstallBtn = multiEndCardView.findViewById(R.id.bx_ads_endcard_multiple_second_install_btn);

            // 设置第一个 EndCard（上半部分内容）
            if (firstContainer != null) {
                // A panel is filled only if its offer has a video file or a non-empty URL and the
                // image view exists. For example, with a file for the first offer and neither
                // source for the second, only the upper panel is shown and the lower one is
                // hidden.
                boolean hasFirstFile = (videoFirstFile != null);
                boolean hasFirstUrl = !TextUtils.isEmpty(videoFirstUrl);
                if ((hasFirstFile || hasFirstUrl) && firstImageView != null) {
                    setupDualEndCard(firstContainer, firstImageView, firstImageBg, firstIcon, firstTitle, firstDesc, firstInstallBtn, true);
                    setupContainerClickEvent(firstContainer, true);
                } else {
                    // 隐藏第一个 EndCard
                    UiUtils.hideView(firstContainer);
                }
            }

            // 设置第二个 EndCard（下半部分内容）
            if (secondContainer != null) {
                // Same rule as the upper panel, applied to the second offer's sources; each panel
                // is decided on its own.
                boolean hasSecondFile = (videoSecondFile != null);
                boolean hasSecondUrl = !TextUtils.isEmpty(videoSecondUrl);
                if ((hasSecondFile || hasSecondUrl) && secondImageView != null) {
                    setupDualEndCard(secondContainer, secondImageView, secondImageBg, secondIcon, secondTitle, secondDesc, secondInstallBtn, false);
                    setupContainerClickEvent(secondContainer, false);
                } else {
                    // 隐藏第二个 EndCard
                    UiUtils.hideView(secondContainer);
                }
            }

            // Returned even if both panels were hidden, so show() still attaches an empty layout
            // in that case.
            return multiEndCardView;

        } catch (Throwable t) {
            ErrorLogger.log(TAG + "创建多 Offer EndCard View 异常: ", t);
            return null;
        }
    }

    /**
     * Called only from the constructor. A null material leaves every title, description and video
     * field null, so both panels later get hidden.
     */
    private void initEndCardData() {
        try {
            if (multiCreativeMaterial == null) {
                return;
            }
            
            // 初始化第一个 EndCard 数据
            if (multiCreativeMaterial.getFirstInLine() != null) {
                // Title and description are read only when the InLine element exists; the video
                // sources below are read either way.
                ecFirstTitle = multiCreativeMaterial.getFirstInLine().getAdTitle();
                ecFirstDesc = multiCreativeMaterial.getFirstInLine().getDescription();
            }
            // Video sources come straight from the material, so either offer can have a file, a
            // URL, both or neither.
            videoFirstUrl = multiCreativeMaterial.getFirstVideoUrl();
            videoFirstFile = multiCreativeMaterial.getFirstVideoFile();
            
            // 初始化第二个 EndCard 数据
            if (multiCreativeMaterial.getSecondInLine() != null) {
                ecSecondTitle = multiCreativeMaterial.getSecondInLine().getAdTitle();
                ecSecondDesc = multiCreativeMaterial.getSecondInLine().getDescription();
            }
            videoSecondUrl = multiCreativeMaterial.getSecondVideoUrl();
            videoSecondFile = multiCreativeMaterial.getSecondVideoFile();
            
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "初始化 EndCard UI 数据异常: ", t);
        }
    }

    /**
     * 上报 EndCard 曝光事件
     */
    private void reportEndCardShow(boolean isFirstOffer) {
        // Exposure is reported per offer, and only from the main image's successful first-frame
        // load, so a failed load reports nothing for that panel.
        try {
            // 上报多 Offer EndCard 曝光事件（1：第一个，2：第二个）
            AdEventHandler metricsChain = adChainMetrics;
            if (metricsChain != null) {
                // Stage 1 means the upper offer and 2 the lower one. Each call to show() builds
                // new panels, so it can report again.
                metricsChain.onStageChanged(isFirstOffer ? 1 : 2);
            }

            AdLogger.logDebug(TAG + "EndCard 曝光事件 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "上报 EndCard 曝光事件异常: ", t);
        }
    }

    /**
     * 设置容器点击事件
     */
    private void setupContainerClickEvent(ViewGroup container, boolean isFirstOffer) {
        // Panels that do not exist get no listener; a hidden panel is never passed here.
        if (container == null) {
            return;
        }

        // The listener keeps a reference to this object, so clicks keep working until the view is
        // discarded.
        container.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // 执行点击事件（容器点击，需校验是否允许点击）
                bannerClickEvent(isFirstOffer, true);
            }
        });
    }

    /**
     * 移除多 Offer EndCard（仅从容器中移除，不销毁对象）
     */
    private void remove() {
        // Shared by hide() and release(); errors from the view tree are logged and not rethrown.
        try {
            if (containerViewGroup != null) {
                // Clears every child of the container, not only the view added by show().
                containerViewGroup.removeAllViews();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "移除多 Offer EndCard View 异常: ", t);
        }
    }

    /**
     * 设置单个 EndCard（ImageView 版本，布局：上下排列）
     */
    private void setupDualEndCard(ViewGroup container,
                                  ImageView imageView, ImageView imageBg, ImageView icon,
                                  TextView title, TextView desc, TextView installBtn,
                                  boolean isFirstOffer) {
        try {
            // Guards against a missing container or image; the panel's visibility is then left
            // unchanged.
            if (container == null || imageView == null) {
                AdLogger.logDebug(TAG + "setupDualEndCard: container 或 imageView 为空");
                return;
            }

            // 使用 ImageView 版本的设置方法
            setupImageViewEndCardForDual(imageView, imageBg, icon, title, desc, installBtn, isFirstOffer);

            // 确保容器和图片可见
            UiUtils.showView(imageView);
            // The panel is made visible after its content is set, so a panel hidden earlier
            // appears again once it is filled.
            UiUtils.showView(container);

            AdLogger.logDebug(TAG + "设置多 Offer EndCard ImageView (" + (isFirstOffer ? "第一个" : "第二个") + "), 容器可见性: " + container.getVisibility());
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "设置多 Offer EndCard 单个 EndCard 异常: ", t);
        }
    }
    
    /**
     * 设置双 Offer EndCard ImageView（用于双 Offer 场景）
     */
    private void setupImageViewEndCardForDual(ImageView imageView, ImageView imageBg, ImageView icon,
                                             TextView title, TextView desc, TextView installBtn,
                                             boolean isFirstOffer) {
        // Without a main image there is nothing to fill, so title, description and button also
        // stay as inflated.
        if (imageView == null) return;

        try {
            imageView.setVisibility(View.VISIBLE);
            UiUtils.showView(imageView);

            // 获取对应的视频文件和URL
            File videoFile = isFirstOffer ? videoFirstFile : videoSecondFile;
            // The offer flag picks one file/URL pair, and that pair is used for all three image
            // loads below.
            String videoUrl = isFirstOffer ? videoFirstUrl : videoSecondUrl;

            // 第一步：用视频第一帧设置icon（ImageView版本）
            if (icon != null) {
                // The icon is loaded from the video's first frame and made visible only when the
                // load succeeds; with no video source it is left as inflated.
                if (videoFile != null) {
                    // 使用ImageLoader加载视频第一帧（ImageView版本）
                    ImageLoader.loadVideoFirstFrame(mContext, videoFile, icon, new ImageLoader.LoadCallback() {
                        @Override
                        public boolean onFailed(String error) {
                            AdLogger.logDebug(TAG + "多 Offer EndCard icon 视频第一帧加载失败 (" +
                                            (isFirstOffer ? "第一个" : "第二个") + "): " + error);
                            return false;
                        }

                        @Override
                        public boolean onSuccess() {
                            AdLogger.logDebug(TAG + "多 Offer EndCard icon 视频第一帧加载成功 (" +
                                    (isFirstOffer ? "第一个" : "第二个") + ")");
                            // 显示icon
                            UiUtils.showView(icon);
                            return false;
                        }
                    });
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    // 使用视频URL加载（ImageView版本）
                    ImageLoader.loadVideoFirstFrame(mContext, videoUrl, icon, new ImageLoader.LoadCallback() {
                        @Override
                        public boolean onFailed(String error) {
                            AdLogger.logDebug(TAG + "多 Offer EndCard icon 视频第一帧加载失败 (" +
                                            (isFirstOffer ? "第一个" : "第二个") + "): " + error);
                            return false;
                        }

                        @Override
                        public boolean onSuccess() {
                            AdLogger.logDebug(TAG + "多 Offer EndCard icon 视频第一帧加载成功 (" +
                                    (isFirstOffer ? "第一个" : "第二个") + ")");
                            // 显示icon
                            UiUtils.showView(icon);
                            return false;
                        }
                    });
                }
            }

            // 第二步：使用视频第一帧作为背景
            if (imageBg != null) {
                // The background uses the file when there is one and otherwise the URL; both paths
                // produce a blurred first frame.
                if (videoFile != null) {
                    // 使用视频文件加载第一帧作为背景
                    AdLogger.logDebug(TAG + "准备设置视频第一帧背景 (" + (isFirstOffer ? "第一个" : "第二个") +
                            "), imageBg: " + imageBg);
                    // Loads the file's first frame, blurs it and shows it as the background.
                    setVideoThumbnailBackground(imageBg, videoFile, isFirstOffer);
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    AdLogger.logDebug(TAG + "准备设置视频URL第一帧背景 (" + (isFirstOffer ? "第一个" : "第二个") +
                            "), imageBg: " + imageBg);

                    // The application context ties this Glide request to the app's lifetime rather
                    // than to an Activity. frame(0) requests the frame at time zero, centerCrop
                    // fills the view, and DiskCacheStrategy.ALL caches both the source and the
                    // decoded result.
                    Glide.with(mContext.getApplicationContext())
                            .asBitmap()
                            .load(videoUrl)
                            .apply(new RequestOptions()
                                    .frame(0)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH)
                                    .centerCrop())
                            .into(new SimpleTarget<Bitmap>() {
                                // Glide calls this on the main thread once the frame is decoded,
                                // so the views can be changed directly here.
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // 设置RoundedImageView的圆角
                                    if (imageBg instanceof RoundedImageView) {
                                        ((RoundedImageView) imageBg).a(true, true, false, false);
                                    }

                                    try {
                                        // When blurring returns null or throws, the unblurred
                                        // frame is shown instead, so the background still appears.
                                        Bitmap processedBitmap = BlurUtils.blur(resource, 20);
                                        if (processedBitmap != null) {
                                            imageBg.setImageBitmap(processedBitmap);
                                            imageBg.setVisibility(View.VISIBLE);
                                            UiUtils.showView(imageBg);
                                            AdLogger.logDebug(TAG + "视频URL第一帧模糊背景设置成功 (" + (isFirstOffer ? "第一个" : "第二个") + ")");

                                            // 确保重新布局
                                            imageBg.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Posted so the relayout runs after the new bitmap
                                                    // is set, and the parent's layout is requested as
                                                    // well.
                                                    imageBg.requestLayout();
                                                    imageBg.invalidate();
                                                    if (imageBg.getParent() != null && imageBg.getParent() instanceof ViewGroup) {
                                                        ((ViewGroup) imageBg.getParent()).requestLayout();
                                                    }
                                                }
                                            });
                                        } else {
                                            // 如果模糊处理失败，使用原始图片
                                            imageBg.setImageBitmap(resource);
                                            imageBg.setVisibility(View.VISIBLE);
                                            UiUtils.showView(imageBg);
                                            AdLogger.logDebug(TAG + "视频URL第一帧模糊处理失败，使用原始图片 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
                                        }
                                    } catch (Exception e) {
                                        AdLogger.logError(TAG + "设置视频URL模糊背景异常: " + e);
                                        // 异常情况下也尝试显示原始图片
                                        if (resource != null) {
                                            imageBg.setImageBitmap(resource);
                                            imageBg.setVisibility(View.VISIBLE);
                                            UiUtils.showView(imageBg);
                                        }
                                    }
                                }

                            });
                } else {
                    AdLogger.logDebug(TAG + "背景图未设置 (" + (isFirstOffer ? "第一个" : "第二个") +
                            "), imageBg: " + imageBg);
                }
            }

            // 设置标题和描述
            String titleText = "Waiting to be added";
            // Placeholder used when an offer's title or description is null or empty; each field
            // falls back on its own.
            String descText = "Waiting to be added";

            // The first offer's text goes to the upper panel and the second offer's to the lower
            // panel.
            if (isFirstOffer) {
                if (!TextUtils.isEmpty(ecFirstTitle)) {
                    titleText = ecFirstTitle;
                }
                if (!TextUtils.isEmpty(ecFirstDesc)) {
                    descText = ecFirstDesc;
                }
            } else {
                if (!TextUtils.isEmpty(ecSecondTitle)) {
                    titleText = ecSecondTitle;
                }
                if (!TextUtils.isEmpty(ecSecondDesc)) {
                    descText = ecSecondDesc;
                }
            }

            // Missing text views are skipped, so a layout without them still renders.
            if (title != null) {
                title.setText(titleText);
            }
            if (desc != null) {
                desc.setText(descText);
            }
            // The button text is fixed and not taken from the creative.
            if (installBtn != null) {
                // The button's click goes through bannerClickEvent without the full-screen check
                // that a container tap gets.
                installBtn.setText("Details");
                // 确保按钮可点击
                installBtn.setClickable(true);
                // 为安装按钮设置点击事件
                setupInstallButtonClick(installBtn, isFirstOffer);
            }

            // 第三步：加载图片（如果视频文件存在，加载第一帧）
            if (videoFile != null) {
                // 使用 ImageLoader 加载视频第一帧
                ImageLoader.loadVideoFirstFrame(mContext, videoFile, imageView, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onFailed(String error) {
                        AdLogger.logDebug(TAG + "多 Offer EndCard 视频第一帧加载失败 (" + (isFirstOffer ? "第一个" : "第二个") + "): " + error);
                        // On failure the image stays visible and a relayout is posted; no exposure
                        // is reported.
                        imageView.setVisibility(View.VISIBLE);

                        // 确保重新布局
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.requestLayout();
                                imageView.invalidate();
                                if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) imageView.getParent()).requestLayout();
                                }
                            }
                        });

                        return false;
                    }

                    @Override
                    public boolean onSuccess() {
                        // On success the image is made non-clickable and non-focusable, so a tap
                        // falls through to the container's click listener.
                        AdLogger.logDebug(TAG + "多 Offer EndCard 视频第一帧加载成功 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
                        UiUtils.showView(imageView); // 确保加载成功时也设置为可见
                        // Without this, the image could consume the tap and the container's click
                        // handling would not run.
                        imageView.setClickable(false);
                        imageView.setFocusable(false);
                        // 上报 EndCard 曝光事件
                        reportEndCardShow(isFirstOffer);
                        return false;
                    }
                });
            } else if (!TextUtils.isEmpty(videoUrl)) {
                // URL path, used only when there is no local file; it behaves the same as the file
                // path on success and failure.
                ImageLoader.loadVideoFirstFrame(mContext, videoUrl, imageView, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onFailed(String error) {
                        AdLogger.logDebug(TAG + "多 Offer EndCard 视频第一帧加载失败 (" + (isFirstOffer ? "第一个" : "第二个") + "): " + error);
                        // As in the file path, the panel keeps its layout after a failed load, but
                        // nothing is reported.
                        imageView.setVisibility(View.VISIBLE);

                        // 确保重新布局
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.requestLayout();
                                imageView.invalidate();
                                if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) imageView.getParent()).requestLayout();
                                }
                            }
                        });

                        return false;
                    }

                    @Override
                    public boolean onSuccess() {
                        // Exposure for this offer is reported here, once per successful load.
                        AdLogger.logDebug(TAG + "多 Offer EndCard 视频第一帧加载成功 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
                        UiUtils.showView(imageView); // 确保加载成功时也设置为可见
                        // Same as the file path: the image is kept from taking taps meant for the
                        // container.
                        imageView.setClickable(false);
                        imageView.setFocusable(false);
                        // 上报 EndCard 曝光事件
                        reportEndCardShow(isFirstOffer);
                        return false;
                    }
                });
            } else {
                // 视频文件为空且 URL 也为空，记录错误
                AdLogger.logError(TAG + "视频资源为空，无法加载 EndCard 图片 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
            }

        } catch (Throwable t) {
            ErrorLogger.log(TAG + "设置多 Offer ImageView EndCard 异常: ", t);
        }
    }
    
    /**
     * 设置安装按钮点击事件
     */
    private void setupInstallButtonClick(TextView installBtn, boolean isFirstOffer) {
        // Replaces any listener already set on the button; each call to show() builds a new
        // button.
        installBtn.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // 执行点击事件（安装按钮点击，不校验是否允许点击）
                bannerClickEvent(isFirstOffer, false);
            }
        });
    }
    
    /**
     * 设置视频第一帧作为模糊背景
     */
    private void setVideoThumbnailBackground(ImageView imageBg, File videoFile, boolean isFirstOffer) {
        // With no view or file this returns without loading, so the background stays as inflated.
        if (imageBg == null || videoFile == null) {
            return;
        }
        
        try {
            // Same request and fallback as the URL background, with the local file as source.
            Glide.with(mContext.getApplicationContext())
                    .asBitmap()
                    .load(videoFile)
                    .apply(new RequestOptions()
                            .frame(0)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .centerCrop())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // 设置RoundedImageView的圆角
                            if (imageBg instanceof RoundedImageView) {
                                ((RoundedImageView) imageBg).a(true, true, false, false);
                            }
                            
                            try {
                                // Blur runs on the frame Glide delivers; a null result or an
                                // exception falls back to the unblurred frame.
                                Bitmap processedBitmap = BlurUtils.blur(resource, 20);
                                if (processedBitmap != null) {
                                    imageBg.setImageBitmap(processedBitmap);
                                    imageBg.setVisibility(View.VISIBLE);
                                    UiUtils.showView(imageBg);
                                    AdLogger.logDebug(TAG + "视频第一帧模糊背景设置成功 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
                                    
                                    // 确保重新布局
                                    imageBg.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageBg.requestLayout();
                                            imageBg.invalidate();
                                            if (imageBg.getParent() != null && imageBg.getParent() instanceof ViewGroup) {
                                                ((ViewGroup) imageBg.getParent()).requestLayout();
                                            }
                                        }
                                    });
                                } else {
                                    // 如果模糊处理失败，使用原始图片
                                    imageBg.setImageBitmap(resource);
                                    imageBg.setVisibility(View.VISIBLE);
                                    UiUtils.showView(imageBg);
                                    AdLogger.logDebug(TAG + "视频第一帧模糊处理失败，使用原始图片 (" + (isFirstOffer ? "第一个" : "第二个") + ")");
                                }
                            } catch (Exception e) {
                                AdLogger.logError(TAG + "设置视频第一帧模糊背景异常: " + e);
                                // 异常情况下也尝试显示原始图片
                                if (resource != null) {
                                    imageBg.setImageBitmap(resource);
                                    imageBg.setVisibility(View.VISIBLE);
                                    UiUtils.showView(imageBg);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            AdLogger.logError(TAG + "加载视频第一帧背景异常: " + e);
        }
    }
    
    /**
     * 隐藏 EndCard（仅从容器中移除）
     */
    public void hide() {
        // The object and its data are kept, so show() can be called again to rebuild the card.
        remove();
    }

    /**
     * 释放资源（从容器中移除并置空容器引用）
     */
    public void release() {
        // After this the container is null, so show() logs an error and returns until
        // setContextAndContainer is called again.
        remove();
        // 置空容器引用，但不销毁对象
        containerViewGroup = null;
    }

    /**
     * 设置广告数据
     *
     * @param responseId        响应 ID
     * @param clickedResponseMap  广告点击跳转 Map（responseId -> boolean）
     * @param showedResponseMap 广告曝光 Map（responseId -> boolean）
     */
    public void setAdData(String responseId,
                          Map<String, Boolean> clickedResponseMap,
                          Map<String, Boolean> showedResponseMap) {
        // Stored before the maps are built, so the new-map case can add this response's entry.
        this.responseId = responseId;
        // A null map is replaced by a new one that starts with this response as not clicked, so
        // the click callback in bannerClickEvent still fires once. A non-null map is used as
        // given, so the click state written into it is shared with the caller.
        this.clickMap = clickedResponseMap == null ? new ConcurrentHashMap<String, Boolean>() : clickedResponseMap;
        // Only a new map gets the starting entry; a map from the caller is left untouched.
        if (clickedResponseMap == null && responseId != null) {
            this.clickMap.put(responseId, false);
        }

        // A null exposure map gets an empty new map with no starting entry.
        this.showMap = showedResponseMap == null ? new ConcurrentHashMap<String, Boolean>() : showedResponseMap;
    }

    /**
     * 设置 Context 和容器 ViewGroup
     *
     * @param context      Context
     * @param containerVg  容器 ViewGroup
     */
    public void setContextAndContainer(Context context, ViewGroup containerVg) {
        // Both must be set before show(): the context is needed for inflation and the container
        // for attaching the view.
        this.mContext = context;
        this.containerViewGroup = containerVg;
    }

    /**
     * 设置 adChainMetrics
     *
     * @param adEventHandler 广告链路指标
     */
    public void setMetricsAdChain(AdEventHandler adEventHandler) {
        // May be null; every use first reads it into a local and checks it.
        this.adChainMetrics = adEventHandler;
    }

    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    /**
     * 设置 EndCard 点击事件回调
     *
     * @param callback 点击事件回调
     */
    public void setOnEndCardClickCallback(OnEndCardClickCallback callback) {
        // Called from bannerClickEvent at most once per response ID, and only when the first-click
        // entry is false.
        this.clickCallback = callback;
    }

    /**
     * 显示 EndCard
     * 将多 Offer EndCard View 添加到容器中
     */
    public void show() {
        // Fails quietly: every error path only logs, and the caller gets no result.
        try {
            // Checked first because release() leaves the container null.
            if (containerViewGroup == null) {
                AdLogger.logError(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }

            // A null material would leave both panels with no data, so nothing is built.
            if (multiCreativeMaterial == null) {
                AdLogger.logError(TAG + "MultiOfferMaterial 为空");
                return;
            }

            // 创建 EndCard View
            View endCardView = createMultiEndCardView();

            // Null means inflation failed or threw; the container is left as it was.
            if (endCardView == null) {
                AdLogger.logError(TAG + "创建多 Offer EndCard View 失败");
                return;
            }

            // 显示容器
            containerViewGroup.setVisibility(View.VISIBLE);

            // 将 EndCard View 添加到容器中
            containerViewGroup.addView(endCardView);

            // 确保 EndCard View 可见
            endCardView.setVisibility(View.VISIBLE);
            // 确保 EndCard View 可见，并更新布局
            UiUtils.showView(endCardView);

            // Logs the end card view's visibility after it was set, which helps trace display
            // problems.
            AdLogger.logDebug(TAG + "多 Offer EndCard 已添加到容器（上下排列），容器可见性: " + endCardView.getVisibility());

        } catch (Throwable t) {
            ErrorLogger.log(TAG + "显示多 Offer EndCard 异常: ", t);
        }
    }

}

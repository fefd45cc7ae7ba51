/*
 * Builds the banner view and manages its lifetime. show first removes any earlier banner tagged
 * with viewTag, then inflates the layout and adds it to the top or bottom edge of the root. It
 * fills in the texts and icon, posts a slide-in animation, wires the clicks and registers the view
 * as a friendly obstruction. A one-slot array is shared by the posted animation, the close button
 * and the returned Dismissible; setting it to null marks the banner as gone for all three. Any
 * failure detaches the partly added view and returns the NOOP handle.
 */
package com.alsatro.sdk.cta;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.io.File;

/** 实际执行视图创建、动画与展示。*/
public final class CtaBannerPresenter {

    /**
     * Identity marker set as the container tag. removeExistingBanners compares tags by reference,
     * so only views tagged here match and each root holds at most one banner.
     */
    public static final Object viewTag = new Object();
    public static final String logPrefix = "CtaBannerPresenter->";

    /** 在根容器上展示 CTA 横幅。*/
    public static Dismissible show(Activity activity, ViewGroup root, CtaCreative show,
                                   CtaBannerConfig config, Runnable onCtaClick) {
        // Missing input returns NOOP before the root is changed in any way.
        if (activity == null || root == null || show == null || config == null) {
            return CtaBanner.getNoopHandle();
        }
        // Earlier banners are removed first, so repeated calls replace the banner instead of
        // stacking banners.
        removeExistingBanners(root);
        // The one-slot array lets the anonymous classes below share the container reference and
        // clear it; null means dismissed.
        final View[] holder = new View[1];
        try {
            // With clipping off, the container can still be drawn while it is translated outside
            // the root's bounds during the slide-in.
            root.setClipChildren(false);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with attachToRoot false, so the layout params built below decide where it
            // goes.
            View container = inflater.inflate(R.layout.bx_ads_cta_banner, root, false);
            container.setTag(viewTag);
            holder[0] = container;

            boolean top = config.top;
            int hMargin = convertDpToPx(activity, config.horizontalMargin);
            int vMargin = convertDpToPx(activity, config.verticalMargin);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = top ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The vertical margin applies only on the edge the banner sits against. With 12 dp at
            // density 2.0, a top banner gets 24 px above and 0 below.
            lp.setMargins(
                    hMargin,
                    top ? vMargin : 0,
                    hMargin,
                    top ? 0 : vMargin);
            root.addView(container, lp);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).setClipChildren(false);
            }

            LinearLayout contentRow = container.findViewById(R.id.bx_ads_cta_banner_inner);
            ImageView icon = container.findViewById(R.id.bx_ads_cta_banner_icon);
            TextView title = container.findViewById(R.id.bx_ads_cta_banner_title);
            TextView desc = container.findViewById(R.id.bx_ads_cta_banner_subtitle);
            TextView rating = container.findViewById(R.id.bx_ads_cta_banner_rating);
            TextView btn = container.findViewById(R.id.bx_ads_cta_banner_btn);
            ImageView close = container.findViewById(R.id.bx_ads_cta_banner_close);

            // A null title is shown as empty text; an empty subtitle or rating hides its view.
            title.setText(orEmpty(show.title));
            if (!TextUtils.isEmpty(show.subtitle)) {
                desc.setText(show.subtitle);
                UiUtils.showView(desc);
            } else {
                UiUtils.hideView(desc);
            }
            if (!TextUtils.isEmpty(show.rating)) {
                rating.setText(show.rating);
                UiUtils.showView(rating);
            } else {
                UiUtils.hideView(rating);
            }
            // The button falls back to "INSTALL" when ctaText is null or empty.
            btn.setText(!TextUtils.isEmpty(show.ctaText) ? show.ctaText : "INSTALL");
            loadBannerIcon(activity, icon, show);

            // The cast needs the inner row's parent to be a FrameLayout; any other type throws,
            // and the catch below then removes the banner.
            FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) contentRow.getLayoutParams();
            contentLp.gravity = Gravity.CENTER_HORIZONTAL;
            contentLp.setMargins(0, 0, 0, 0);
            contentRow.setLayoutParams(contentLp);

            int delayMs = config.delayMs;
            // Posted so it runs after layout, when the height is measured; a height of 0 or less
            // falls back to 72 dp. The view starts one height off its edge (negative moves up for
            // top, positive moves down for bottom) and animates to 0 over delayMs.
            container.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        View v = holder[0];
                        // The slot is null when the banner was dismissed before this posted code
                        // ran.
                        if (v == null) {
                            return;
                        }
                        int h = v.getHeight();
                        if (h <= 0) {
                            h = dpToPx(activity, 72);
                        }
                        v.setTranslationY(top ? -h : h);
                        v.animate().translationY(0f).setDuration(delayMs).start();
                    } catch (Throwable ex) {
                        ErrorLogger.log("CtaBannerPresenter->滑入动画异常: ", ex);
                    }
                }
            });

            // Both the content row and the button run onCtaClick; a null callback makes clicks do
            // nothing.
            ViewClickListener ctaListener = new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (onCtaClick != null) {
                        onCtaClick.run();
                    }
                }
            };
            contentRow.setOnClickListener(ctaListener);
            btn.setOnClickListener(ctaListener);
            close.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Clearing the slot makes isShowing return false afterwards and turns later
                    // dismiss calls into no-ops.
                    removeBanner(holder[0]);
                    holder[0] = null;
                }
            });

            OmidAdSession tracker = config.tracker;
            if (tracker != null) {
                tracker.addFriendlyObstruction(container, FriendlyObstructionPurpose.OTHER, "CtaBanner");
            }

            return new Dismissible() {
                @Override
                public boolean isShowing() {
                    View v = holder[0];
                    // Showing means the banner was not dismissed through this handle and is still
                    // attached. A later show call on the same root detaches it, which also makes
                    // this false.
                    return v != null && v.getParent() != null;
                }

                @Override
                public void dismiss() {
                    removeBanner(holder[0]);
                    holder[0] = null;
                }
            };
        } catch (Throwable t) {
            ErrorLogger.log(logPrefix + "展示异常: ", t);
            // The slot is still null if inflation failed; detach ignores null.
            detach(holder[0]);
            return CtaBanner.getNoopHandle();
        }
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** 优先加载图标地址，失败或为空时回退到视频文件/视频地址。*/
    public static void loadBannerIcon(Activity activity, ImageView icon, CtaCreative show) {
        // Loads the icon URL first. When the URL is empty, the load fails or an exception is
        // thrown, it falls back to the first frame of the local video file, then of the video URL.
        try {
            if (!TextUtils.isEmpty(show.iconUrl)) {
                ImageLoader.loadImage(activity, show.iconUrl, icon, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        return false;
                    }

                    @Override
                    public boolean onFailed(String message) {
                        loadFallbackIcon(activity, icon, show.videoFile, show.videoUrl);
                        return false;
                    }
                });
            } else {
                loadIcon(activity, icon, show.videoFile, show.videoUrl);
            }
        } catch (Throwable ignored) {
            loadIcon(activity, icon, show.videoFile, show.videoUrl);
        }
    }

    public static void loadFallbackIcon(Activity activity, ImageView icon, File file, String url) {
        loadIcon(activity, icon, file, url);
    }

    public static void loadIcon(Activity activity, ImageView icon, File file, String url) {
        try {
            // An existing local file wins over the URL. When neither is usable the icon is left
            // untouched, and exceptions are swallowed.
            if (file != null && file.exists()) {
                ImageLoader.loadVideoFirstFrame(activity, file, icon, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        return false;
                    }

                    @Override
                    public boolean onFailed(String message) {
                        return false;
                    }
                });
            } else if (!TextUtils.isEmpty(url)) {
                ImageLoader.loadVideoFirstFrame(activity, url, icon, new ImageLoader.LoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        return false;
                    }

                    @Override
                    public boolean onFailed(String message) {
                        return false;
                    }
                });
            }
        } catch (Throwable ignored) {
        }
    }

    public static void removeBanner(View container) {
        detach(container);
    }

    public static void detach(View container) {
        try {
            // Only a view whose parent is a ViewGroup is removed; a null or detached view is a
            // no-op.
            if (container != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void removeExistingBanners(ViewGroup root) {
        try {
            // Iterates backwards so that removing a child does not shift the indices of children
            // not yet visited.
            for (int i = root.getChildCount() - 1; i >= 0; i--) {
                View child = root.getChildAt(i);
                if (child.getTag() == viewTag) {
                    root.removeView(child);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static int convertDpToPx(Activity activity, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Activity activity, int dp) {
        return convertDpToPx(activity, dp);
    }
}

/*
 * Builds a horizontal native ad banner from the values an adapter sets on the Builder: a media
 * area, a column with title and description, an optional ad options view and a call-to-action
 * view. render either downloads a picture through the shared Volley queue first (render type 0
 * with a url) or lays the row out at once, then tells the listener. A later setTimeOut makes a
 * late download drop its result. When the builder carries the network's own ad layout, the row is
 * built inside that layout and the layout becomes this view's only child. Each part gets an id
 * generated per instance, and the getters hand these ids to a network so it can bind its views.
 */
package com.jh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.utils.DisplayUtils;

/**
 * A native ad drawn as a banner row: picture, title and text, call-to-action. Adapters give the
 * texts and either a picture url (render type 0, the picture is downloaded), their own media and
 * text views (1), or nothing but the layout, the network binding its views by the ids below (2).
 */
public class NativeBannerView extends LinearLayout {
    private final Builder builder;
    /**
     * Each id comes from View.generateViewId for this instance, so two banners do not share ids.
     */
    private final int mediaViewResId = View.generateViewId();
    private final int titleResId = View.generateViewId();
    private final int descResId = View.generateViewId();
    private final int iconViewResId = View.generateViewId();
    private final int adchoiceViewResId = View.generateViewId();
    private final int actionResId = View.generateViewId();
    /**
     * Written by setTimeOut and read only in render's image callbacks. It is volatile so a write
     * from another thread is seen there.
     */
    private volatile boolean timeOut = false;
    /**
     * The view that holds the media in the last layout, which collasp hides. It is null until a
     * layout places media, and a layout that places no media does not change it.
     */
    private View mediaArea;

    public interface NativeBannerRenderListener {
        void onRenderSuccess(NativeBannerView view);

        void onRenderFail(String reason);
    }

    /**
     * Only Builder.build creates the view. The builder is kept by reference, so layoutViews reads
     * the builder's fields as they are when it runs, not as they were at build time.
     */
    private NativeBannerView(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Holds every input as a plain field. Nothing is checked until layoutViews reads the fields,
     * and render writes a downloaded ImageView back into mediaView.
     */
    public static class Builder {
        /**
         * layoutViews treats only 2 specially, and render treats only 0 specially.
         */
        private int renderType;
        private ViewGroup nativeAdLayout;
        private String title;
        private String desc;
        private String ctaText;
        private String mediaUrl;
        private View mediaView;
        private View titleView;
        private View descView;
        private View actionView;
        private View adOptionsView;
        private int bannerType;
        private int mediaLayoutType;
        private int fixType;
        /**
         * Width divided by height of the media. It is used only when mediaLayoutType is 3, mediaW
         * is not positive and mediaH is positive.
         */
        private double ratio;
        private int mediaW;
        private int mediaH;

        public Builder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder setNativeAdLayout(ViewGroup nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setCtaText(String ctaText) {
            this.ctaText = ctaText;
            return this;
        }

        public Builder setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public Builder setTitleView(View titleView) {
            this.titleView = titleView;
            return this;
        }

        public Builder setDescView(View descView) {
            this.descView = descView;
            return this;
        }

        public Builder setActionView(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public Builder setAdOptionsView(View adOptionsView) {
            this.adOptionsView = adOptionsView;
            return this;
        }

        public Builder setBannerType(int bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        /**
         * 1: the media at its given size (mediaW x mediaH), 3: the media keeping its ratio.
         */
        public Builder setMediaLayoutType(int mediaLayoutType) {
            this.mediaLayoutType = mediaLayoutType;
            return this;
        }

        public Builder setFixType(int fixType) {
            this.fixType = fixType;
            return this;
        }

        public Builder setRatio(double ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setMediaW(int mediaW) {
            this.mediaW = mediaW;
            return this;
        }

        public Builder setMediaH(int mediaH) {
            this.mediaH = mediaH;
            return this;
        }

        /**
         * After a successful type 0 render this returns the downloaded ImageView, because render
         * stores it in the builder.
         */
        public View getMediaView() {
            return mediaView;
        }

        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }

    /**
     * Only render type 0 with a non-empty url waits for a download. Every other case, including
     * type 0 without a url, lays out and reports success before render returns.
     */
    public void render(final NativeBannerRenderListener listener) {
        if (builder.renderType == 0 && !TextUtils.isEmpty(builder.mediaUrl)) {
            // Max width and height of 0 and 0 tell Volley not to scale the decoded picture down.
            // RGB_565 uses two bytes per pixel and has no alpha channel.
            ImageRequest request = new ImageRequest(builder.mediaUrl, response -> {
                // After setTimeOut the picture is discarded and the listener hears nothing more
                // from this request.
                if (timeOut) {
                    return;
                }
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(response);
                // Stored in the builder so that layoutViews places it the same way as a media view
                // given by a network.
                builder.mediaView = imageView;
                layoutViews();
                listener.onRenderSuccess(this);
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> {
                if (!timeOut) {
                    listener.onRenderFail("media load fail " + error);
                }
            });
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
            // Success is reported only from the response callback, never from this path.
            return;
        }
        layoutViews();
        listener.onRenderSuccess(this);
    }

    private void layoutViews() {
        // Each call rebuilds the children from scratch, so a second render does not leave the
        // first row's views behind.
        removeAllViews();
        Context context = getContext();
        // Without a network layout, the row is this view itself. With one, a new row is built here
        // and nested at the end.
        LinearLayout row = this;
        if (builder.nativeAdLayout != null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
        }
        // mediaH is taken as pixels when positive. Otherwise the height is 50 dp converted to
        // pixels.
        int height = builder.mediaH > 0 ? builder.mediaH : DisplayUtils.dp2px(context, 50.0f);
        // A positive mediaW wins. Otherwise, type 3 with ratio 1.5 and mediaH 100 gives a width of
        // 150, and the cast drops any fraction. Every other case makes the media square at the
        // chosen height.
        int width = builder.mediaW > 0 ? builder.mediaW
                : (builder.mediaLayoutType == 3 && builder.ratio > 0 && builder.mediaH > 0 ? (int) (builder.mediaH * builder.ratio) : height);
        // Type 2 gets an empty FrameLayout that the network fills through getMediaViewResId. A
        // mediaView given in the builder is not placed in this case.
        if (builder.renderType == 2) {
            ViewGroup media = new android.widget.FrameLayout(context);
            media.setId(mediaViewResId);
            mediaArea = media;
            row.addView(media, new LayoutParams(width, height));
        } else if (builder.mediaView != null) {
            // A view that still has a parent makes addView throw IllegalStateException, for
            // example a view kept from an earlier render.
            detach(builder.mediaView);
            builder.mediaView.setId(mediaViewResId);
            mediaArea = builder.mediaView;
            row.addView(builder.mediaView, new LayoutParams(width, height));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.addView(textView(builder.titleView, builder.title, titleResId));
        texts.addView(textView(builder.descView, builder.desc, descResId));
        // Width 0 with weight 1 lets the text column take whatever width the media, options and
        // action views leave.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (builder.adOptionsView != null) {
            detach(builder.adOptionsView);
            builder.adOptionsView.setId(adchoiceViewResId);
            row.addView(builder.adOptionsView);
        } else if (builder.renderType == 2) {
            ViewGroup options = new android.widget.FrameLayout(context);
            options.setId(adchoiceViewResId);
            row.addView(options);
        }
        // The action view is always added; textView builds a TextView when the builder gives none.
        row.addView(textView(builder.actionView, builder.ctaText, actionResId));
        if (builder.renderType == 2) {
            ImageView icon = new ImageView(context);
            icon.setId(iconViewResId);
            // Index 0 with a size of 0 by 0 puts the icon ahead of the media. It exists only for
            // id binding and takes no space.
            row.addView(icon, 0, new LayoutParams(0, 0));
        }
        if (builder.nativeAdLayout != null) {
            // The network's own ad layout holds the row, and this banner holds that layout.
            detach(builder.nativeAdLayout);
            // Clears anything the network layout held before, so it holds only the new row.
            builder.nativeAdLayout.removeAllViews();
            builder.nativeAdLayout.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(builder.nativeAdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns the given view with its id set, or a new black TextView showing text (empty for
     * null). A given view is detached so it can be added again. Its text is replaced only when it
     * is a TextView and text is non-null, so a null text keeps what the network wrote.
     */
    private View textView(View given, String text, int id) {
        View view = given;
        if (view == null) {
            TextView textView = new TextView(getContext());
            textView.setText(text == null ? "" : text);
            textView.setTextColor(Color.BLACK);
            view = textView;
        } else {
            detach(view);
            if (view instanceof TextView && text != null) {
                ((TextView) view).setText(text);
            }
        }
        view.setId(id);
        return view;
    }

    private static void detach(View view) {
        // Every reused view passes through here before addView, because a view can have only one
        // parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The collapsed banner: the media part goes, the texts stay.
     */
    public void collasp() {
        // Before the first layout that places media this does nothing.
        if (mediaArea != null) {
            mediaArea.setVisibility(GONE);
        }
    }

    /**
     * The request timed out; a picture that arrives later is dropped.
     */
    public void setTimeOut() {
        timeOut = true;
    }

    public int getMediaViewResId() {
        return mediaViewResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescResId() {
        return descResId;
    }

    public int getIconViewResId() {
        return iconViewResId;
    }

    public int getAdchoiceViewResId() {
        return adchoiceViewResId;
    }

    public int getActionResId() {
        return actionResId;
    }
}

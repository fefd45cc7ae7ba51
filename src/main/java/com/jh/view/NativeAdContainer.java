/*
 * Lays out an adapter's native views for one show. The builder collects the layout, the image,
 * title, text and action views, and the close-button options; build wraps them in a container.
 * render stacks the views in a white column inside the layout, adds a close button now or after a
 * delay, places the layout in the root view at the game's position and tells the listener. destory
 * cancels a pending close button and takes the layout out of its root. Each render calls destory
 * first.
 */
package com.jh.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The in-game native ad: the views an adapter built (picture, title, text, action) laid out in
 * the adapter's layout and placed where the game asked for it, with a close button.
 */
public class NativeAdContainer {
    /**
     * Delay before the close button appears when delayAddCloseButton is set.
     */
    private static final int CLOSE_DELAY_MS = 1500;
    public final NativeAdContainerBuilder builder;
    /**
     * The root the layout was last added to, or null when it is not shown.
     */
    private ViewGroup shownIn;
    /**
     * The delayed task that adds the close button, kept so destory can cancel it.
     */
    private Runnable pendingClose;

    private NativeAdContainer(NativeAdContainerBuilder builder) {
        this.builder = builder;
    }

    /**
     * Where the game shows the ad, in pixels of the screen.
     */
    public static class AdShowParams {
        public final int x;
        public final int y;
        public final int width;
        /**
         * x and y become the layout's left and top margins in the root, and width and height its
         * size.
         */
        public final int height;

        public AdShowParams(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public interface NativeRenderListener {
        void onRenderSuccess(NativeAdContainerBuilder builder);

        void onRenderFailure();

        /**
         * render calls this when the close button is tapped, after the ad has been taken down.
         */
        void close();
    }

    public static class NativeAdContainerBuilder {
        private ViewGroup nativeAdLayout;
        private View titleView;
        private View descView;
        private View imageView;
        private View actionView;
        private boolean delayAddCloseButton;
        private int closeButtonLocation;

        public NativeAdContainerBuilder setNativeAdLayout(ViewGroup layout) {
            this.nativeAdLayout = layout;
            return this;
        }

        public NativeAdContainerBuilder setTitleView(View view) {
            this.titleView = view;
            return this;
        }

        public NativeAdContainerBuilder setDescView(View view) {
            this.descView = view;
            return this;
        }

        public NativeAdContainerBuilder setImageView(View view) {
            this.imageView = view;
            return this;
        }

        public NativeAdContainerBuilder setActionView(View view) {
            this.actionView = view;
            return this;
        }

        public NativeAdContainerBuilder setDelayAddCloseButton(boolean delay) {
            this.delayAddCloseButton = delay;
            return this;
        }

        /**
         * Where the close button sits, as a Gravity value (0: top right).
         */
        public NativeAdContainerBuilder setCloseButtonLocation(int location) {
            this.closeButtonLocation = location;
            return this;
        }

        public ViewGroup getNativeAdLayout() {
            return nativeAdLayout;
        }

        /**
         * The view a tap on which is the ad's click: the action button, else the whole ad.
         */
        public View getClickView() {
            return actionView != null ? actionView : nativeAdLayout;
        }

        public NativeAdContainer build() {
            return new NativeAdContainer(this);
        }
    }

    public void render(Activity activity, AdShowParams params, final NativeRenderListener listener, ViewGroup rootView) {
        ViewGroup layout = builder.nativeAdLayout;
        // The image view is required. Title, text and action may be null and are then left out.
        if (activity == null || layout == null || rootView == null || builder.imageView == null) {
            if (listener != null) {
                listener.onRenderFailure();
            }
            return;
        }
        // Takes down any earlier show and cancels its pending close button before the layout is
        // reused.
        destory();
        layout.removeAllViews();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        for (View view : new View[]{builder.imageView, builder.titleView, builder.descView, builder.actionView}) {
            if (view != null) {
                // A View can have only one parent, so each view is detached from its old one
                // before it is added.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Heights are split by weight: the image gets 3 and every other present view gets
                // 1. For example, image, title and action give the image 3/5 of the height.
                column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, view == builder.imageView ? 3 : 1));
            }
        }
        layout.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destory();
                if (listener != null) {
                    listener.close();
                }
            }
        });
        // When delayed, the button is added 1500 ms later unless destory cancels the task first.
        if (builder.delayAddCloseButton) {
            pendingClose = new Runnable() {
                @Override
                public void run() {
                    pendingClose = null;
                    builder.nativeAdLayout.addView(close);
                }
            };
            layout.postDelayed(pendingClose, CLOSE_DELAY_MS);
        } else {
            layout.addView(close);
        }

        // Without params, the ad spans the root's width and wraps its height at the top left. With
        // params, it gets their exact size and offset.
        RelativeLayout.LayoutParams lp = params == null
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(params.width, params.height);
        if (params != null) {
            lp.leftMargin = params.x;
            lp.topMargin = params.y;
        }
        rootView.addView(layout, lp);
        // Recorded after adding, so destory knows which root to remove the layout from.
        shownIn = rootView;
        if (listener != null) {
            listener.onRenderSuccess(builder);
        }
    }

    public void destory() {
        ViewGroup layout = builder.nativeAdLayout;
        // Cancelling here stops the task from adding a button to a layout that is no longer shown.
        if (layout != null && pendingClose != null) {
            layout.removeCallbacks(pendingClose);
        }
        pendingClose = null;
        // With nothing shown, shownIn is null and only the pending task is cleared.
        if (shownIn != null && layout != null) {
            shownIn.removeView(layout);
        }
        shownIn = null;
    }
}

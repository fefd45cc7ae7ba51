/*
 * Puts one full-window overlay over an Activity's content and takes it away again; each add
 * removes the previous overlay first, so at most one is tracked in fullScreenView at a time.
 */
package com.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A transparent view laid over the game while a full-screen ad is up. The ad's own screen covers
 * it; if the game is touched again the ad has gone without telling, and the listener closes it.
 */
public class FullScreenViewUtil {
    private final Context context;
    private View fullScreenView;

    public interface FullScreenCloseListener {
        void onTouchCloseAd();
    }

    public FullScreenViewUtil(Context context) {
        this.context = context;
    }

    public void addFullScreenView(final FullScreenCloseListener listener) {
        // Only an Activity has a content view to lay the overlay on, so any other context makes
        // the call do nothing and the listener never fires.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops an overlay left from an earlier ad, so repeated adds never stack views.
                removeFullScreenView();
                View view = new View(activity);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Fires on every new press (ACTION_DOWN), not on moves or lifts; returning
                        // true below still swallows every touch, so the game under the overlay
                        // gets none.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                            listener.onTouchCloseAd();
                        }
                        return true;
                    }
                });
                activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                fullScreenView = view;
            }
        });
    }

    public void removeFullScreenView() {
        final View view = fullScreenView;
        fullScreenView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

/*
 * Measures how much of one view is visible on screen and reports two things to a listener: a
 * boolean viewable flag and an exposure percentage with the visible rectangle in dp. attach
 * registers a pre-draw listener, and each frame's pre-draw asks scheduleCheck to post
 * computeRunnable on the main handler. The scheduled flag and a 100 ms throttle collapse bursts of
 * frames into one check. computeVisibility turns the window-visible rectangle into view-relative
 * coordinates, derives the percentage, and passes it through setViewable, which fires only on
 * transitions, and reportExposure, which fires only on changes of at least one point. The view is
 * held weakly, so the tracker does not keep it alive; detach unregisters the listener and drops
 * any pending run.
 */
package com.alsatro.sdk.mraid;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.log.ErrorLogger;

import java.lang.ref.WeakReference;

/**
 * Separates visibility, exposure, and viewability.
 *
 * <p>This layer provides low-level view state observation. Viewable is reported as a boolean, while exposure carries
 * fractional visibility and visible rectangle data.
 */
public final class ViewabilityTracker {

    private static final String TAG = "MraidViewability";
    private static final long THROTTLE_MS = 100L;
    private static final double MIN_CHANGE_DELTA = 1.0;

    public interface ViewabilityListener {
        /**
         * Reports exposure changes for auxiliary consumers.
         *
         * <p>This is not the boolean viewable state, which is reported through
         * {@link #onViewableChanged(boolean)}.
         */
        void onExposureChanged(ExposureInfo exposure);

        /** Boolean viewability state. */
        void onViewableChanged(boolean viewable);
    }

    private final WeakReference<View> viewRef;
    private final ViewabilityListener listener;
    private final float density;

    private boolean attached = false;
    private boolean viewable = false;
    private double lastExposure = -1.0;
    private long lastComputeTime = 0L;
    private boolean scheduled = false;

    /**
     * Pre-draw runs before every frame, but scheduleCheck posts at most one pending check at a
     * time.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            try {
                scheduleCheck();
            } catch (Throwable t) {
                ErrorLogger.log("MraidViewability onPreDraw schedule failed: ", t);
            }
            // The listener must not block layout or draw work.
            return true;
        }
    };

    private final Runnable computeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // scheduled is cleared first, so the next pre-draw can post again even if the
                // computation throws.
                scheduled = false;
                // A run that fires after detach stops here without computing.
                if (!attached) {
                    return;
                }
                lastComputeTime = SystemClock.elapsedRealtime();
                computeVisibility();
            } catch (Throwable t) {
                ErrorLogger.log("MraidViewability compute failed: ", t);
            }
        }
    };

    public ViewabilityTracker(View view, ViewabilityListener listener) {
        if (view == null || listener == null) {
            throw new IllegalArgumentException("view and listener required");
        }
        this.viewRef = new WeakReference<>(view);
        this.listener = listener;
        // Density is read once at construction; later density changes are not picked up.
        this.density = view.getResources().getDisplayMetrics().density;
    }

    /**
     * Starts observing. This method is idempotent and schedules a visibility check.
     */
    public void attach() {
        if (attached) {
            return;
        }
        View v = viewRef.get();
        if (v == null) {
            return;
        }
        // attached must be true before scheduleCheck, because scheduleCheck returns early while it
        // is false.
        attached = true;
        ViewTreeObserver vto = v.getViewTreeObserver();
        // If the observer is not alive, no listener is registered and only the initial check below
        // runs.
        if (vto != null && vto.isAlive()) {
            vto.addOnPreDrawListener(preDrawListener);
        }
        scheduleCheck();
    }

    /**
     * Stops observing and removes pending callbacks and listeners. This method is idempotent.
     */
    public void detach() {
        // Both flags are cleared first, so a pending run that still fires returns at its attached
        // check.
        attached = false;
        scheduled = false;
        View v = viewRef.get();
        if (v != null) {
            ViewTreeObserver vto = v.getViewTreeObserver();
            if (vto != null && vto.isAlive()) {
                vto.removeOnPreDrawListener(preDrawListener);
            }
        }
        if (PlatformSdk.MainHandlerHolder.getHandler() != null) {
            PlatformSdk.MainHandlerHolder.getHandler().removeCallbacks(computeRunnable);
        }
    }

    /** Clears the last reported exposure and recomputes visibility immediately. */
    public void reset() {
        // -1 makes the next exposure pass the delta filter whatever its value; reset also computes
        // when detached.
        lastExposure = -1.0;
        computeVisibility();
        // The timestamp is set after computing, so the throttle counts from this check.
        lastComputeTime = SystemClock.elapsedRealtime();
    }

    private void scheduleCheck() {
        if (!attached || scheduled) {
            return;
        }
        scheduled = true;
        // Example: last check 30 ms ago gives delay 70 ms; 250 ms ago gives delay 0.
        long elapsed = SystemClock.elapsedRealtime() - lastComputeTime;
        long delay = Math.max(0L, THROTTLE_MS - elapsed);
        if (PlatformSdk.MainHandlerHolder.getHandler() != null) {
            // Keep the UI thread responsive: continuous reflows must not recompute immediately.
            PlatformSdk.MainHandlerHolder.getHandler().postDelayed(computeRunnable, delay);
        } else {
            // Without a main handler, the check runs at once on the calling thread with no
            // throttle delay.
            computeRunnable.run();
        }
    }

    private void computeVisibility() {
        View v = viewRef.get();
        if (v == null) {
            setViewable(false);
            reportExposure(ExposureInfo.empty(), 0d);
            return;
        }
        int w = v.getWidth();
        int h = v.getHeight();
        // A zero size, a hidden view or ancestor, or no window token counts as not viewable with
        // zero exposure.
        if (w <= 0 || h <= 0 || !v.isShown() || v.getWindowToken() == null) {
            setViewable(false);
            reportExposure(ExposureInfo.empty(), 0d);
            return;
        }
        Rect visibleRect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible.
        boolean hasVisibleRect = v.getGlobalVisibleRect(visibleRect);
        if (!hasVisibleRect) {
            setViewable(false);
            reportExposure(ExposureInfo.empty(), 0d);
            return;
        }

        // getGlobalVisibleRect only returns the part visible in the current window. Converting to view coordinates
        // avoids conflating the view origin with part of the view being clipped.
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // Example: visible left 100 in window and view x 120 gives -20, clamped to 0.
        int left = clamp(visibleRect.left - location[0], 0, w);
        int top = clamp(visibleRect.top - location[1], 0, h);
        int right = clamp(visibleRect.right - location[0], 0, w);
        int bottom = clamp(visibleRect.bottom - location[1], 0, h);

        int visibleWidth = Math.max(0, right - left);
        int visibleHeight = Math.max(0, bottom - top);
        // Long casts keep the area products from overflowing int for large views. Example: 200x100
        // view with 200x50 visible gives 50.0.
        double exposed = ((long) visibleWidth * (long) visibleHeight) * 100.0
                / ((long) w * (long) h);
        if (exposed < 0) {
            exposed = 0;
        }
        if (exposed > 100) {
            exposed = 100;
        }

        // Viewable means any exposed area greater than 0.
        boolean isViewable = exposed > 0;

        // The rectangle is in dp and relative to the view's own top-left corner.
        MraidRect visibleRectDp = new MraidRect(
                toDp(left),
                toDp(top),
                toDp(visibleWidth),
                toDp(visibleHeight));

        ExposureInfo info = new ExposureInfo(exposed, visibleRectDp, null);
        setViewable(isViewable);
        reportExposure(info, exposed);
    }

    private void setViewable(boolean newViewable) {
        // Only transitions are reported; since viewable starts false, a first result of false
        // fires no callback.
        if (newViewable == viewable) {
            return;
        }
        viewable = newViewable;
        try {
            listener.onViewableChanged(newViewable);
        } catch (Throwable t) {
            ErrorLogger.log("MraidViewability onViewableChanged listener error: ", t);
        }
    }

    private void reportExposure(ExposureInfo info, double exposed) {
        // Example: last 50.0, new 50.6 is suppressed; new 51.0 is reported and becomes the new
        // baseline.
        if (lastExposure >= 0 && Math.abs(exposed - lastExposure) < MIN_CHANGE_DELTA) {
            return;
        }
        lastExposure = exposed;
        try {
            listener.onExposureChanged(info);
        } catch (Throwable t) {
            ErrorLogger.log("MraidViewability onExposureChanged listener error: ", t);
        }
    }

    /**
     * With density 2.0, 101 px becomes 51 dp because 50.5 rounds up. A non-positive density
     * returns pixels unchanged.
     */
    private int toDp(int px) {
        if (density <= 0) {
            return px;
        }
        return Math.round((float) px / density);
    }

    private static int clamp(int v, int lo, int hi) {
        if (v < lo) {
            return lo;
        }
        if (v > hi) {
            return hi;
        }
        return v;
    }
}

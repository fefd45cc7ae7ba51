/*
 * Draws a row of 11 dot images that light up one by one as a looping progress indicator. The
 * constructors add the dots in the off state and create a Handler whose tick message advances
 * currentIndex and calls updateDots. updateDots lights the dot at that index and schedules the
 * next tick 100 ms later. A single scheduleTick call therefore keeps the animation running until
 * stop removes the pending tick and blocks further updates.
 */
package com.tallara.dbtlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DBTLoginProgressView extends LinearLayout {

    private final int dotCount = 11;
    private final int intervalMs = 100;

    private Context context;
    /**
     * Starts at -1 so that the first tick moves to 0 and takes the reset branch in updateDots.
     */
    private int currentIndex = -1;

    private final int tickMessage = 2748;
    private final String tag = "DBTLogin";

    private Handler handler;
    /**
     * Never cleared, so a stopped view cannot restart: later ticks still advance currentIndex, but
     * updateDots returns without scheduling another.
     */
    private boolean stopped = false;

    public DBTLoginProgressView(Context context) {
        super(context);
        this.context = context;
        setupDots(context);

        // The no-argument Handler binds to the looper of the thread that builds the view, so ticks
        // and image changes run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == tickMessage) {
                    // Example: after index 10, the next tick gives (10 + 1) % 11 = 0 and a new
                    // round begins.
                    currentIndex = (currentIndex + 1) % dotCount;
                    updateDots();
                }
            }
        };
    }

    public DBTLoginProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupDots(context);
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == tickMessage) {
                    currentIndex = (currentIndex + 1) % dotCount;
                    updateDots();
                }
            }
        };
    }

    private void setupDots(Context context) {
        setOrientation(HORIZONTAL);

        int dotWidth = dpToPx(context, 13);
        int dotHeight = dpToPx(context, 14);
        int dotSpacing = dpToPx(context, 2); // Spacing between dots

        for (int i = 0; i < dotCount; i++) {
            // Both drawables are looked up by name in the app's package, so the app must supply
            // dbtlogin_progress_off and dbtlogin_progress_on.
            int drawableId = context.getResources().getIdentifier("dbtlogin_progress_off", "drawable", context.getPackageName());
            ImageView dot = new ImageView(context);
            dot.setImageResource(drawableId);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dotWidth,
                    dotHeight
            );
            params.setMarginEnd(dotSpacing);

            addView(dot, params);
        }
    }

    /**
     * Each call starts its own self-rescheduling chain, so calling it twice gives two ticks every
     * 100 ms.
     */
    public void scheduleTick() {
        handler.sendEmptyMessageDelayed(tickMessage, intervalMs);
    }

    public void stop() {
        stopped = true;
        handler.removeMessages(tickMessage);
    }

    private void updateDots() {
        if (stopped) {
            return;
        }
        int offDrawableId = context.getResources().getIdentifier("dbtlogin_progress_off", "drawable", context.getPackageName());
        int onDrawableId = context.getResources().getIdentifier("dbtlogin_progress_on", "drawable", context.getPackageName());

        // On wrap-around, light the first dot and reset the rest
        if (currentIndex == 0) {
            ImageView activeDot = (ImageView) getChildAt(0);
            if (activeDot != null) {
                activeDot.setImageResource(onDrawableId);
            }

            for (int i = 1; i < dotCount; i++) {
                ImageView inactiveDot = (ImageView) getChildAt(i);
                if (inactiveDot != null) {
                    inactiveDot.setImageResource(offDrawableId);
                }
            }
        } else {
            // Other indices only turn their own dot on and never turn one off, so lit dots build
            // up. After ticks 0 to 4, dots 0 to 4 are lit, and a full round takes 11 ticks, about
            // 1.1 s.
            ImageView dot = (ImageView) getChildAt(currentIndex);
            if (dot != null) {
                dot.setImageResource(onDrawableId);
            }
        }

        scheduleTick();
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 13 dp at density 2.75 is 35.75,
        // plus 0.5 gives 36.25, which truncates to 36.
        return (int) (dp * density + 0.5f);
    }
}

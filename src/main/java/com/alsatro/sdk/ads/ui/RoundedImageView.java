/*
 * ImageView that clips its drawing to a rounded rectangle; method a sets each corner's radius on
 * its own.
 */
package com.alsatro.sdk.ads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose chosen corners are rounded (the blurred backgrounds of the multi-offer end card).
 */
public class RoundedImageView extends ImageView {
    public static final float RADIUS_DP = 12f;

    public final Path clip = new Path();
    public final float[] radii = new float[8];

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rounds the given corners: top-left, top-right, bottom-left, bottom-right.
     */
    public void a(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        float r = RADIUS_DP * getResources().getDisplayMetrics().density;
        // Path radii go clockwise from top-left, so the last two entries are bottom-right then
        // bottom-left, the reverse of the parameter order.
        float[] corners = {topLeft ? r : 0, topRight ? r : 0, bottomRight ? r : 0, bottomLeft ? r : 0};
        for (int i = 0; i < 4; i++) {
            // Each corner takes two entries, an x and a y radius, giving 8 floats. For example,
            // a(true, false, false, false) at density 2 sets radii[0] and radii[1] to 24 and
            // leaves the rest 0.
            radii[2 * i] = corners[i];
            radii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The clip is rebuilt on every draw from the current size, so it follows layout changes;
        // until a is called all radii are 0 and the corners stay square.
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}

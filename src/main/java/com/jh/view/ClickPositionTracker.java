package com.jh.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The banner root: remembers where the last touch on a banner was (x,y), for click reports.
 */
public class ClickPositionTracker extends RelativeLayout {
    public static volatile String lastClickPosition = "";

    public ClickPositionTracker(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastClickPosition = (int) ev.getX() + "," + (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Watches global layout changes on the activity's decor view and reports the keyboard as shown or
 * hidden to one listener. Call start to register the layout listener and release to remove it; the
 * listener fires only when the computed keyboard height changes.
 */
package com.common.game;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示与隐藏：比较窗口可见区域与根视图的高度
 */
public class KeyboardHelper {

    public interface KeyboardStatusListener {
        void onKeyboardHidden(int keyboardHeight);

        void onKeyboardShown(int keyboardHeight);
    }

    private final Activity activity;
    private KeyboardStatusListener listener;
    /**
     * -1 matches no computed height, so the first layout after start always reports once, as
     * hidden with 0 when no keyboard is up.
     */
    private int lastHeight = -1;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnKeyboardStatusChangeListener(KeyboardStatusListener listener) {
        this.listener = listener;
    }

    public void start() {
        View root = activity.getWindow().getDecorView();
        layoutListener = () -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // Example: root height 2000 and visible bottom 1200 give 800, which is above 500, so
            // onKeyboardShown(800); a bottom of 1900 gives 100, which counts as 0, so
            // onKeyboardHidden(0).
            int height = Math.max(0, root.getHeight() - visible.bottom);
            // 超过根视图高度四分之一的遮挡视为键盘
            int keyboard = height > root.getHeight() / 4 ? height : 0;
            if (keyboard != lastHeight) {
                lastHeight = keyboard;
                // The height is tracked even without a listener, so a listener set later hears
                // only the next change.
                if (listener != null) {
                    if (keyboard > 0) {
                        listener.onKeyboardShown(keyboard);
                    } else {
                        listener.onKeyboardHidden(keyboard);
                    }
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void release() {
        if (layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }
}

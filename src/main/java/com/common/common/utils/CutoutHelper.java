/*
 * Shared singleton that reads the top display cutout once the activity window has been laid out
 * and reports it through a callback.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏：窗口布局后读取顶部安全区高度
 */
public class CutoutHelper {

    private static CutoutHelper instance;

    /**
     * Set on each measurement, so it stays false until the first requestCutoutHeight callback has
     * run.
     */
    public boolean hasCutout;

    public static synchronized CutoutHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CutoutHelper();
        }
        return instance;
    }

    public void requestCutoutHeight(Activity activity, CutoutCallback callback) {
        View decor = activity.getWindow().getDecorView();
        // Posting to the decor view delays the read until the view is attached and laid out, when
        // root window insets exist; the callback therefore runs on the UI thread.
        decor.post(() -> {
            int height = 0;
            // Cutout insets exist only from Android P, so older devices always report zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
                if (cutout != null) {
                    height = cutout.getSafeInsetTop();
                }
            }
            hasCutout = height > 0;
            if (callback != null) {
                callback.onComplete(height);
            }
        });
    }
}

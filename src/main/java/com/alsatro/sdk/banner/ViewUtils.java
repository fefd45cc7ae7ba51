/*
 * Decides whether a view really shows on screen: it must be attached and shown, have a positive
 * width and height, and have a global visible rectangle of positive size. A view scrolled fully
 * off screen therefore returns false.
 */
package com.alsatro.sdk.banner;

import android.graphics.Rect;
import android.view.View;

/**
 * 工具类
 */
public final class ViewUtils {

    public static boolean isViewVisible(View v) {
        // 1. 基本属性：未附加到窗口或未显示 -> 直接不可见
        if (v == null || !v.isAttachedToWindow() || !v.isShown()) {
            return false;
        }

        // 2. 宽高必须大于 0，避免 width=0 视为可见
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return false;
        }

        // 3. 使用 getGlobalVisibleRect 精确判断可见区域是否存在
        Rect rect = new Rect();
        boolean visible = v.getGlobalVisibleRect(rect);

        // 4. 必须可见，且可视矩形宽高有效
        return visible && rect.width() > 0 && rect.height() > 0;
    }
}

/*
 * Converts dp to pixels by delegating to DisplayUtils.dp2px, which truncates the result.
 */
package com.common.common.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}

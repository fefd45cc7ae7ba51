/*
 * Orientation check that treats a null Activity, and any orientation that is not landscape, as
 * portrait.
 */
package com.common.common;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isPortrait(Activity activity) {
        return activity == null
                || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}

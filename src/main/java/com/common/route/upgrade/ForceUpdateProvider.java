/*
 * Contract with a showing query and a check started from an Activity.
 */
package com.common.route.upgrade;

import android.app.Activity;

public interface ForceUpdateProvider {
    boolean isShowing();

    void startCheck(Activity activity);
}

/*
 * Contract that returns an int limit level and shows an alert that reports its dismissal.
 */
package com.common.route.eligibleage;

import android.app.Activity;

public interface EligibleAgeProvider {
    int getUnderAgeLimitLevelStatic();

    void showEligibleAgeAlert(Activity activity, OnEligibleDismissListener listener);
}

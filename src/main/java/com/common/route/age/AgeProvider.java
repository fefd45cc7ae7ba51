package com.common.route.age;

import android.app.Activity;

/**
 * The age gate, as registered with the service locator.
 */
public interface AgeProvider {
    void setAgeOptionListener(AgeOptionListener listener);

    String getAgeValue();

    void showAge(Activity activity, String ageControl, ShowAgeCallBack callback);
}

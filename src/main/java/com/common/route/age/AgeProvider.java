/*
 * Age contract: reads the stored age value, shows the age prompt and reports the choice through
 * listener or callback.
 */
package com.common.route.age;

import android.app.Activity;

public interface AgeProvider {
    void setAgeOptionListener(AgeOptionListener listener);

    /** @return "0" 未设置，"4" 弹出未选择，"1" 13 岁以上，"2" 13 岁以下 */
    String getAgeValue();

    void showAge(Activity activity, String ageControl, ShowAgeCallBack callback);
}

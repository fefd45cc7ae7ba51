/*
 * Single callback giving the selected age string and a boxed selection flag.
 */
package com.common.route.age;

public interface ShowAgeCallBack {
    void ageFinish(String userSelectAge, Boolean hasSelected);
}

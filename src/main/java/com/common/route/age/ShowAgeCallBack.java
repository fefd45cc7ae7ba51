package com.common.route.age;

/**
 * The age question's answer ("1" above, "2" below) and whether the user chose.
 */
public interface ShowAgeCallBack {
    void ageFinish(String userSelectAge, Boolean hasSelected);
}

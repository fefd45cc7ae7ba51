package com.ads.utils;

import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * The age gate's stored answer ("IS_AGE_ABOVE_13": "1" above, "2" below): whether one is known, and
 * whether the user is under age (so networks get the child-directed flags).
 */
public class AgeRestrictionUtil {
    private static String getAgeValue() {
        return SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", "0");
    }

    public static boolean canReturnAge() {
        String value = getAgeValue();
        return TextUtils.equals(value, "1") || TextUtils.equals(value, "2");
    }

    public static boolean isAgeRestrictedUser() {
        return TextUtils.equals(getAgeValue(), "2");
    }
}

/*
 * Picks the app-store package to open: the requested one when it is non-empty and ChannelChecker
 * reports it available, else the fixed fallback package when that is available, else the request
 * unchanged, which may still be empty or null.
 */
package com.common.common.utils;

import android.text.TextUtils;

import com.common.common.UserAppHelper;

public class MarketPackageUtil {
    public static String heytapMarketPackage = "com.heytap.market";
    public static String oppoMarketPackage = "com.oppo.market";

    /**
     * TextUtils.equals is null-safe, so a null name gives false.
     */
    public static boolean isOppoMarket(String packageName) {
        return TextUtils.equals(oppoMarketPackage, packageName);
    }

    public static String getAvailableMarketPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && ChannelChecker.getInstance().isAvailable(UserAppHelper.getApplication(), packageName)) {
            return packageName;
        }
        if (ChannelChecker.getInstance().isAvailable(UserAppHelper.getApplication(), heytapMarketPackage)) {
            return heytapMarketPackage;
        }
        return packageName;
    }
}

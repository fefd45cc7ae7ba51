package com.common.common.utils;

import android.text.TextUtils;

import com.common.common.UserAppHelper;

public class MarketPackageUtil {
    public static String heytapMarketPackage = "com.heytap.market";
    public static String oppoMarketPackage = "com.oppo.market";

    public static boolean isOppoMarket(String str) {
        return TextUtils.equals(oppoMarketPackage, str);
    }

    public static String getAvailableMarketPackage(String str) {
        if (!TextUtils.isEmpty(str) && ChannelChecker.getInstance().isAvailable(UserAppHelper.getApplication(), str)) {
            return str;
        }
        if (ChannelChecker.getInstance().isAvailable(UserAppHelper.getApplication(), heytapMarketPackage)) {
            return heytapMarketPackage;
        }
        return str;
    }
}

/*
 * Reads and writes a set of identifiers, most stored in SharedPreferencesUtil under keys decoded
 * once when the class loads, and caches a few build constants in static fields. Preference access
 * catches every exception, logs it and returns an empty string, so callers never see a failure.
 * The static caches are filled on first use and, when a lookup gives an empty value, that value is
 * not cached and the lookup repeats on the next call.
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import codec.ByteStringDecoder;
import com.common.common.PayConstantReader;

public class UnionIdUtils {
    /**
     * Keys are decoded once at class load and shared by the matching getter and setter pair.
     */
    private static final String oaidKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String unionIdKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String appsflyerKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String companyKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String pushTokenKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String channelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String regionKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Created lazily by getInstance with a plain null check and no locking.
     */
    private static UnionIdUtils instance;
    private static String umengAppKey;
    private static String companyName;
    private static String appsflyerId;

    private UnionIdUtils() {
    }

    public static String getUnionId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdKey, "");
        } catch (Exception e) {
            AdEventTracker.logError("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    /**
     * The context is not used; this only delegates to the instance method.
     */
    public static String getUmengAppKey(Context context) {

        return getInstance().getUmengAppKey();
    }

    /**
     * Reads the preference stored under the fixed key "APPSFLY_ID" and caches it; an empty stored
     * value is read again on every call.
     */
    public static String getAppsflyerId(Context context) {
        if (TextUtils.isEmpty(appsflyerId)) {
            appsflyerId = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }
        return appsflyerId;
    }

    public static void setOaid(Context context, String oaid) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, oaidKey, oaid);
        } catch (Exception e) {
            AdEventTracker.logError("COM-UnionIdUtils", e.getMessage());
        }
    }

    /**
     * Reads the build constant and passes it with a decoded key to
     * VideoPromotionChecker.getPromotionValue, caching a non-empty result.
     */
    public static String getCompanyName() {
        if (TextUtils.isEmpty(companyName)) {
            String code = PayConstantReader.getStringConstant("COMPANY_NAME", "");
            companyName = VideoPromotionChecker.getPromotionValue(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), code);
        }
        return companyName;
    }

    public static String getOaid(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, oaidKey, "");
        } catch (Exception e) {
            AdEventTracker.logError("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    /**
     * Lazy creation with no synchronization, unlike the double-checked singleton in NetInfoUtils.
     */
    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }

    public static void setUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception e) {
            AdEventTracker.logError("COM-UnionIdUtils", e.getMessage());
        }
    }

    /**
     * Caches the constant from PayConstantReader once it is non-empty; an empty value is fetched
     * again on the next call.
     */
    public String getUmengAppKey() {
        if (TextUtils.isEmpty(umengAppKey)) {
            umengAppKey = PayConstantReader.getStringConstant("UMENG_APPKEY", "");
        }
        return umengAppKey;
    }
}

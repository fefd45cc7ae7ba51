/*
 * Static helpers for dp to pixel conversion and screen size from the resource display metrics,
 * date formatting, app identity and signature, the settings page and random numbers. The aliases
 * all funnel into dp2px, format or AdRequest2.daysBetween, so changing one of those changes every
 * caller.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.common.UserAppEnv;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * 屏幕尺寸与单位换算、日期、应用与系统信息
 */
public class DisplayUtils {

    /**
     * One shared Random serves every randomInt call.
     */
    private static final Random random = new Random();

    // region 单位与屏幕

    public static int dp2px(Context context, float dp) {
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.75 gives 27.5 and then 27 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPixels(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int toPixels(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /** 屏幕的短边（像素） */
    public static int getScreenSize(Context context) {
        // Width and height swap with rotation, so the shorter side is the same in both
        // orientations.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
    // endregion

    // region 日期

    public static String format(long time, String pattern, TimeZone zone) {
        // A new formatter per call avoids sharing SimpleDateFormat state between threads; the
        // English locale keeps digits and month names fixed whatever the device language.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(zone);
        return f.format(new Date(time));
    }

    public static String formatDate(long time, String pattern, TimeZone zone) {
        return format(time, pattern, zone);
    }

    public static String formatTimestamp(long time, String pattern, TimeZone zone) {
        return format(time, pattern, zone);
    }

    public static int daysBetween(long from, long to) {
        return AdRequest2.daysBetween(from, to);
    }

    public static int getDaysBetween(long from, long to) {
        return AdRequest2.daysBetween(from, to);
    }
    // endregion

    // region 应用与系统

    public static String getAppPackageName() {
        return UserAppEnv.getAppMain().getPackageName();
    }

    /** 应用的标识：应用类型与包名 */
    public static String getAppKey(String appType, Context context) {
        // For example, type A and package x.y give "A_x.y".
        return appType + "_" + context.getPackageName();
    }

    /** 签名证书的 MD5（十六进制），取不到时为空 */
    @SuppressWarnings("deprecation")
    public static String getAppSign(Context context) {
        try {
            // GET_SIGNATURES gives the signing certificates; only the first is hashed, and a
            // missing package or a digest error returns an empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature sig = info.signatures[0];
            return HashUtils.hex(MessageDigest.getInstance("MD5").digest(sig.toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBuildInfo() {
        return Build.FINGERPRINT;
    }

    public static String getSystemInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static void setPrivacyAccepted(boolean accepted) {
        SharedPreferencesUtil.getInstance().setBoolean("COM_privacy_accepted", accepted);
    }

    /** 打开本应用的系统设置页 */
    public static void openAppSettings() {
        // The top activity is preferred so the settings page opens in the current task; without
        // one the application context is used.
        Context context = AppForegroundWatcher.getInstance(UserAppEnv.getAppMain()).getTopActivity();
        if (context == null) {
            context = UserAppEnv.getAppMain();
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    // endregion

    /** [min, max] 中的随机整数 */
    public static int randomInt(int min, int max) {
        // Both ends are inclusive: min 3 and max 5 give nextInt(3), so 3, 4 or 5; the span max -
        // min + 1 must fit in an int, or nextInt gets a non-positive bound and throws.
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    public static byte[] toBytes(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        return Base64.decode(base64, Base64.DEFAULT);
    }
}

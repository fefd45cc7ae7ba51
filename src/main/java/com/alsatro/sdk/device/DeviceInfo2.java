/*
 * Static helpers that read device and app facts from the Context, the Build constants and system
 * services, plus window settings for full-screen ad pages. The only state is the user agent, kept
 * in a static field after the first read that gives a non-empty value. Several readers turn a null
 * from the platform into an empty string. The window helpers do nothing for a null window or view.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * 设备与应用信息
 */
public final class DeviceInfo2 {
    /**
     * Empty means not read yet, so an empty result is looked up again on the next call.
     */
    private static String userAgent;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * WebView 默认 UA，取一次后缓存；取不到时用系统 http.agent
     */
    public static String getUserAgent(Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable t) {
                // If the WebView lookup throws, the http.agent system property is used, or "" when
                // it is unset.
                userAgent = System.getProperty("http.agent", "");
            }
        }
        // Covers a null from either source.
        return userAgent == null ? "" : userAgent;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName, or any failure in the package lookup, gives an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * 语言代码，例如 "en"
     */
    public static String getLanguage(Context context) {
        // Uses the first entry of the configuration's locale list and falls back to the default
        // locale when that entry is null.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean isPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without the telephony service, or one whose service reports no phone type,
        // counts as not a phone.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isNightMode(Context context) {
        // Masks the night bits of uiMode and compares them to night-yes, so an undefined night
        // mode counts as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isTv(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet(Context context) {
        // Size classes are ordered, so the >= test counts both large and xlarge screens as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 机型名称表明是电视盒子
     */
    public static boolean isTvDevice() {
        // Model and product are joined and lowercased before the substring test, so model "MiBOX3"
        // matches through "box".
        String model = (Build.MODEL + " " + Build.PRODUCT).toLowerCase(Locale.ROOT);
        return model.contains("tv") || model.contains("box");
    }

    public static void setCutoutShortEdges(Window window) {
        // Cutout modes exist only from Android P; older versions leave the window unchanged.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Lets the layout extend into a display cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public static void keepImmersiveMode(Window window) {
        if (window != null) {
            // Applies setImmersiveFlags to the window's decor view.
            setImmersiveFlags(window.getDecorView());
        }
    }

    /**
     * 全屏沉浸：隐藏状态栏与导航栏
     */
    public static void setImmersiveFlags(View view) {
        if (view != null) {
            // The LAYOUT flags lay content out as if the bars were hidden, so it doesn't shift;
            // HIDE_NAVIGATION and FULLSCREEN hide the bars, and IMMERSIVE_STICKY lets a swipe show
            // them only briefly.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

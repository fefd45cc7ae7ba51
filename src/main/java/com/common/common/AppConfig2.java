/*
 * Static helpers that pass app-level queries and actions on to other services: online config
 * values, launch-day counts, event tracking, window display flags, the store page, feedback and
 * system share sheets. onResume hands the current Activity to UserAppHelper, while onPause only
 * logs. The one value this class persists itself is the last reported launch day, kept in shared
 * preferences under KEY_LAST_DAY. All three share methods build an ACTION_SEND intent and end in
 * share(), which wraps it in a chooser and starts it from the given context.
 */
package com.common.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.alsatro.sdk.device.FileUris;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.ScreenUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;

import app.onlineconfig.OnlineConfigManager;
import java.util.HashMap;

import sdk.bridge.FeedbackBridge;

/**
 * 应用配置与常用操作：在线参数、启动天数、事件、窗口显示、评论与分享
 */
public class AppConfig2 {

    private static final String TAG = "COM-AppConfig2";
    /**
     * Preference key for the highest launch-day count already seen by onEventNextDayStart; when it
     * has never been written, the read falls back to 0.
     */
    private static final String KEY_LAST_DAY = "COM_last_launch_day";


    /**
     * The only instance method in this class: it gives the Activity to UserAppHelper as its
     * context.
     */
    public void init(Activity act) {

        UserAppHelper.getInstance().attachContext(act);
    }

    /**
     * Call from each Activity's onResume so that UserAppHelper's current activity follows the page
     * in the foreground.
     */
    public static void onResume(Activity act) {
        UserAppHelper.getInstance().setCurrentActivity(act);
    }

    /**
     * Only logs the paused Activity's simple class name; nothing is cleared, so the activity set
     * by onResume stays current until the next resume.
     */
    public static void onPause(Activity act) {
        DebugFlags.debug(TAG, "onPause " + act.getClass().getSimpleName());
    }

    // region 在线参数与应用状态

    /** 在线参数，未取得时为空串 */
    public static String getOnlineConfigParams(String key) {
        return OnlineConfigManager.getInstance().getConfig(key);
    }

    public static String getOnlineConfigParams(Context context, String key) {
        return getOnlineConfigParams(key);
    }

    /** 启动任务全部完成即加载完成 */
    public static boolean getAppLoadingComplate() {
        return UserAppHelper.getInstance().isAllTasksDone();
    }

    public static int getAppDebugStatic() {
        return UserAppHelper.getDebugStatus(1);
    }

    public static String getAdzConfigAppId() {
        // Read from the pay constants, with "" passed to the reader as the default.
        return PayConstantReader.getStringConstant("ADZ_APP_ID", "");
    }

    public static boolean isAdsABTest() {
        // Boolean pay constant AdsABTest, with false passed as the default.
        return PayConstantReader.getBooleanConstant("AdsABTest", false);
    }

    public static int getLauncherDays(Context context) {
        // Day count kept by LaunchDayTracker; onEventNextDayStart compares it with the stored last
        // day.
        return LaunchDayTracker.getInstance().getLaunchDays(context);
    }

    public static int getUserLauncherCount() {
        return LaunchDayTracker.getInstance().getLauncherCount();
    }

    public static String getInstallVersion(Context context) {
        return ChannelChecker.getInstance().getInstallVersion(context);
    }

    public static boolean isInstallVersion(Context context) {
        return ChannelChecker.getInstance().isInstallVersion(context);
    }
    // endregion

    // region 事件

    public static void onEvent(String category, String label) {
        // Wraps the single label in a map under the key "label", so the tracker gets the same map
        // shape as onNewEvent; e.g. onEvent("shop", "open") tracks event "shop" with {label=open}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", label);
        AppInitHelper.trackEvent(category, params);
    }

    public static void onNewEvent(String eventId) {
        // Passes a new empty map, not null, as the parameters.
        AppInitHelper.trackEvent(eventId, new HashMap<>());
    }

    public static void onNewEvent(String eventId, HashMap<String, Object> params) {
        AppInitHelper.trackEvent(eventId, params);
    }

    /** 启动天数比上次记录的大时（新的一天）记录并上报 */
    public static void onEventNextDayStart(Activity act) {
        // Example: on first run the stored last is 0 and day is 1, so 1 is saved but nothing is
        // reported; on a later day with day 2 and last 1, 2 is saved and next_day_start is sent
        // with {day=2}; a second call that day finds day == last and does nothing.
        int day = getLauncherDays(act);
        int last = SharedPreferencesUtil.getInstance().getInt(act, KEY_LAST_DAY, 0);
        // Only an increase counts; an equal or smaller day leaves the stored value as it is.
        if (day > last) {
            SharedPreferencesUtil.getInstance().setInt(act, KEY_LAST_DAY, day);
            // last == 0 means nothing was stored before, so the first launch only seeds the key
            // and sends no event.
            if (last > 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("day", day);
                onNewEvent("next_day_start", params);
            }
        }
    }
    // endregion

    // region 窗口

    public static boolean isPortrait(Activity act) {
        // Anything but landscape counts as portrait, so an undefined or square orientation also
        // returns true.
        return act.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setDisplayCutoutMode(Activity act, int mode) {
        // layoutInDisplayCutoutMode exists from API 28 (P); on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = mode;
            // The edited attributes take effect only once they are written back with
            // setAttributes.
            act.getWindow().setAttributes(lp);
        }
    }

    @SuppressWarnings("deprecation")
    public static void hideVirtualNavigation(Activity act) {
        View decor = act.getWindow().getDecorView();
        // Hides the navigation bar and lets it hide again after a swipe (immersive sticky).
        // Content is laid out as if the bar were already hidden, so the layout does not jump when
        // system bars appear.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Records the immersive state on the utils ScreenUtils instance for this Activity, which
        // is a different class from com.common.common.ScreenUtils.
        ScreenUtils.getInstance(act).isImmersive = true;
    }

    public static void quitFullScreen(Activity act) {
        // Clears only FLAG_FULLSCREEN; the navigation flags set by hideVirtualNavigation stay in
        // place.
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; getIdentifier returns 0 when it is missing, and
        // the height is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }
    // endregion

    // region 评论、反馈与分享

    /** 打开应用商店的本应用页面，打开成功返回 true */
    public static boolean showComment(Activity act) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
        try {
            act.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugFlags.warn(TAG, "no store app: " + e.getMessage());
            return false;
        }
    }

    public static void showFeedback(Context context) {
        FeedbackBridge.showFeedback2(context);
    }

    /** Shares text as given: its callers (ShareHelper) already end it with url. */
    public static void shareAppBySys(Context context, String title, String text, String url, PendingIntent callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        share(context, intent, title, callback);
    }

    public static void shareFileBySys(Context context, String title, String text, String url, String filePath, PendingIntent callback) {
        shareStream(context, "*/*", title, text, filePath, callback);
    }

    public static void shareImageBySys(Context context, String title, String text, String url, String filePath, PendingIntent callback) {
        shareStream(context, "image/*", title, text, filePath, callback);
    }

    /**
     * Shared builder for file and image shares. The subject and text go along with the file, which
     * FileUris.getShareableUri turns into a URI.
     */
    private static void shareStream(Context context, String type, String title, String text, String filePath, PendingIntent callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, FileUris.getShareableUri(context, new File(filePath)));
        // Grants the receiving app read access to the stream URI; without it the target cannot
        // open a content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(context, intent, title, callback);
    }

    private static void share(Context context, Intent intent, String title, PendingIntent callback) {
        // With a callback, the three-argument createChooser (API 22+) reports the chosen component
        // through the IntentSender; otherwise a plain chooser is used.
        Intent chooser = callback != null
                ? Intent.createChooser(intent, title, callback.getIntentSender())
                : Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK or the
        // system throws; an Activity starts the chooser in its own task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
    // endregion
}

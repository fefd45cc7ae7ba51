/*
 * Static helpers the game page calls, each working on its own: version bookkeeping in the default
 * preferences, a stored keyboard height, an in-app review with a store fallback, a preference
 * constant for delaying interstitials, the device level and a share URL. Only getPreviousVersion
 * keeps state across launches, in the two COM_ keys.
 */
package com.common.game;

import android.app.Activity;

import com.common.common.AppConfig2;
import com.common.common.PayConstantReader;
import com.common.UserAppEnv;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.common.common.utils.AppForegroundWatcher;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DeviceLevelUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.VersionUtil;

/**
 * 游戏页面的辅助功能：版本记录、键盘高度、评价、插屏延迟开关
 */
public class GameActHelper {

    private static final String TAG = "COM-GameActHelper";
    private static final String KEY_LAST_VERSION = "COM_last_run_version";
    private static final String KEY_PREVIOUS_VERSION = "COM_previous_version";

    /**
     * Last height given to setKeyBoardHeight, 0 until it is set.
     */
    private static int keyBoardHeight;

    public static void initGame(Activity act) {
        DebugFlags.debug(TAG, "initGame " + act.getClass().getSimpleName());
    }

    /** 记下首次安装的版本 */
    public static void checkAndSaveFirstInstallVersion(Activity act) {
        ChannelChecker.getInstance().getInstallVersion(act);
    }

    /** 记录本次运行的版本，返回升级前的版本（未升级过为空） */
    public static String getPreviousVersion() {
        String current = VersionUtil.getInstance().getVersionName(UserAppEnv.getAppMain());
        String last = SharedPreferencesUtil.getInstance().getString(KEY_LAST_VERSION, "");
        // Example: stored "1.0" with current "1.1" saves "1.0" as the previous version; on the
        // next launch both are "1.1", so the previous stays "1.0". On a first run nothing is
        // stored yet, so nothing is saved.
        if (!last.isEmpty() && !last.equals(current)) {
            SharedPreferencesUtil.getInstance().setString(KEY_PREVIOUS_VERSION, last);
        }
        // Must come after the comparison; otherwise last would already equal current and an
        // upgrade would never be seen.
        SharedPreferencesUtil.getInstance().setString(KEY_LAST_VERSION, current);
        // Read back from storage, so every call returns the version before the latest upgrade
        // until another upgrade happens.
        return SharedPreferencesUtil.getInstance().getString(KEY_PREVIOUS_VERSION, "");
    }

    public static void setKeyBoardHeight(int height) {
        keyBoardHeight = height;
    }

    public static int getKeyBoardHeight() {
        return keyBoardHeight;
    }

    /** 应用内评价，不可用时打开商店页面 */
    public static void inAppReviewStatic() {
        Activity act = AppForegroundWatcher.getInstance(UserAppEnv.getAppMain()).getTopActivity();
        // Without a foreground activity the review flow has nothing to run in, so the call does
        // nothing.
        if (act == null) {
            return;
        }
        ReviewManager manager = ReviewManagerFactory.create(act);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(act, task.getResult());
            } else {
                // Only a failed review request falls back to AppConfig2.showComment; the outcome
                // of launchReviewFlow is not looked at.
                AppConfig2.showComment(act);
            }
        });
    }

    public static boolean delayPlayInterstital() {
        // False when the constant is absent.
        return PayConstantReader.getBooleanConstant("DelayPlayInterstital", false);
    }

    /** 设备性能等级 */
    public static int gameGetDevicePerformanceScore() {
        return DeviceLevelUtils.getDeviceLevel(UserAppEnv.getAppMain());
    }

    public static String getMarketShareUrl() {
        // Web store link for the app's own package, which works without a store app.
        return "https://play.google.com/store/apps/details?id=" + UserAppEnv.getAppMain().getPackageName();
    }
}

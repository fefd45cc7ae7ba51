/*
 * Decides whether to tell the game that an in-app upgrade is available by combining an online
 * config gate, per-version launch counters kept in SharedPreferences, and a final query to the
 * upgrade provider. checkUpgradeInfo and init both wait for remote config and then run
 * shouldShowUpgrade. On its first call in a process, shouldShowUpgrade detects a version change or
 * records this launch, evaluates the first-show or next-show rule, and caches the result in static
 * fields. doCheckUpgrade then asks the provider, initializing it on the UI thread if needed, and
 * notifyResult records a shown dialog before invoking the callback.
 */
package sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;

import config.ConfigSuccessListener;
import config.RemoteConfig;
import router.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 谷歌应用内升级接入
 * <p>
 * 请求入口:
 * {@link #checkUpgradeInfo(UpgradeCheckCallback)} 主动请求并回调通知
 * <p>
 * 前置条件：
 * 在线参数ForceUpgrade为1
 * <p>
 * 内部控制：
 * 记录当前版本已经弹框的次数和最后弹出时的cycleLaunchDay，版本变化时重新开始计算
 * 由在线参数upgradeFirstShow、upgradeNextShow控制间隔的启动日和本阶段启动次数
 * 谷歌升级组件不可用时，直接通知游戏可以升级
 * <p>
 * 结果返回：
 * 谷歌回调确认结果{@link #checkUpgradeInfo(InAppUpgradeHelper.UpgradeCheckCallback)}
 */
public class InAppUpgradeHelper {

    private static final String TAG = "InAppUpgrade";

    /**
     * Preference keys for counters that belong to the app version stored under KEY_VERSION_CODE;
     * resetUpgradeState wipes them when that version changes.
     */
    private static final String KEY_LAST_SEEN_DAY = "upgrade_last_seen_d";
    private static final String KEY_CYCLE_LAUNCH_DAY = "upgrade_cycle_lau_d";
    private static final String KEY_STAGE_LAUNCH_COUNT = "upgrade_stage_lau_count";
    private static final String KEY_SHOW_COUNT = "upgrade_show_count";
    private static final String KEY_LAST_SHOW_LAUNCH_DAY = "upgrade_last_show_launch_d";
    private static final String KEY_VERSION_CODE = "upgrade_show_ver";
    /**
     * Ranges are written as threshold_count: the launch days that must pass, then the launches
     * required in the current stage.
     */
    private static final String DEFAULT_FIRST_SHOW_RANGE = "1_1";
    private static final String DEFAULT_NEXT_SHOW_RANGE = "0_1";

    /**
     * Per-process guards: versionChecked lets launch bookkeeping run only once per process, and
     * dialogShown counts a show at most once per process.
     */
    private static boolean versionChecked = false;
    private static boolean dialogShown = false;
    private static boolean sdkInitialized = false;
    /**
     * The value -1 means not yet computed. Once shouldShowUpgrade has run, cachedShowResult holds
     * 1 or 0 and later calls reuse it.
     */
    private static int cachedCycleLaunchDay = -1;
    private static int cachedStageLaunchCount = -1;
    private static int cachedShowResult = -1;

    public interface UpgradeCheckCallback {
        /**
         * @param result 1表示有更新，0没更新,派发回调
         * @param flag   在线参数UpgradeColse的值
         */
        void onUpgradeResult(int result, int flag);
    }

    /**
     * The outcome depends only on the reported code: 1 means an update exists, and any other value
     * is treated as no update.
     */
    private static void checkGoogleUpgrade(InAppUpgradeProvider provider, final UpgradeCheckCallback callback) {

        provider.checkUpgradeInfo(new IInAppUpgradeCallback() {
            @Override
            public void onQuestSuccess(int code) {
                if (code == 1) {
                    DebugFlags.log(TAG, "谷歌有更新,通知游戏可以升级");
                    notifyResult(true, callback);
                } else {
                    DebugFlags.log(TAG, "谷歌没有更新,强制拦截,通知游戏没有更新");
                    notifyResult(false, callback);
                }
            }
        });
    }

    /**
     * Gates run in this order: a live Activity, then the cached local rules, then the provider. A
     * missing or disabled provider counts as "upgrade available", so in that case the local rules
     * alone decide.
     */
    private static void doCheckUpgrade(final UpgradeCheckCallback callback) {
        final Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        if (activity == null || activity.isFinishing()) {
            notifyResult(false, callback);
            return;
        }
        // 在线参数配置、启动次数等检查
        if (!shouldShowUpgrade(activity)) {
            DebugFlags.log(TAG, "检查不需要更新，通知游戏没有更新");
            notifyResult(false, callback);
            return;
        }
        // 在线参数配置等检查通过，再找谷歌查询是否真实有更新
        DebugFlags.log(TAG, "在线参数配置等检查通过，再找谷歌查询是否真实有更新");
        final InAppUpgradeProvider provider = ServiceLocator.getInstance().getService(InAppUpgradeProvider.class);
        if (provider == null || !provider.isEnable()) {
            DebugFlags.log(TAG, "谷歌数据无效不启用，通知游戏可以升级。");
            notifyResult(true, callback);
            return;
        }

        // Init must run on the UI thread. The check is chained in the same runnable so it only
        // starts after init.
        if (!sdkInitialized) {
            DebugFlags.log(TAG, "没有初始化谷歌应用内升级sdk 需要初始化一下");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initProvider(activity);
                    checkGoogleUpgrade(provider, callback);
                }
            });
        } else {
            checkGoogleUpgrade(provider, callback);
        }
    }

    /**
     * Returns 0 for a null context or a failed lookup. checkVersionChange compares that 0 like any
     * real version code.
     */
    private static int getAppVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            DebugFlags.log(TAG, "获取当前版本失败 error: " + e);
            return 0;
        }
    }

    /**
     * Every launch adds one to the stage count, but cycleLaunchDay advances only on the first
     * launch of a new calendar day. Because of this, days without a launch are not counted.
     * Example: three launches on one day and one the next day raise the stage count by 4 and the
     * cycle day by 1.
     */
    private static void recordLaunch() {
        String today = getTodayDate();
        String lastSeenDay = SharedPreferencesUtil.getInstance().getString(KEY_LAST_SEEN_DAY, "");
        int stageLaunchCount = SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 0) + 1;
        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, stageLaunchCount);

        if (TextUtils.equals(today, lastSeenDay)) {
            if (DebugFlags.isDebug()) {
                DebugFlags.log(TAG, "同一启动日再次启动 stageLaunchCount=" + stageLaunchCount);
            }
            return;
        }

        int cycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        // An empty last-seen day means nothing has been recorded yet, so the cycle restarts at day
        // 1.
        if (!TextUtils.isEmpty(lastSeenDay)) {
            cycleLaunchDay += 1;
        } else {
            cycleLaunchDay = 1;
        }
        SharedPreferencesUtil.getInstance().setInt(KEY_CYCLE_LAUNCH_DAY, cycleLaunchDay);
        SharedPreferencesUtil.getInstance().setString(KEY_LAST_SEEN_DAY, today);

        if (DebugFlags.isDebug()) {
            DebugFlags.log(TAG, "进入新启动日 cycleLaunchDay=" + cycleLaunchDay + ", stageLaunchCount=" + stageLaunchCount);
        }
    }

    /**
     * Gives the local calendar day as an eight-digit string. The English locale keeps the digits
     * ASCII, so the string equality in recordLaunch holds.
     */
    private static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }

    /**
     * sdkInitialized becomes true only when the provider exists and is enabled.
     */
    private static void initProvider(Context context) {
        InAppUpgradeProvider provider = ServiceLocator.getInstance().getService(InAppUpgradeProvider.class);
        if (provider != null && provider.isEnable()) {
            provider.init(context);
            sdkInitialized = true;
        }
    }

    /**
     * Splits the next-show value on ';' or ',' into threshold_count rules and skips pieces without
     * '_'. Example: "2_1,3_2" gives [2,1] and [3,2]. An empty value, or one with no usable piece,
     * yields the single rule [0,1].
     */
    private static List<int[]> parseShowRules(String value) {
        List<int[]> rules = new ArrayList<>(8);
        if (TextUtils.isEmpty(value)) {
            rules.add(parseRange(DEFAULT_NEXT_SHOW_RANGE));
            return rules;
        }
        String normalized = value.replace(',', ';');
        String[] groups = normalized.split(";");
        for (String group : groups) {
            if (TextUtils.isEmpty(group) || !group.contains("_")) {
                continue;
            }
            rules.add(parseRange(group));
        }
        if (rules.isEmpty()) {
            rules.add(parseRange(DEFAULT_NEXT_SHOW_RANGE));
        }
        return rules;
    }

    /**
     * Returns the process cache once shouldShowUpgrade has filled it. Before that it reads the
     * stored day and clamps values of zero or below to 1.
     */
    public static int getCycleLaunchDay() {
        if (cachedCycleLaunchDay >= 0) {
            return cachedCycleLaunchDay;
        }
        int cycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        if (cycleLaunchDay <= 0) {
            return 1;
        }
        return cycleLaunchDay;
    }

    /**
     * A negative first part becomes 0 and a negative second part becomes 1. Input that is not
     * exactly two numeric parts gives {0, 1}. Example: " 3_-2 " gives {3, 1}, and "3_" gives {0,
     * 1}.
     */
    private static int[] parseRange(String value) {
        if (TextUtils.isEmpty(value)) {
            return new int[]{0, 1};
        }
        String[] parts = value.trim().split("_");
        if (parts.length != 2) {
            return new int[]{0, 1};
        }
        try {
            int first = Integer.parseInt(parts[0].trim());
            int second = Integer.parseInt(parts[1].trim());
            if (first < 0) {
                first = 0;
            }
            if (second < 0) {
                second = 1;
            }
            return new int[]{first, second};
        } catch (Exception ignore) {
            return new int[]{0, 1};
        }
    }

    /**
     * A version mismatch resets all counters as if this were the first launch day; otherwise the
     * launch is recorded. Either way the current launch is counted exactly once.
     */
    private static void checkVersionChange(Context context) {
        if (versionChecked) {
            return;
        }
        versionChecked = true;
        int versionCode = getAppVersionCode(context);
        int recordedVersionCode = SharedPreferencesUtil.getInstance().getInt(KEY_VERSION_CODE, 0);
        if (recordedVersionCode != versionCode) {
            resetUpgradeState(versionCode);
            if (DebugFlags.isDebug()) {
                DebugFlags.log(TAG, "新一轮提醒 记录的版本=" + recordedVersionCode
                        + " -> 实际的应用版本=" + versionCode + "清空数据重新开始");
            }
        } else {
            recordLaunch();
        }
    }

    /**
     * Works like getCycleLaunchDay: the cache first, then the stored count clamped to at least 1.
     */
    public static int getStageLaunchCount() {
        if (cachedStageLaunchCount >= 0) {
            return cachedStageLaunchCount;
        }
        int stageLaunchCount = SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 1);
        if (stageLaunchCount <= 0) {
            return 1;
        }
        return stageLaunchCount;
    }

    /**
     * Starts a new stage. It bumps showCount, stores the current cycle day as the last show day,
     * and zeroes the stage launch count so the next stage counts launches afresh.
     */
    private static void recordDialogShown() {
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        int showCount = SharedPreferencesUtil.getInstance().getInt(KEY_SHOW_COUNT, 0) + 1;
        int cycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        SharedPreferencesUtil.getInstance().setInt(KEY_SHOW_COUNT, showCount);
        SharedPreferencesUtil.getInstance().setInt(KEY_LAST_SHOW_LAUNCH_DAY, cycleLaunchDay);
        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, 0);
        if (DebugFlags.isDebug()) {
            DebugFlags.log(TAG, "已记录弹出 showCount=" + showCount + ", lastShowLaunchDay="
                    + cycleLaunchDay + ", stageLaunchCount 重置为 0");
        }
    }

    /**
     * When ForceUpgrade is not 1, nothing is cached, so the check is repeated on every call.
     */
    private static boolean shouldShowUpgrade(Context context) {
        if (cachedShowResult >= 0) {
            DebugFlags.log(TAG, "缓存了 直接返回缓存结果");
            return cachedShowResult == 1;
        }
        if (PriceFormatter.toInt(AppConfig2.getOnlineConfigParams("ForceUpgrade"), 0) != 1) {
            DebugFlags.log(TAG, "在线参数ForceUpgrade没开，必须是1，跳过");
            return false;
        }
        checkVersionChange(context);

        int cycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        int stageLaunchCount = Math.max(SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 1), 1);
        cachedCycleLaunchDay = cycleLaunchDay;
        cachedStageLaunchCount = stageLaunchCount;
        int showCount = SharedPreferencesUtil.getInstance().getInt(KEY_SHOW_COUNT, 0);
        int lastShowLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_LAST_SHOW_LAUNCH_DAY, -1);
        String firstShowRaw = PriceFormatter.toStringOrDefault(AppConfig2.getOnlineConfigParams("upgradeFirstShow"), "");
        String nextShowRaw = PriceFormatter.toStringOrDefault(AppConfig2.getOnlineConfigParams("upgradeNextShow"), "");
        if (TextUtils.isEmpty(firstShowRaw)) {
            firstShowRaw = DEFAULT_FIRST_SHOW_RANGE;
        }
        int intervalDays;
        int thresholdDays;
        int requiredShowCount;
        String logExtra = "";
        // With no show recorded for this version, the first-show rule applies and days are
        // measured from the start of the cycle. Example: the default "1_1" with cycleLaunchDay 1
        // and one launch gives 1 >= 1 and 1 >= 1, so the dialog may show on the first launch day.
        if (lastShowLaunchDay < 0) {
            int[] firstRule = parseRange(firstShowRaw);
            thresholdDays = firstRule[0];
            requiredShowCount = Math.max(firstRule[1], 1);
            intervalDays = cycleLaunchDay;
            if (DebugFlags.isDebug()) {
                logExtra = "upgradeFirstShow=" + firstShowRaw;
            }
        } else {
            // After a show, showCount picks the rule: rule 0 after the first show, rule 1 after
            // the second, and the last rule repeats beyond the list. Example: "2_1;5_3" with
            // showCount 3, last show on day 4 and today day 9: index 2 clamps to 1, the rule is
            // [5,3], and the interval is 5 >= 5, so it shows once the stage has 3 launches.
            List<int[]> rules = parseShowRules(nextShowRaw);
            int index = Math.max(showCount - 1, 0);
            if (index >= rules.size()) {
                index = rules.size() - 1;
            }
            int[] selectedRule = rules.get(index);
            thresholdDays = selectedRule[0];
            requiredShowCount = Math.max(selectedRule[1], 1);
            intervalDays = cycleLaunchDay - lastShowLaunchDay;
            if (DebugFlags.isDebug()) {
                logExtra = "upgradeNextShow[" + index + "]=" + selectedRule[0] + "_" + selectedRule[1]
                        + " raw=" + (TextUtils.isEmpty(nextShowRaw) ? DEFAULT_NEXT_SHOW_RANGE : nextShowRaw);
            }
        }

        boolean show = intervalDays >= thresholdDays && stageLaunchCount >= requiredShowCount;
        if (DebugFlags.isDebug()) {
            DebugFlags.log(TAG, "检查当前状态：" + logExtra
                    + ", 当前版本已累计的启动日=" + cycleLaunchDay
                    + ", 间隔了几天=" + intervalDays
                    + ", 本阶段累计启动次数=" + stageLaunchCount
                    + ", 已经show了几次=" + showCount
                    + ", 最后一次show的启动天数=" + lastShowLaunchDay
                    + ", 是否允许Show =" + show);
        }
        // Caching here means later calls in this process, for example init followed by
        // checkUpgradeInfo, get the same answer without touching preferences.
        cachedShowResult = show ? 1 : 0;
        return show;
    }

    /**
     * Starts a fresh cycle for a new version: day 1 seen today, one launch in the stage, no shows,
     * and -1 as the "never shown" marker that shouldShowUpgrade checks.
     */
    private static void resetUpgradeState(int versionCode) {
        SharedPreferencesUtil pref = SharedPreferencesUtil.getInstance();
        pref.setInt(KEY_VERSION_CODE, versionCode);
        pref.setInt(KEY_CYCLE_LAUNCH_DAY, 1);
        String today = getTodayDate();
        pref.setString(KEY_LAST_SEEN_DAY, today);
        pref.setInt(KEY_STAGE_LAUNCH_COUNT, 1);
        pref.setInt(KEY_SHOW_COUNT, 0);
        pref.setInt(KEY_LAST_SHOW_LAUNCH_DAY, -1);
    }

    /**
     * Initializes the provider early only when the local rules would allow a show; a later
     * checkUpgradeInfo reuses the same cached result.
     */
    private static void initUpgradeIfNeeded(Context context) {
        if (!shouldShowUpgrade(context)) {
            DebugFlags.log(TAG, "检查不需要更新，不初始化");
            return;
        }
        initProvider(context);
    }

    /**
     * Without a callback nothing happens, so a positive result is not recorded as shown. The flag
     * passes the UpgradeColse online value through and defaults to 0.
     */
    private static void notifyResult(boolean show, UpgradeCheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (show) {
            recordDialogShown();
        }
        int flag = PriceFormatter.toInt(AppConfig2.getOnlineConfigParams("UpgradeColse"), 0);
        callback.onUpgradeResult(show ? 1 : 0, flag);
    }

    static void onConfigReadyForInit(Context context) {
        initUpgradeIfNeeded(context);
    }

    /**
     * 手动请求谷歌升级信息
     */
    public static void checkUpgradeInfo(final UpgradeCheckCallback callback) {
        DebugFlags.log(TAG, "call checkUpgradeInfo");
        // When config is not ready, each call adds its own one-shot listener that removes itself
        // before running the check.
        if (RemoteConfig.isConfigReady()) {
            // onlineConfig 已经初始化
            doCheckUpgrade(callback);
        } else {
            DebugFlags.log(TAG, "checkUpgradeInfo: onlineConfig not ready , add listener");
            RemoteConfig.addConfigSuccessListener(new ConfigSuccessListener() {
                @Override
                public void onConfigSuccess() {
                    DebugFlags.log(TAG, "checkUpgradeInfo: onlineConfig ready ，check upgrade");
                    RemoteConfig.removeConfigSuccessListener(this);
                    doCheckUpgrade(callback);
                }
            });
        }
    }

    /**
     * 在线参数满足弹出条件时初始化SDK
     */
    @MainThread
    public static void init(final Context context) {
        DebugFlags.log(TAG, "call  init");
        // Uses the same deferral as checkUpgradeInfo, but only the local rules and the provider
        // init run; no callback is fired.
        if (RemoteConfig.isConfigReady()) {
            // onlineConfig 已经初始化
            initUpgradeIfNeeded(context);
        } else {
            DebugFlags.log(TAG, "init: onlineConfig not ready , add listener");
            RemoteConfig.addConfigSuccessListener(new ConfigSuccessListener() {
                @Override
                public void onConfigSuccess() {
                    DebugFlags.log(TAG, "init: onlineConfig ready ，check upgrade");
                    RemoteConfig.removeConfigSuccessListener(this);
                    onConfigReadyForInit(context);
                }
            });
        }
    }
}

/*
 * Holds one lazily created helper for the application process, plus many static pass-through
 * methods that forward to utility singletons for devices, channels, preferences, logging and
 * statistics. The instance captures the Application when it is built, and every static helper that
 * needs a context goes through getApplication. It tracks named startup tasks in a map, whose done
 * flags can be persisted in shared preferences across launches. initialize wires storage, the work
 * scheduler, channel and log modules, request encryption and a network interceptor that feeds
 * request statistics. exitApp reports closing events, then kills the package's main process and
 * exits the VM.
 */
package com.common.common;

import sdk.bridge.DeviceTierHelper;
import sdk.bridge.LogRecordHelper;
import codec.ByteStringDecoder;
import app.sampling.WorkManagerCallback;
import app.ads.bridge.RequestStatisticHelper;
import app.ads.bridge.StatisticHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.store.CMStore;
import com.common.common.store.StoreEnv;
import com.common.common.utils.AdCallback;
import com.common.common.utils.AmazonVideoManager;
import com.common.common.utils.AppForegroundWatcher;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CrashReporter;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DebugLogger;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatRecorder;
import com.common.common.utils.UnionIdUtils;
import com.common.common.utils.UserAgentHelper;
import com.common.common.workmanager.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;

public class UserAppHelper {

    /**
     * Set only by markInitialized and never cleared in this class.
     */
    private static boolean initialized = false;
    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UserAppHelper instance;
    /**
     * Captured once when the singleton is constructed, so if getAppMain returned null at that
     * moment, getApplication stays null for the life of the process.
     */
    private  Application app = (Application) com.common.UserAppEnv.getAppMain();
    private boolean enabled = true;
    protected boolean ready;
    private boolean reportEnabled = false;
    protected Context context = null;

    /**
     * Task name to done flag, filled by loadTaskState and registerTask and read by isAllTasksDone.
     */
    private Map<String, Boolean> taskStates = new HashMap<String, Boolean>();
    public static String statusText;

    protected boolean started = false;
    /**
     * Static, so the first attachContext on any instance is the only one that logs the start.
     */
    protected static boolean appStarted;
    /**
     * Set by exitApp and cleared by clearExiting; isExiting also treats a missing application as
     * exiting.
     */
    protected static boolean exiting;

    private List<ReadyCallback> callbacks;

    /**
     * Holds the fully qualified class name of the last activity passed to setCurrentActivity.
     */
    public static String currentActivityName = "";

    @Deprecated
    public static void setStatisticsEnabled(boolean enable) {
        StatisticHelper.setDebugMode(enable);
    }

    @Deprecated
    public static void startModule(Context context, String moduleName) {
        CrashReporter.getInstance().startModule(context, moduleName);
    }

    @Deprecated
    public static void setModuleEnabled(Context context, String moduleName, boolean isEnabled) {
        CrashReporter.getInstance().setModuleEnabled(context, moduleName, isEnabled);
    }

    @Deprecated
    public static void recordEvent(String msgextra) {
        CrashReporter.getInstance().recordEvent(msgextra);
    }

    /**
     * Resolves through getApplication, so it depends on the singleton having captured the
     * Application.
     */
    @Deprecated
    public static Activity getTopActivity() {

        return AppForegroundWatcher.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static List<Activity> getActivityStack() {

        return AppForegroundWatcher.getInstance(getApplication()).getActivityStack();
    }

    @Deprecated
    public static boolean isAppInForeground() {
        return AppForegroundWatcher.getInstance(getApplication())
                .isAppInForeground();
    }

    @Deprecated
    public static void recordStat(Context context, String category, String label) {
        StatRecorder.getInstance().record(context, category, label);
    }

    @Deprecated
    public static long getStartTime() {
        return ChannelChecker.getInstance().getStartTime(getApplication());
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        AdCallback.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static String getSessionId() {
        return AdCallback.getInstance().getSessionId();
    }

    @Deprecated
    public static void setSessionId(String sessionId) {
        AdCallback.getInstance().setSessionId(sessionId);
    }

    @Deprecated
    public static Map<String, Object> getSessionData(String androidId) {
        return AdCallback.getInstance().getSessionData(androidId);
    }

    @Deprecated
    public static String getDeviceId(final Context c) {
        return DevicesUtils.getDeviceId(c);
    }

    public static String getDeviceKey(final Context c) {
        return DevicesUtils.getDeviceKey(c);
    }

    @Deprecated
    public static String getDeviceBrand() {
        return DevicesUtils.getDeviceBrand();
    }

    @Deprecated
    public static String getDeviceModel(final Context c) {
        return DevicesUtils.getDeviceModel(c);
    }

    @Deprecated
    public static String getDeviceName() {
        return DevicesUtils.getDeviceName();
    }

    @Deprecated
    public static String getDeviceStatus(final boolean isBrief) {
        return DevicesUtils.getDeviceStatus(isBrief);
    }

    @Deprecated
    public static String getDeviceSerial() {
        return DevicesUtils.getDeviceSerial();
    }

    @Deprecated
    public static boolean isDeviceSupported() {
        return DevicesUtils.isDeviceSupported();
    }

    /**
     * Returns the app key held by UnionIdUtils, not a value derived from any region lookup.
     */
    public static String getRegionCode() {
        return UnionIdUtils.getInstance().getUmengAppKey();
    }

    @Deprecated
    public static String getChannelCode() {
        // Same value as getChannelName; getChannelId returns the full channel name instead.
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static String getChannelId() {
        return ChannelUtil.getInstance().getFullChannelName();
    }

    @Deprecated
    public static String getChannelName() {
        return ChannelUtil.getInstance().getChannel();
    }

    public static String getAppTypeName() {
        return MarketChannels.defaultAppType.name;
    }

    /**
     * Changes shared static state in MarketChannels, which getAppTypeName reads back.
     */
    public static void setDefaultAppType(AppType type) {
        MarketChannels.defaultAppType = type;
    }

    public static boolean checkFeatureFlag() {
        // Only when the channel test passes is the reflective boolean constant consulted; if it
        // cannot be read, false is returned.
        String channelId = ChannelUtil.getInstance().getChannel();
        if (channelId.contains("")) {
            return PayConstantReader
                    .getBooleanConstant("", false);
        }
        return false;
    }

    @Deprecated
    public static String getBuildInfo() {
        return DisplayUtils.getBuildInfo();
    }

    @Deprecated
    public static String getSystemInfo() {
        return DisplayUtils.getSystemInfo(getApplication());
    }

    @Deprecated
    public static String getAppSign(Context context) {
        return DisplayUtils.getAppSign(context);
    }

    @Deprecated
    public static void setPrivacyAccepted(boolean privacyAccepted) {
        DisplayUtils.setPrivacyAccepted(privacyAccepted);
    }

    @Deprecated
    public static String getAppVersion(Context context) {
        return DebugLogger.getAppVersion(context);
    }

    public static boolean isDebugBuild() {
        // This flag also decides the debug argument for the work scheduler and whether store logs
        // are printed.
        return MarketChannels.enabledFlag;
    }

    @Deprecated
    public static void logDebug(String tag, String msg) {
        DebugFlags.debug(tag, msg);
    }

    @Deprecated
    public static void logWarn(String tag) {
        DebugFlags.warn("COM-UserAppHelper", tag);
    }

    @Deprecated
    public static void logInfo(String msg) {
        DebugFlags.debug("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static boolean isLogEnabled() {
        return DebugFlags.isLogEnabled();
    }

    @Deprecated
    public static String getUserAgent(Context context) {
        return UserAgentHelper.getInstance().getUserAgent(context);
    }

    @Deprecated
    public static int getPrefInt(String key, int def) {
        // All preference helpers use the captured Application as their context.
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), key, def);
    }

    @Deprecated
    public static void putPrefInt(String key, int val) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), key, val);
    }

    @Deprecated
    public static String getPrefString(String key, String def) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), key, def);
    }

    @Deprecated
    public static void putPrefString(String key, String val) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), key, val);
    }

    @Deprecated
    public static boolean getPrefBoolean(String key, boolean def) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), key, def);
    }

    @Deprecated
    public static void putPrefBoolean(String key, boolean val) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), key, val);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return DebugLogger.getFileUri(context, file);
    }

    @Deprecated
    public static int getFileVersion(Context context, File file) {
        return ChannelChecker.getInstance().getFileVersion(context, file);
    }

    @Deprecated
    public static ExecutorService getWorkExecutor() {
        return TaskScheduler.getExecutor();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static int getDebugStatus(int debugLevel) {
        int result;
        switch (debugLevel) {
            // Level 1 returns the stored value unchanged, so a stored 2 yields 2.
            case 1:
                result = getPrefInt("COM-game-debug", 0);
                break;
            case 3:
                // Level 3 yields 1 only when the stored value is exactly 1 and logging is on;
                // stored 1 with logging off gives 0.
                if ((getPrefInt("COM-game-debug", 0)
                        == 1) && DebugFlags.isLogEnabled()) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            // Any other level, such as 2, always yields 0.
            default:
                result = 0;
        }
        DebugFlags.debug("COM-UserAppHelper",
                "getAppDebugStatic---debugLevel:" + debugLevel + ",result:"
                        + result);
        return result;
    }

    public static void setDebugLevel(int debug) {
        DebugFlags.debug("COM-UserAppHelper",
                "setAppDebugStatic---debug:" + debug);
        // Writes the same key that getDebugStatus reads.
        putPrefInt("COM-game-debug", debug);
    }

    public static int getDebugMode() {
        // Returns -2 when nothing is stored under the decoded key; saveSettingInt writes under a
        // key built the same way.
        return getPrefInt(
                ByteStringDecoder
                        .decode(new byte[]{},
                                new byte[]{}),
                -2);
    }
    public static void saveSettingInt(int debugLevel) {
        putPrefInt(
                ByteStringDecoder.decode(new byte[]{},
                        new byte[]{}),
                debugLevel);
    }

    /**
     * 杀掉所有app进程
     */
    public static void killAppProcesses(Context context) {
        // A null context does nothing, and any exception is only printed.
        if (context != null) {
            try {
                List<RunningAppProcessInfo> runningProcesses;
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                runningProcesses = manager.getRunningAppProcesses();
                Iterator<RunningAppProcessInfo> iterator = null;
                if (runningProcesses != null && !runningProcesses.isEmpty()) {
                    iterator = runningProcesses.iterator();
                }
                if (iterator != null) {
                    RunningAppProcessInfo processInfo;
                    List<Integer> pids = new ArrayList<Integer>();

                    String packageName = context.getPackageName();

                    while (iterator.hasNext()) {

                        processInfo = iterator.next();

                        // Only processes named exactly like the package match, so processes with a
                        // suffixed name are left running.
                        if (processInfo.processName.equals(packageName)) {

                            pids.add(processInfo.pid);
                        }
                    }


                    int pid;

                    // The PIDs are gathered first and killed afterwards, and a PID of 0 is
                    // skipped.
                    for (Iterator<Integer> iter = pids.iterator(); iter
                            .hasNext(); ) {
                        pid = iter.next().intValue();
                        if (pid != 0) {
                            DebugFlags.debug(
                                    "COM-BaseActivity",
                                    "killProcess：" + pid);
                            Process.killProcess(pid);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static UserAppHelper getInstance() {

        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists.
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    public void setReady(boolean flag) {
        this.ready = flag;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isStarted() {
        return started;
    }

    public static Application getApplication() {
        return getInstance().app;
    }

    public Context getContext() {
        return context;
    }

    public static boolean isExiting() {
        // With no captured application, the app is reported as exiting regardless of the flag.
        if (getApplication() == null) {
            return true;
        }
        return exiting;
    }

    public void exitApp() {
        UserAppHelper.logInfo("app exit..");
        // The session is released and the close events are sent before the processes are killed,
        // because nothing after killProcess and System.exit can run.
        this.getInstance().releaseSession();
        AppConfig2.onEvent("app", "app_close");
        AppConfig2.onNewEvent("app_close");
        AppInitHelper.onAppExit(UserAppHelper.getApplication());
        // Set before the kill so that code still running meanwhile sees isExiting as true.
        exiting = true;
        UserAppHelper.killAppProcesses(UserAppHelper.getApplication());
        System.exit(0);
    }

    public void releaseSession() {
        AdCallback.getInstance().release(getApplication());
    }

    public void clearExiting() {
        exiting = false;
    }

    public void attachContext(Context inContext) {
        if (!appStarted) {
            UserAppHelper.logInfo("app started...");
            appStarted = true;
        }
        // Replaces the context on every call; only the start log is one-shot.
        this.context = inContext;
    }

    public void setCurrentActivity(Activity activity) {
        // A null activity leaves the previous name in place.
        if (activity != null) {
            currentActivityName = activity.getClass().getName();

        }

    }

    public boolean isAllTasksDone() {
        // With no registered tasks, startup counts as complete.
        if (taskStates.size() == 0) {
            UserAppHelper.logDebug("COM-UserAppHelper", "没有注册启动任务");
            return true;
        } else {
            Iterator iter = taskStates.entrySet().iterator();
            Entry entry;
            String key;
            boolean val;
            while (iter.hasNext()) {
                entry = (Entry) iter.next();
                // A null value counts as not done. The first unfinished task found stops the scan:
                // {a:true, b:false} returns false and logs b.
                val = entry.getValue() == null ? false : (Boolean) entry.getValue();
                key = entry.getKey() == null ? null : (String) entry.getKey();
                if (val) {
                    continue;
                } else {
                    if (key != null) {
                        UserAppHelper.logDebug("COM-UserAppHelper", "启动任务未完成(taskName:" + key + ")");
                    }
                    return false;
                }
            }
            return true;
        }
    }

    public void loadTaskState(String taskname, boolean bEveryStart) {
        boolean val = false;
        // Tasks that run on every start always begin as false; others take their persisted flag
        // for this name, defaulting to false.
        if (!bEveryStart) {
            val = SharedPreferencesUtil.getInstance().getBoolean(
                    getApplication(),
                    ByteStringDecoder
                            .decode(new byte[]{},
                                    new byte[]{})
                            + taskname, false);
        }
        // Overwrites any existing entry, even one already marked done in this run.
        taskStates.put(taskname, val);
        UserAppHelper.logDebug("COM-UserAppHelper", "" + taskname
                + ",是否每次启动任务:" + bEveryStart + "" + val + ")");
    }

    public void registerTask(String taskname, boolean bEveryStart) {
        // A task already marked done returns early, so it is neither persisted again nor logged
        // twice.
        if (taskStates.containsKey(taskname) && taskStates.get(taskname)) {
            return;
        }
        taskStates.put(taskname, true);
        // Only tasks that do not run on every start are persisted, so the next launch's
        // loadTaskState reads them as done.
        if (!bEveryStart) {
            SharedPreferencesUtil.getInstance().setBoolean(
                    getApplication(),
                    ByteStringDecoder
                            .decode(new byte[]{},
                                    new byte[]{})
                            + taskname, true);
        }

        UserAppHelper.logDebug("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskname
                + ",是否每次启动任务:" + bEveryStart + ")");
    }

    public void restoreAppInfo() {
        // One-shot: later calls do nothing once started is true.
        if (!started) {
            started = true;

            UserAppHelper.logInfo("还原应用信息了");

        }
    }

    public void notifyCallbacks() {
        // Does nothing while the list is null, and null entries are skipped.
        if (callbacks != null) {
            for (ReadyCallback callback : callbacks) {
                if (callback != null) {
                    callback.onReady();
                }
            }

        }
    }

    private void startWorkManager() {
        // The scheduler's log lines go to DebugFlags, and its thread reports are sent as the
        // cmwm_thread_info statistic event.
        TaskScheduler.start(
                isDebugBuild(),
                "0",
                new WorkManagerCallback() {
                    @Override
                    public void log(String tag, String message) {
                        DebugFlags.debug(tag, message);
                    }
                    @Override
                    public void report(HashMap<String, Object> msg) {
                        StatisticHelper.reportEvent("cmwm_thread_info", msg);
                    }
                });
    }

    /**
     * 初始化存储工具
     */
    private void initStore(Context context) {
        // The environment hands the store the context passed in here and prints store logs only in
        // debug builds.
        CMStore.initialize(context, new StoreEnv() {

            @Override
            public boolean isDebug() {
                return isDebugBuild();
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void log(String tag, String message) {
                if (UserAppHelper.isDebugBuild()) {
                    Log.i(tag, message);
                }
            }

        });
    }

    private void initEncryption() {
        // Each value is read reflectively and becomes an empty string when the constant cannot be
        // read.
        VolleySingleton.initEncryptionData(
                PayConstantReader.getStringConstant("APISIX_APPID",""),
                PayConstantReader.getStringConstant("APISIX_KEY",""),
                PayConstantReader.getStringConstant("APISIX_PUBLIC_KEY",""));
    }

    /**
     * 业务初始化
     */
    public void initialize() {

        // Storage and the work scheduler are set up first, then the channel utility, log
        // recording, request encryption and the request interceptor. Device tier setup runs last
        // and only when the video manager check passes for this application.
        initStore(app);
        startWorkManager();

        //渠道工具
        ChannelUtil.getInstance().init(app);

        //日志上报模块
        LogRecordHelper.startLogRecord(app);
        //加密
        initEncryption();
        //添加 [网络请求打点] 拦截器
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isNetworkReachable() {
                // Always reports the network as reachable.
                return true;
            }
            @Override
            public boolean isRequestOnIntercept(String url, String tag) {
                boolean isOnInterceptRequest = false;
                // Interception needs statistics to be on and a tag in the business-ID whitelist. A
                // remotecfg tag whose URL contains appUpgrade returns false early, even if that
                // tag is whitelisted.
                if(RequestStatisticHelper.getInstance().isStatisticEnabled()){
                    List<String> bizIdWhiteList = RequestStatisticHelper.getInstance().getBizIdWhiteList();
                    if(tag != null && tag.equals("remotecfg")){
                        DebugFlags.debug("COM-UserAppHelper", "CONFIG URL = "+url);
                        if(url.contains("appUpgrade")){
                            return false;
                        }
                    }
                    if(tag != null && bizIdWhiteList.contains(tag)){
                        isOnInterceptRequest = true;
                    }
                }
                return isOnInterceptRequest;
            }
            //网络请求功能响应失败时调用
            @Override
            public void networkOnCodeFail(String url, String tag, String domain, String errorCode, int code, String msg) {
                // Null or empty text is replaced with an empty string, so the statistics helper
                // never receives null there. The arguments are passed on in the order the helper
                // expects, which differs from the callback's order.
                if(TextUtils.isEmpty(msg)){
                    msg = "";
                }
                RequestStatisticHelper.getInstance().onCodeFail(url, msg, tag, domain, errorCode, code);
            }
            @Override
            public void networkOnFail(String serviceName, String interType, String errorCode, int errorNum,
                                      String errorType) {
                // Same normalisation for errorType, which is passed second to onFail.
                if(TextUtils.isEmpty(errorType))
                    errorType="";
                RequestStatisticHelper.getInstance().onFail(serviceName, errorType, interType, errorCode, errorNum);
            }
            // 请求开始
            @Override
            public void networkOnStart(String url, String busName, String params) {
                // Null or empty params become an empty string before the start event is recorded.
                if(TextUtils.isEmpty(params))
                    params ="";
                RequestStatisticHelper.getInstance().onStart(url, params, busName);
            }
            // 请求成功
            @Override
            public void networkOnSuccess(String url, String busName, int state, String domain) {
                // Null or empty domain becomes an empty string before the success event is
                // recorded.
                if(TextUtils.isEmpty(domain))
                    domain="";
                RequestStatisticHelper.getInstance().onSuccess(url, domain, busName, state);
            }
            // 网络超时
            @Override
            public void networkOnTimeoutFail(String url, String domain, String tag, int time, String msg) {
                // The timeout report passes the URL, message, tag and time; the domain is not
                // forwarded.
                if(TextUtils.isEmpty(msg))
                    msg="";
                RequestStatisticHelper.getInstance().onTimeoutFail(url, msg, tag, time);
            }
        });

        if(AmazonVideoManager.isEnabled(app)){
            DeviceTierHelper.initDeviceTier();
        }
    }

    /**
     * Callback run by notifyCallbacks for each registered listener.
     */
    public interface ReadyCallback {
        public void onReady();
    }

}

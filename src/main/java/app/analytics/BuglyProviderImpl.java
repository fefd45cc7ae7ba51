/*
 * Sets up the APM crash, ANR and error reporting and forwards its events into the app's own
 * statistics and upload services. initBugly runs prepareConfig once, which reads the device id,
 * parses per-feature sampling from remote config and preloads the native crash library. It then
 * starts Apm on the main thread, and the Apm config callback runs configureApm, which installs a
 * logger, an extra-field supplier and a report listener and applies sampling. Fields are volatile
 * or concurrent because initialization, game calls and APM callbacks may come from different
 * threads.
 */
package app.analytics;

import sdk.bridge.DeviceTierHelper;
import sdk.bridge.OssUploadBridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.common.apm.Apm;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;
import com.common.apm.option.OptionConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.MemoryUtils;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.route.oss.OSSProvider;
import com.common.route.statistic.bugly.BuglyProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.RemoteConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import app.ads.bridge.StatisticFilter;
import app.ads.bridge.StatisticHelper2;

public class BuglyProviderImpl implements BuglyProvider {

    /**
     * Set inside the Apm config callback through initApmWithConfig or applyConfig, not when
     * initBugly returns.
     */
    private volatile boolean initialized;
    /**
     * Stays null when the remote value is empty or fails to parse; configureApm then keeps only
     * its default rates.
     */
    private volatile Map<String, Integer> samplingMap;
    private volatile String deviceId;
    /**
     * Set at the end of prepareConfig, even when its steps failed, so the preparation never runs
     * twice.
     */
    private volatile boolean preloaded;
    /**
     * Turned on by the first synchronous event report and never reset.
     */
    private volatile boolean happenedException = false;
    /**
     * Game-supplied fields copied into every event's extras; each value carries a formatted time
     * prefix.
     */
    private final ConcurrentHashMap<String, String> extras = new ConcurrentHashMap<>();

    /**
     * Keeps at most 500 characters; for example an 800-character stack keeps its first 500, and
     * null or empty becomes "".
     */
    private String truncate(String s) {
        if (TextUtils.isEmpty(s)) return "";
        return s.length() > 500 ? s.substring(0, 500) : s;
    }

    /**
     * Every APM log line is routed to the debug log whatever its level.
     */
    private static void printLog(String tag, String msg, int level) {
        DebugFlags.debug(tag, msg);
    }

    /**
     * 预热：获取 deviceId、解析 sampling 并预加载 ApmCrash 库。
     */
    private void prepareConfig() {
        if (preloaded) {
            return;
        }
        try {
            // Each step has its own try, so a failure in one still lets the other two run;
            // Throwable is caught because loading a library can throw errors.
            deviceId = DevicesUtils.getDeviceId();
        } catch (Throwable e) {
            DebugFlags.warn("COM-BuglyProvider", "prepare deviceId error: " + e.getMessage());
        }

        try {
            // Expected as a JSON object of names to integers, such as {"Javacrash":50};
            // configureApm reads the keys it knows.
            String sam = RemoteConfig.getString("APMReport_sampling");
            DebugFlags.debug("COM-BuglyProvider", "sampling:" + sam);
            if (!TextUtils.isEmpty(sam)) {
                Type type = new TypeToken<Map<String, Integer>>() {
                }.getType();
                samplingMap = new Gson().fromJson(sam, type);
            }
        } catch (Exception e) {
            DebugFlags.debug("COM-BuglyProvider", "parse sampling error: " + e.getMessage());
        }

        try {
            OptionConfig option = Apm.getOptionConfig();
            // The native library is loaded only when native crash or ANR capture is on in the APM
            // options.
            if (option.isEnableNativeCrash() || option.isEnableAnr()) {
                System.loadLibrary("ApmCrash");
            }
        } catch (Throwable e) {
            DebugFlags.warn("COM-BuglyProvider", "preload ApmCrash error: " + e.getMessage());
        }

        preloaded = true;
    }

    private void initApmWithConfig(Context context, OptionConfig option) {
        configureApm(context, option);
        initialized = true;
    }

    /**
     * 日志上报方法
     */
    private void reportAppException(int type, String error_msg, String error_stack) {
        // Builds one "app_exception" event with memory sizes divided by 1024*1024, so 4294967296
        // becomes 4096, and message and stack cut to 500 characters.
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("exception_type", type);
        data.put("device_low_memory", MemoryUtils.isLowMemory(UserAppHelper.getApplication()));
        data.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
        data.put("device_avail_memory_size", (int) (DevicesUtils.getAvailMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
        data.put("game_name", StatisticFilter.getInstance().getGameName());
        data.put("mode_name", StatisticFilter.getInstance().getModeName());
        data.put("mode_level", StatisticFilter.getInstance().getModeLevel());
        data.put("error_msg", truncate(error_msg));
        data.put("error_stack", truncate(error_stack));
        AppInitHelper.reportEvent("app_exception", data);
        // Type 4 additionally triggers the device tier stub setup after the event is sent.
        if (type == 4) {
            DeviceTierHelper.initStub();
        }
    }

    private ArrayMap extraData(Context context) {
        return buildExtras(context);
    }

    private void initApm(Context context) {
        Apm.init(context, option -> applyConfig(context, option));
    }

    /**
     * Times always use the Asia/Shanghai zone, whatever the device zone, so values from different
     * devices line up.
     */
    private String formatTime(long ts) {
        return DisplayUtils.format(ts, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * Builds the fixed device and game fields first, then copies extras, so an extra with the same
     * key, such as "network", replaces the fixed value.
     */
    private ArrayMap<String, Object> buildExtras(Context context) {
        String language = DevicesUtils.getLanguage(context);
        String countryCode = DevicesUtils.getCountry(context);
        String installVer = ChannelChecker.getInstance().getInstallVersion(context);
        String installationTime = formatTime(ChannelChecker.getInstance().getInstallTime(context));//安装时间
        String NetWorkName = NetworkUtils.getNetworkName(context);

        ArrayMap<String, Object> extraData = new ArrayMap<>(8);
        extraData.put("sys_language", language);
        extraData.put("country", countryCode);
        extraData.put("install_ver", installVer);
        extraData.put("install_time", installationTime);
        extraData.put("network", NetWorkName);
        extraData.put("game_name", StatisticFilter.getInstance().getGameName());
        extraData.put("mode_name", StatisticFilter.getInstance().getModeName());
        extraData.put("mode_level", String.valueOf(StatisticFilter.getInstance().getModeLevel()));

        if (!extras.isEmpty()) {
            // Iterating the concurrent map tolerates game calls that add extras at the same time.
            for (String key : extras.keySet()) {
                extraData.put(key, extras.get(key));
            }
        }
        return extraData;
    }

    private void applyConfig(Context context, OptionConfig option) {
        configureApm(context, option);
        initialized = true;
    }

    @Override
    public boolean isSupportAPM() {
        return true;
    }


    @Override
    public void reportActiveEvent(String id, Map<String, Object> map) {
        Apm.reportActiveEvent(id, map);
    }

    /**
     * Returns false at once for an empty argument or a missing file. The one-element array lets
     * the anonymous listener write the flag, and the value returned is whatever it holds when
     * uploadFile returns: true unless onFailed ran before then.
     */
    public boolean uploadLogFile(String eventLogPath, String fileName) {
        if (TextUtils.isEmpty(eventLogPath) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File txtFile = new File(eventLogPath);
        if (!txtFile.exists()) {
            return false;
        }

        final boolean[] upSucess = {true};
        OssUploadBridge.uploadFile("bugly", "ApmLog", fileName, eventLogPath, true, new OSSProvider.OnUploadListener() {
            @Override
            public void onSuccess() {
                upSucess[0] = true;
                DebugFlags.debug("COM-BuglyProvider", fileName + " file upload sus");
            }

            @Override
            public void onFailed(Exception e) {
                upSucess[0] = false;
                DebugFlags.debug("COM-BuglyProvider", fileName + " file upload fail:" + e.getMessage());
            }
        });
        return upSucess[0];
    }

    @Override
    public void initBugly(Context context) {
        // A null context is rejected before any state changes.
        if (context == null) {
            DebugFlags.warn("COM-BuglyProvider", "buglyPro init error! Context is null");
            return;
        }
        // Once the config callback has run, later calls only log a warning.
        if (initialized) {
            DebugFlags.warn("COM-BuglyProvider", "buglyPro has initialized !");
            return;
        }
        // 预先准备配置
        prepareConfig();

        // Both branches end in configureApm through the Apm callback; off the main thread the init
        // is posted to the front of the main queue so it runs before other pending main-thread
        // work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 已在主线程就直接初始化
            Apm.init(context, option -> initApmWithConfig(context, option));
        } else {
            new Handler(Looper.getMainLooper())
                    .postAtFrontOfQueue(() -> initApm(context));
        }
    }


    @Override
    public boolean isHappenException() {
        return happenedException;
    }

    @Override
    public void postCatchedException(Throwable throwable) {
        Apm.reportJavaException(throwable);
    }

    @Override
    public void reportException(int crashTypeId, String errMsg, String errStack, String throwable, boolean isKillProcess) {
        // The work runs on the task scheduler, sending the Unity-side exception to APM and then an
        // "app_exception" event with type 3 built from the same strings.
        final int type = crashTypeId;
        TaskScheduler.submit(new NamedTask("apm-upload-file") {
            @Override
            protected void execute() {
                Apm.reportU3dException(type, errMsg, errStack, throwable, isKillProcess);
                reportAppException(3, errStack, throwable);
            }
        });

    }

    @Override
    public void setExceptionExtrasFromGameStatic(String key, String value) {
        long now = System.currentTimeMillis();
        // Stored as "<time>:<value>", so each key keeps only its latest value with the moment it
        // was set.
        extras.put(key, formatTime(now) + ":" + value);
    }

    private void configureApm(Context context, OptionConfig option) {
        // The supplier is called by Apm each time it needs extras, so it sees the current game
        // mode and extras, not a snapshot.
        ILogger iLogger = (tag, msg, level) -> printLog(tag, msg, level);
        EventDataExtInterface eventDataExtInterface = () -> extraData(context);
        EventDataReportInterface eventDataReportListener = new EventDataReportInterface() {

            @Override
            public void eventDataReport(EventBean eventBean, boolean isSync) {
                if (DebugFlags.isDebugEnabled()) {
                    DebugFlags.debug("COM-BuglyProvider", "eventName:" + eventBean.getEventName() + " paramsSize:" + eventBean.getUploadFields().size());
                }
                // A synchronous report marks that an exception happened and sends the
                // "app_exception" event before the APM event is tracked; the user data flush
                // follows trackEvent.
                if (isSync) {
                    happenedException = true;
                    reportAppException(eventBean.getCrashType(), "", eventBean.getCrashStack());
                }

                StatisticHelper2.trackEvent(eventBean.getEventName(), eventBean.getUploadFields());
                
                if (isSync) {
                    StatisticHelper2.flushUserData();
                }
            }

            @Override
            public boolean eventLogReport(String path, String fileName) {
                DebugFlags.debug("COM-BuglyProvider", "path:" + path + " fileName:" + fileName);
                return uploadLogFile(path, fileName);
            }

            @Override
            public void newEventDataReport(String event, HashMap<String, Object> data) {
                DebugFlags.debug("COM-BuglyProvider", "eventId:" + event);
                AppInitHelper.reportEvent(event, data);
            }

        };

        // The device id is set only when prepareConfig obtained one; otherwise Apm keeps its own.
        if (!TextUtils.isEmpty(deviceId)) {
            option.setDeviceId(deviceId);
        }
        option.setDebugMode(UserAppHelper.isDebugBuild());
        option.setBigImageReport(false);
        option.setEventDataExtInterface(eventDataExtInterface);
        option.setEventDataReportListener(eventDataReportListener);
        option.setLogger(iLogger);
        // 默认各个功能的采样率设置
        option.setSampling(100, 100, 100, 50);

        if (samplingMap == null) return;

        try {
            //采样值解析
            Integer sam;
            // Each key is optional; for the two signal switches only the value 1 turns them on and
            // any other number turns them off.
            if ((sam = samplingMap.get("Javacrash")) != null) {
                option.setJavaCrashSampling(sam);
            }
            if ((sam = samplingMap.get("Nativecrash")) != null) {
                option.setNativeCrashSampling(sam);
            }
            if ((sam = samplingMap.get("ANR")) != null) {
                option.setAnrSampling(sam);
            }
            if ((sam = samplingMap.get("Error")) != null) {
                option.setErrorSampling(sam);
            }
            if ((sam = samplingMap.get("is_enable_signal_chaining")) != null) {
                option.setEnableSignalChaining(sam == 1);
            }
            if ((sam = samplingMap.get("is_enable_signal_watcher")) != null) {
                option.setEnableSignalWatcher(sam == 1);
            }
        } catch (Exception e) {
            DebugFlags.debug("COM-BuglyProvider", "parse sampling error: " + e.getMessage());
        }
    }


}

/*
 * Serves as the static entry point of the APM framework. init applies caller options to one shared
 * OptionConfig, stores the context, registers the monitoring abilities and uploads leftover
 * failure logs on a background thread. Each reporting method runs checkInit first and then hands
 * work to the event report interface or ErrorReportAbility, so calls made before a successful init
 * throw in debug mode and are dropped otherwise. The native test methods skip that check and call
 * the native crash triggers directly.
 */
package com.common.apm;

import apm.ActivityMonitorAbility;
import apm.BigImageAbility;
import apm.ErrorReportAbility;
import apm.JavaCrashHandler;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.EventBean;
import com.common.apm.bean.NamedEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.VoidReturnFunction;
import com.common.apm.option.OptionConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import report.GameRevenueReporter;

import apm.util.ApmLogger;
import apm.util.FileUtils;
import apm.util.ProcessNameUtils;
import apm.util.SystemInfo;

/**
 * APM工具核心类
 */
@Keep
public class Apm {
    private static final String TAG = "APM";

    /**
     * Created once and shared with every ability; the init callback changes this same instance, so
     * options must be set before init registers the abilities.
     */
    private static final OptionConfig sOptionConfig = new OptionConfig();

    /**
     * Set only after a non-null context is stored, so a failed init can be retried.
     */
    private static boolean sHasInit = false;

    /**
     * 返回APM的参数配置工具
     */
    public static OptionConfig getOptionConfig() {
        return sOptionConfig;
    }

    private static boolean checkInit() {
        if (!sHasInit) {
            if (sOptionConfig.isDebugMode()) {
                throw new IllegalStateException("please init APM first!");
            } else {
                Log.d(TAG, "please init APM first!");
                return false;
            }
        }
        return true;
    }

    public static void reportAnrCollectFailEvent(int type, String msg) {
        if (!checkInit()) {
            return;
        }
        // When the config has no report interface, the call ends with only a log line and no event
        // is sent.
        GameRevenueReporter dataHelper = GameRevenueReporter.create(sOptionConfig);
        final EventDataReportInterface eventReportInterface = dataHelper.config.getDataReportInterface();
        if (eventReportInterface == null) {
            Log.i("UniversalDataHelper", "EventDataDoneCallback is null, don't do anything!");
            return;
        }
        // The type is sent as a string, e.g. 3 becomes "3", under the event name
        // anr_collect_failed.
        HashMap<String, Object> eventData = new HashMap<>(4);
        // type取值规则：1: SO库加载失败 2: ANR初始化失败 3: 采样过滤 4: 验证过滤 5: msg观测
        eventData.put("type", String.valueOf(type));
        eventData.put("msg", msg);
        eventReportInterface.newEventDataReport("anr_collect_failed", eventData);
    }

    /**
     * 上报主动调用事件
     *
     * @param eventId   事件ID
     * @param eventData 扩展参数
     */
    public static void reportActiveEvent(String eventId, Map<String, Object> eventData) {
        if (!checkInit()) {
            return;
        }

        GameRevenueReporter dataHelper = GameRevenueReporter.create(sOptionConfig);
        final EventDataReportInterface eventReportInterface = dataHelper.config.getDataReportInterface();
        if (eventReportInterface == null) {
            Log.i("UniversalDataHelper", "EventDataDoneCallback is null, don't do anything!");
            return;
        }

        // 事件默认增加SDK版本号、系统版本与内存大小(MB)
        EventBean params = new NamedEvent(eventId);
        params.put("apm_version", dataHelper.config.getSDKVersion());
        params.put("_os_version", SystemInfo.getOsVersion());
        // Total memory is converted from bytes to MB and cast to int, e.g. 4294967296 / 1048576 =
        // 4096.
        params.put("_memory_size", (int) (SystemInfo.getTotalMemory(dataHelper.config.getContext()) / (1024 * 1024)));
        // Caller data is added after the three defaults, and the event goes through
        // eventDataReport with false rather than through newEventDataReport.
        params.putAll(eventData);
        eventReportInterface.eventDataReport(params, false);
    }

    /**
     * 上报异常
     *
     * @param throwable 异常
     */
    public static void reportJavaException(Throwable throwable) {
        if (!checkInit()) {
            return;
        }
        ErrorReportAbility.getInstance().reportJavaException(throwable);
    }

    /**
     * 上报 U3D 异常
     */
    public static void reportU3dException(int traceType, String type, String msg, String srcTra, boolean stackTrace) {
        if (!checkInit()) {
            return;
        }
        ErrorReportAbility.getInstance().reportUnityError(traceType, type, msg, srcTra, stackTrace);
    }

    /**
     * The test triggers do not call checkInit; the constants below pick the signal, and the first
     * argument of nativeTestCrashWithType is 1 for the native-thread variant and 0 otherwise.
     */
    public static void nativeTestCrash() {
        NativeReportAbility.nativeTestCrash(NATIVE_TEST_SIGSEGV);
    }

    public static void nativeTestCrashInNativeThread() {
        NativeReportAbility.nativeTestCrashWithType(1, NATIVE_TEST_SIGSEGV);
    }

    public static void nativeTestAbort() {
        NativeReportAbility.nativeTestCrashWithType(0, NATIVE_TEST_SIGABRT);
    }

    public static void nativeTestFpe() {
        NativeReportAbility.nativeTestCrashWithType(0, NATIVE_TEST_SIGFPE);
    }

    private static final int NATIVE_TEST_SIGSEGV = 0;
    private static final int NATIVE_TEST_SIGABRT = 1;
    private static final int NATIVE_TEST_SIGFPE = 2;

    /**
     * 初始化APM框架
     */
    public static void init(Context context, VoidReturnFunction<OptionConfig> optionCallback) {
        if (sHasInit) {
            return;
        }

        // The callback runs before the context check, so its option changes stay in sOptionConfig
        // even when init then bails out.
        if (optionCallback != null) {
            optionCallback.operate(sOptionConfig);
        }

        if (context == null) {
            if (sOptionConfig.isDebugMode()) {
                throw new NullPointerException("APM init param error! context is null!");
            } else {
                Log.e(TAG, "APM init param error! context is null!");
            }
            return;
        }

        // The context must be in the config before registerAbility, because native setup reads it
        // for the library and output paths.
        sOptionConfig.setContext(context);

        // Marking init done before registering lets calls made back into Apm during registration
        // pass checkInit; for example, a library load failure reports through
        // reportAnrCollectFailEvent.
        sHasInit = true;
        // 注册服务
        registerAbility();

        checkFailReportLog(context);
    }

    private static void checkFailReportLog(Context context) {
        if (null == sOptionConfig.getDataReportInterface()) {
            return;
        }

        // Runs off the caller's thread under the name apm_upload_fail.
        ProcessNameUtils.runOnNewThread(() -> {
            File[] logFiles = FileUtils.getLogFiles(context);
            if (null == logFiles) {
                return;
            }

            for (File logFile : logFiles) {
                // Only names containing an underscore are uploaded, and the text before the first
                // underscore is the event type, e.g. crash_1.log gives crash.
                if (!logFile.getName().contains("_")) {
                    continue;
                }

                String[] eventTypes = logFile.getName().split("_");
                String eventType = eventTypes[0];
                boolean result = sOptionConfig.getDataReportInterface().eventLogReport(logFile.getAbsolutePath(), eventType);
                // A file is deleted only after a successful upload, so failed ones remain for the
                // next init.
                if (result) {
                    FileUtils.deleteFile(logFile.getAbsolutePath());
                }
            }

        }, "apm_upload_fail", false);
    }

    private static void registerAbility() {
        ActivityMonitorAbility.getInstance().register(sOptionConfig);
        if (sOptionConfig.isBigImageReport()) {
            BigImageAbility.getInstance().init(sOptionConfig);
        }

        if (sOptionConfig.isEnableJavaCrash()) {
            // Double-checked creation of the one shared handler; its config is refreshed even when
            // the handler already exists.
            if (JavaCrashHandler.instance == null) {
                synchronized (JavaCrashHandler.class) {
                    if (JavaCrashHandler.instance == null) {
                        JavaCrashHandler.instance = new JavaCrashHandler();
                    }
                }
            }
            JavaCrashHandler handler = JavaCrashHandler.instance;
            handler.config = sOptionConfig;
            String registerMsg;
            // The registered flag keeps a second registration from saving this handler as its own
            // default, which would make it chain to itself.
            if (handler.registered) {
                registerMsg = "has registered!";
            } else {
                handler.registered = true;
                ApmLogger.log("CrashJavaReportAbility", "start register", Log.INFO);
                // 保留原有的默认异常处理器，再替换为自身
                handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(handler);
                registerMsg = "end register";
            }
            ApmLogger.log("CrashJavaReportAbility", registerMsg, Log.INFO);
        }

        // Native setup runs only when native crash or ANR capture is enabled.
        if (sOptionConfig.isEnableNativeCrash() || sOptionConfig.isEnableAnr()) {
            NativeReportAbility.getInstance().initNativeReport(sOptionConfig);
        }

        // ErrorReportAbility receives the config last; reportJavaException and reportU3dException
        // go through it.
        ErrorReportAbility.getInstance().config = sOptionConfig;
    }
}

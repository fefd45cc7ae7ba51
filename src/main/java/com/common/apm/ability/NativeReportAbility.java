/*
 * Connects the native crash and ANR library to Java reporting. initNativeReport loads the ApmCrash
 * library and starts the native layer, which then calls the static callbacks. Crash callbacks pass
 * a sampling check and then upload on a new thread. Trace callbacks pass a sampling check and a
 * check that the system lists this process as not responding, and then upload. Four shared atomic
 * counters track traces through these steps and appear in messages as count/detected. Load or init
 * failures, filtered traces and native messages are reported through Apm.reportAnrCollectFailEvent
 * as types 1 to 5.
 */
package com.common.apm.ability;

import apm.ApmAbility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.common.apm.Apm;
import com.common.apm.bean.FileEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import event.EventType2;

import report.GameRevenueReporter;

import apm.util.ApmLogger;
import apm.util.DiagnosticDumper;
import apm.util.FileUtils;
import apm.util.ProcessNameUtils;

public class NativeReportAbility extends ApmAbility {
    /**
     * Incremented on every trace callback, including ones with an empty file, and used as the
     * denominator of the other counts.
     */
    public static final AtomicInteger nativeDetectedCount = new AtomicInteger(0);
    public static final AtomicInteger verifyFilteredCount = new AtomicInteger(0);
    public static final AtomicInteger reportedCount = new AtomicInteger(0);
    public static final AtomicInteger samplingFilteredCount = new AtomicInteger(0);

    /**
     * Double-checked locking on the volatile instance creates only one object, even when several
     * threads make the first call at once.
     */
    public static NativeReportAbility getInstance() {
        if (null == instance) {
            synchronized (NativeReportAbility.class) {
                if (null == instance) {
                    instance = new NativeReportAbility();
                }
            }
        }
        return instance;
    }

    public static volatile NativeReportAbility instance;

    /**
     * Set only after nativeInit returns 0; notifyJavaCrashed checks it, so no native call is made
     * when loading or init failed.
     */
    public boolean nativeInitialized = false;

    public final void initNativeReport(final OptionConfig config) {
        this.config = config;
        //按配置加载crash模块
        boolean enableNativeCrash = config.isEnableNativeCrash();
        boolean isEnableAnr = config.isEnableAnr();
        // Settings are logged before the early return, so they appear even when both features are
        // off.
        ApmLogger.log("NativeReportAbility", "nativeCrash: " + enableNativeCrash + " isEnableAnr:" + isEnableAnr, Log.INFO);
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int sampling = config.getAnrSampling();
        ApmLogger.log("NativeReportAbility", "[ANR_INIT] anrSampling=" + sampling
                + " api=" + sdkInt + " device=" + manufacturer + "_" + model, Log.INFO);
        //如果两种上报配置都是关闭的，直接返回
        if (!config.isEnableNativeCrash() && !config.isEnableAnr()) {
            return;
        }

        try {
            // A load failure is reported as type 1 and leaves nativeInitialized false.
            System.loadLibrary("ApmCrash");
        } catch (Throwable e) {
            String detail = "[ANR_INIT] so_load_failed device=" + Build.MANUFACTURER + "_" + Build.MODEL
                    + " api=" + Build.VERSION.SDK_INT + " err=" + e.getMessage();
            ApmLogger.log("NativeReportAbility", detail, Log.ERROR);
            Apm.reportAnrCollectFailEvent(1, detail);
            return;
        }

        Context context = config.getContext();
        final String libraryDir = context.getApplicationInfo().nativeLibraryDir;
        // Native output goes to an APM folder under the app's files directory, e.g.
        // <filesDir>/APM.
        final String outPutRoot = context.getFilesDir() + "/APM";
        // Dump on crash is passed as false, crash and ANR logging as true, and signal chaining and
        // the signal watcher come from the config.
        int result = nativeInit(sdkInt, libraryDir, outPutRoot, enableNativeCrash, false, true, isEnableAnr, true, config.isEnableSignalChaining(), config.isEnableSignalWatcher());

        // Any non-zero native result counts as failure and is reported as type 2 along with the
        // code.
        if (result != 0) {
            String detail = "[ANR_INIT] native_init_failed result=" + result + " device=" + manufacturer + "_" + model
                    + " api=" + sdkInt;
            ApmLogger.log("NativeReportAbility", detail, Log.ERROR);
            Apm.reportAnrCollectFailEvent(2, detail);
        } else {
            nativeInitialized = true;
            ApmLogger.log("NativeReportAbility", "[ANR_INIT] success device=" + manufacturer + "_" + model
                    + " api=" + sdkInt, Log.INFO);
            // The watcher starts only after a successful init and only with ANR capture on; its
            // result is logged but not acted on.
            if (isEnableAnr && config.isEnableSignalWatcher()) {
                int watcherResult = nativeStartSignalWatcher();
                ApmLogger.log("NativeReportAbility", "[ANR_INIT] signal watcher started, result=" + watcherResult, Log.INFO);
            }
        }

    }

    public final void notifyJavaCrashed() {
        if (nativeInitialized && config.isEnableAnr()) {
            nativeNotifyJavaCrashed();
        }
    }

    @Keep
    private static native int nativeInit(int sdkInt, String libraryDir, String outputRoot, boolean enableNativeCrash, boolean enableDumpOnCrash, boolean enableCrashLogging, boolean enableAnr, boolean enableAnrLogging, boolean enableSignalChaining, boolean enableSignalWatcher);

    @Keep
    private static native void nativeNotifyJavaCrashed();

    @Keep
    private static native int nativeStartSignalWatcher();

    @Keep
    private static native void nativeStopSignalWatcher();

    @Keep
    public static native void nativeTestCrash(int type);

    @Keep
    public static native void nativeTestCrashWithType(int threadType, int signalType);

    @Keep
    private static void crashCallback(String crashFile, String stackInfo, boolean isNative, boolean isCrashInMainThread, String crashInThread, int crashTid) {
        handleNativeCrash(crashTid, crashFile, stackInfo, crashInThread, isCrashInMainThread);
    }

    public static void handleNativeCrash(int crashTid, String crashFile, String stackInfo, String crashInThread, boolean isCrashInMainThread) {
        Log.e("NativeReportAbility", "crashCallback: " + crashFile + "\n" + stackInfo);
        OptionConfig config = Apm.getOptionConfig();
        // A crash that fails sampling is dropped and its file deleted before any upload is tried.
        boolean isSample = isSampled(config.getNativeCrashSampling());
        if (!isSample) {
            ApmLogger.log("NativeReportAbility", "Check native crash sampling failed, drop it.", Log.INFO);
            FileUtils.deleteFile(crashFile);
            return;
        }

        final EventDataReportInterface eventDataReportInterface = config.getDataReportInterface();
        // The upload needs both a file path and a report interface; otherwise the crash file is
        // left in place.
        if (!TextUtils.isEmpty(crashFile) && null != eventDataReportInterface) {
            ProcessNameUtils.runOnNewThread(() -> reportNativeCrash(config, crashFile, isCrashInMainThread, crashInThread, crashTid, stackInfo, eventDataReportInterface), "apm_native_upload", true);
        }
    }

    @Keep
    private static void traceCallbackBeforeDump() {
        // Logs only a timestamp, which can be paired with the slow-callback log in handleAnrTrace
        // to see the gap between them.
        Log.i("NativeReportAbility", "trace fast callback time: " + System.currentTimeMillis());
    }

    @Keep
    private static void nativeEventCallback(String msg) {
        ApmLogger.log("NativeReportAbility", "[ANR_EVENT] received native msg: " + msg, Log.INFO);
        // 消息按 | 最多拆成三段
        String detail = msg;
        // The limit of 3 keeps any later '|' inside the last part, e.g. a|b|c|d gives handler c|d;
        // the first part is not used in the detail.
        String[] parts = msg.split("\\|", 3);
        if (parts.length == 3) {
            detail = "SIG_COVERED: hijacked by " + parts[1] + " (handler=" + parts[2] + ")";
        }

        // Checked here so that a drop is logged with the raw message before the type 5 report is
        // attempted.
        if (Apm.getOptionConfig().getDataReportInterface() == null) {
            ApmLogger.log("NativeReportAbility",
                    "[ANR_EVENT] DataReportInterface is null, drop msg=" + msg, Log.ERROR);
            return;
        }
        Apm.reportAnrCollectFailEvent(5, detail);
    }

    @Keep
    private static void traceCallback(String crashFile, String extraInfo) {
        handleAnrTrace(crashFile);
    }

    public static void handleAnrTrace(String crashFile) {
        Log.i("NativeReportAbility", "trace slow callback time: " + System.currentTimeMillis());

        // Counted before the empty-file check, so empty traces add to the detected total but to no
        // other counter.
        int detected = nativeDetectedCount.incrementAndGet();
        ApmLogger.log("NativeReportAbility",
                "[ANR_FUNNEL] native_detected=" + detected
                        + " device=" + Build.MANUFACTURER + "_" + Build.MODEL
                        + " api=" + Build.VERSION.SDK_INT, Log.INFO);

        if (TextUtils.isEmpty(crashFile)) {
            return;
        }
        OptionConfig config = Apm.getOptionConfig();
        // A sampled-out trace increments samplingFilteredCount, deletes its file and reports type
        // 3; "sampling_filtered=2/5" means 2 of 5 detected traces.
        boolean isSample = isSampled(config.getAnrSampling());
        if (!isSample) {
            int skipped = samplingFilteredCount.incrementAndGet();
            String skipMsg = "[ANR_FUNNEL] sampling_filtered=" + skipped + "/" + detected
                    + " sampling=" + config.getAnrSampling();
            FileUtils.deleteFile(crashFile);
            ApmLogger.log("NativeReportAbility", skipMsg, Log.INFO);
            Apm.reportAnrCollectFailEvent(3, skipMsg);
            return;
        }

        Context context = config.getContext();
        // 轮询 ActivityManager，确认本进程处于 NOT_RESPONDING 状态（最多 40 次，每次间隔 500ms）
        long verifyStart = System.currentTimeMillis();
        // Polling runs on the calling thread and can block it for up to 40 × 500 ms, about 20 s,
        // since a sleep also follows the last attempt.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean verified = false;
        // Without an ActivityManager no attempt runs, verified stays false, and the trace is
        // filtered as unverified.
        if (am != null) {
            int myPid = android.os.Process.myPid();
            for (int attempt = 0; attempt < 40; attempt++) {
                List<ActivityManager.ProcessErrorStateInfo> errorStates = am.getProcessesInErrorState();
                if (errorStates != null) {
                    for (ActivityManager.ProcessErrorStateInfo errorInfo : errorStates) {
                        // Only an entry for this pid in the NOT_RESPONDING condition confirms the
                        // ANR; entries in other error conditions do not.
                        if (errorInfo.pid == myPid && errorInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            verified = true;
                            break;
                        }
                    }
                }
                if (verified) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }
        }
        long verifyElapsed = System.currentTimeMillis() - verifyStart;

        // An unconfirmed trace is logged with the time spent, its file is deleted, and type 4 is
        // reported.
        if (!verified) {
            int filtered = verifyFilteredCount.incrementAndGet();
            String filterMsg = "[ANR_FUNNEL] verify_filtered=" + filtered + "/" + detected
                    + " elapsed=" + verifyElapsed + "ms"
                    + " device=" + Build.MANUFACTURER + "_" + Build.MODEL
                    + " api=" + Build.VERSION.SDK_INT;
            ApmLogger.log("NativeReportAbility", filterMsg, Log.ERROR);
            FileUtils.deleteFile(crashFile);
            Apm.reportAnrCollectFailEvent(4, filterMsg);
            return;
        }

        // Counted before the interface check, so reported counts traces that passed verification
        // even if no upload follows.
        int reported = reportedCount.incrementAndGet();
        ApmLogger.log("NativeReportAbility",
                "[ANR_FUNNEL] reported=" + reported + "/" + detected
                        + " verifyElapsed=" + verifyElapsed + "ms", Log.INFO);

        final EventDataReportInterface eventDataReportInterface = config.getDataReportInterface();
        if (eventDataReportInterface != null) {
            // The upload runs on a new thread named apm_anr_upload, so file and stack work stays
            // off the callback thread.
            ProcessNameUtils.runOnNewThread(() -> reportAnr(crashFile, config, context, eventDataReportInterface), "apm_anr_upload", false);
        }
    }

    public static void reportAnr(String crashFile, OptionConfig config, Context context, EventDataReportInterface eventDataReportInterface) {
        // Builds the event from the trace file, the shared common parameters and the main thread's
        // tag and stack, then attaches process limits and other threads' stacks as log entries
        // before passing it to report.
        final FileEvent errorLogEvent = new FileEvent(EventType2.ANR, crashFile);
        errorLogEvent.putAll(GameRevenueReporter.create(config).getCommonParams());
        final Thread mainThread = Looper.getMainLooper().getThread();
        String threadTag = ProcessNameUtils.getThreadTag(context, mainThread);
        errorLogEvent.put("error_process_thread", threadTag);
        String stackTrace = DiagnosticDumper.getMainOrNamedStack(true, "");
        errorLogEvent.put("error_thread_stack_trace", stackTrace);

        errorLogEvent.writeLogEntry(context, "processLimits", DiagnosticDumper.getProcessLimits());
        errorLogEvent.writeLogEntry(context, "otherThread", DiagnosticDumper.getThreadStacks("main"));
        report(context, errorLogEvent, config, eventDataReportInterface, true, true, null);
    }

    public static void reportNativeCrash(OptionConfig config, String crashFile, boolean isCrashInMainThread, String crashInThread, int crashTid, String stackInfo, EventDataReportInterface eventDataReportInterface) {
        Context context = config.getContext();
        final FileEvent errorLogEvent = new FileEvent(EventType2.CRASH_NATIVE, crashFile);
        errorLogEvent.putAll(GameRevenueReporter.create(config).getCommonParams());
        // The tag has the form process(pid)#thread(tid), e.g. app(1200)#main(1200) for a
        // main-thread crash.
        String threadName = isCrashInMainThread ? "main" : crashInThread;
        String threadTag = ProcessNameUtils.getProcessName(context) + "(" + android.os.Process.myPid() + ")#" + threadName + "(" + crashTid + ")";
        errorLogEvent.put("error_process_thread", threadTag);
        String crashThreadStack = DiagnosticDumper.getMainOrNamedStack(isCrashInMainThread, crashInThread);
        // The native stack is the callback text, or is read back from the crash file when that
        // text is empty; the Java stack of the crashing thread follows on a new line.
        String nativeStack = TextUtils.isEmpty(stackInfo) ? DiagnosticDumper.readCrashStack(crashFile) : stackInfo;
        errorLogEvent.put("error_thread_stack_trace", nativeStack + "\n" + crashThreadStack);
        errorLogEvent.writeLogEntry(context, "otherThread", DiagnosticDumper.getThreadStacks(crashInThread));
        report(context, errorLogEvent, config, eventDataReportInterface, true, true, null);
    }

}

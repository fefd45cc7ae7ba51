/*
 * Reports uncaught Java exceptions, then hands each one on to the previously installed handler.
 * uncaughtException first captures logcat text and calls handleUncaught. handleUncaught drops the
 * crash if it is not sampled, notifies the native report ability, and passes reporting to another
 * thread. reportCrashData builds the event from the root cause's stack trace and classifies it as
 * an OOM or a Java crash. Any Exception thrown while handling is swallowed, so the chained handler
 * still runs.
 */
package apm;

import android.content.Context;
import android.util.Log;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.FileEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

import event.EventType2;
import report.GameRevenueReporter;
import apm.util.ApmLogger;
import apm.util.DiagnosticDumper;
import apm.util.ProcessNameUtils;

public final class JavaCrashHandler extends ApmAbility implements Thread.UncaughtExceptionHandler {

    public static volatile JavaCrashHandler instance;

    /**
     * Handler called after reporting, so earlier crash behaviour is kept; when null, nothing is
     * chained.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public boolean registered;

    /**
     * Sampling is checked before any other work, so an unsampled crash produces only an info log
     * and no native notification.
     */
    public final void handleUncaught(Thread thread, Throwable throwable, String log) {

        // sampling check
        if (!ApmAbility.isSampled(config.getJavaCrashSampling())) {
            String exception = throwable != null ? throwable.getClass().getName() : "UnknownException";
            ApmLogger.log("CrashJavaReportAbility", "Check java crash sampling failed, drop it, exception name: " + exception, Log.INFO);
            return;
        }

        ApmLogger.log("CrashJavaReportAbility", "receive uncaught exception", Log.INFO);
        final EventDataReportInterface reportInterface = config.getDataReportInterface();

        // The native side is notified even when no report interface is configured.
        NativeReportAbility.getInstance().notifyJavaCrashed();

        if (reportInterface != null) {

            // Only an upload needs the report interface; the thread, throwable and captured logcat
            // are passed unchanged into reportCrashData.
            ProcessNameUtils.runOnNewThread(() -> reportCrashData(throwable, thread, reportInterface, log), "apm_javaCrash_upload", true);
        }

    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {

        String log = null;

        // Logcat is read first; if that fails, log stays null and the report goes ahead without
        // it.
        try {
            log = DiagnosticDumper.getLogcat(config.getLogcatMaxLines());
        } catch (Exception ignored) {

        }

        // Swallowing failures here keeps the default handler below reachable.
        try {
            handleUncaught(thread, throwable, log);
        } catch (Exception e) {
            ApmLogger.log("CrashJavaReportAbility", "handleException failed", Log.INFO);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Builds a FileEvent from the deepest cause; for example, a RuntimeException wrapping an
     * OutOfMemoryError is reported as OOM with the inner error's trace only.
     */
    public final void reportCrashData(Throwable e, Thread thread,
                                      EventDataReportInterface reportInterface, String log) {

        final Context ctx = config.getContext();

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        Throwable throwable = e;

        // walk down to the root cause
        while (throwable != null) {

            Throwable causeEx = throwable.getCause();
            if (causeEx == null) {
                break;
            }
            throwable = causeEx;
        }

        String stackTrace = "";
        if (throwable != null) {
            throwable.printStackTrace(printWriter);
            stackTrace = stringWriter.toString();
        }

        // Classification is a plain text search, so the name appearing anywhere in the printed
        // trace, message included, selects OOM.
        boolean oom = stackTrace.contains("OutOfMemoryError");
        EventType2 eventType = oom ? EventType2.OOM : EventType2.CRASH_JAVA;
        FileEvent eventData = new FileEvent(eventType);
        eventData.putAll(GameRevenueReporter.create(config).getCommonParams());
        eventData.put("error_process_thread", ProcessNameUtils.getThreadTag(ctx,
                thread));

        eventData.put("error_thread_stack_trace", stackTrace);
        // Stacks of the other threads, selected by the crashing thread's name.
        eventData.writeLogEntry(ctx, "otherThread",
                DiagnosticDumper.getThreadStacks(thread.getName()));

        // OOM events also carry the open-file list and the process limits.
        if (oom) {
            eventData.writeLogEntry(ctx, "", DiagnosticDumper.getOpenFileList());
            eventData.writeLogEntry(ctx, "processLimits", DiagnosticDumper.getProcessLimits());
        }

        report(ctx, eventData, config, reportInterface, true, false, log);
    }
}

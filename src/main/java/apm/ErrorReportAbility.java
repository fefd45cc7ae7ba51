/*
 * Singleton that turns Java exceptions and Unity errors into FileEvents and reports them. The
 * public report methods first apply the error sampling percentage and require a data report
 * interface. They then build and send the event on a new named thread, so callers do not wait on
 * file or upload work. Both builders add the common params, shorten long text with
 * truncateMessage, and send through ApmAbility.report, which attaches the lifecycle log and a
 * logcat dump.
 */
package apm;

import android.content.Context;

import com.common.apm.bean.FileEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

import event.EventType2;

import report.GameRevenueReporter;

import apm.util.ApmLogger;
import apm.util.ProcessNameUtils;

public final class ErrorReportAbility
        extends ApmAbility {

    public static volatile ErrorReportAbility instance;

    public static ErrorReportAbility getInstance() {
        if (instance == null) {
            synchronized (ErrorReportAbility.class) {
                if (instance == null) {
                    instance = new ErrorReportAbility();
                }
            }
        }
        return instance;
    }

    public final void buildJavaExceptionReport(Throwable cause, EventDataReportInterface dataReportInterface) {
        Context context = config.getContext();
        FileEvent event = new FileEvent(EventType2.EXCEPTION_JAVA);
        event.putAll(GameRevenueReporter.create(config).getCommonParams());
        StringWriter stackTraceWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTraceWriter);
        // Walks getCause down to the innermost throwable and prints only its trace. For a
        // RuntimeException wrapping an IOException wrapping a NullPointerException, only the
        // NullPointerException trace is sent.
        Throwable root = cause;
        while (root != null) {
            Throwable next = root.getCause();
            if (next == null) {
                break;
            }
            root = next;
        }
        String stackTrace;
        if (root != null) {
            root.printStackTrace(printWriter);
            stackTrace = stackTraceWriter.toString();
        } else {
            // A null cause gives an empty trace, which truncateMessage turns into the string
            // "null".
            stackTrace = "";
        }
        event.put("error_thread_stack_trace", truncateMessage(stackTrace));
        report(context, event, config, dataReportInterface, false, false, null);
    }

    public final void buildUnityErrorReport(String unityLogcat, int errorType, String errorName, String message, boolean quitProgram, EventDataReportInterface dataReportInterface) {
        Context context = config.getContext();
        FileEvent event = new FileEvent(EventType2.ERROR_U3D);
        event.putAll(GameRevenueReporter.create(config).getCommonParams());
        // The Unity log goes into the same stack-trace field as Java traces. report is still
        // called with fromUnity false, so a device logcat dump is attached as well.
        event.put("error_thread_stack_trace", truncateMessage(unityLogcat));
        event.put("unity_error_type", errorType);
        event.put("unity_error_name", errorName);
        event.put("unity_error_message", truncateMessage(message));
        event.put("unity_error_quit_program", quitProgram);
        report(context, event, config, dataReportInterface, false, false, null);
    }

    public final void reportJavaException(Throwable cause) {
        String message;
        // Sampling runs before any other check. A dropped exception is logged only by its class
        // name, or as UnknownException when the cause is null.
        if (!isSampled(this.config.getErrorSampling())) {
            if (cause != null) {
                message = cause.getClass().getName();
            } else {
                message = "UnknownException";
            }
            ApmLogger.log("ErrorReportAbility", "Check java exception sampling failed, drop it, exception name: ".concat(message), 4);
            return;
        }
        EventDataReportInterface dataReportInterface = this.config.getDataReportInterface();
        if (dataReportInterface == null) {
            return;
        }
        // Config and the common params are read again on the worker thread inside
        // buildJavaExceptionReport.
        ProcessNameUtils.runOnNewThread(() -> {
            buildJavaExceptionReport(cause, dataReportInterface);
        }, "apm_javaError_upload", false);
    }

    public final void reportUnityError(int errorType, String errorName, String message, String unityLogcat, boolean quitProgram) {
        // Uses the same sampling percentage as Java exceptions; on a miss, only the Unity error
        // name is logged and the error is dropped.
        if (!isSampled(this.config.getErrorSampling())) {
            ApmLogger.log("ErrorReportAbility", "Check u3d sampling failed, drop it, exception name: " + errorName, 4);
            return;
        }
        EventDataReportInterface dataReportInterface = this.config.getDataReportInterface();
        if (dataReportInterface == null) {
            return;
        }
        ProcessNameUtils.runOnNewThread(() -> {
            buildUnityErrorReport(unityLogcat, errorType, errorName, message, quitProgram, dataReportInterface);
        }, "apm_unityError_upload", false);
    }
}

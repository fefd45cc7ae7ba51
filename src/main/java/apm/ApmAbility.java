/*
 * Base class for the APM abilities. It holds the OptionConfig each subclass reports with and
 * provides sampling, message truncation and the shared report step. report appends the lifecycle
 * log and a logcat text to the event file, closes the file and hands the event to the reporting
 * interface. The file is then deleted once the log upload call returns true.
 */
package apm;

import android.content.Context;
import android.text.TextUtils;

import com.common.apm.bean.FileEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import apm.util.ApmLogger;
import apm.util.DiagnosticDumper;
import apm.util.FileUtils;

public abstract class ApmAbility {

    public OptionConfig config;

    public static boolean isSampled(int percent) {
        ApmLogger.log("Ability", "sampling number is " + percent, 4);
        // Zero or below never samples and 100 or above always does. Otherwise nextInt(100) gives 0
        // to 99, so a percent of 30 passes for the thirty values 0 to 29.
        if (percent <= 0) {
            return false;
        }
        if (percent >= 100) {
            return true;
        }
        int random = new Random().nextInt(100);
        ApmLogger.log("Ability", "random number is " + random, 4);
        return random < percent;
    }

    public static void report(Context context, FileEvent event, OptionConfig config, EventDataReportInterface dataReportInterface, boolean isJavaError, boolean fromUnity, String unityLogcat) {
        String log = ActivityMonitorAbility.getInstance().logBuffer.toString();
        event.writeLogEntry(context, "pageEvent", log);
        // A non-null unityLogcat is written unchanged; otherwise a fresh logcat of at most
        // getLogcatMaxLines lines is dumped. Both are skipped when fromUnity is true.
        if (!fromUnity) {
            if (unityLogcat == null) {
                unityLogcat = DiagnosticDumper.getLogcat(config.getLogcatMaxLines());
            }
            event.writeLogEntry(context, "logcat", unityLogcat);
        }
        if (event.logFile != null) {
            try {
                event.logFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataReportInterface.eventDataReport(event, isJavaError);
        // The file is deleted only when the log upload returns true, so an unsuccessful upload
        // leaves it on disk.
        if (dataReportInterface.eventLogReport(event.filePath, event.messageId)) {
            FileUtils.deleteFile(event.filePath);
        }
    }

    public final String truncateMessage(String message) {
        // Null or empty input gives the literal string "null". config must be set before this is
        // called.
        if (TextUtils.isEmpty(message)) {
            return "null";
        }
        int maxLogLength = config.getEventLogMaxSize();
        if (maxLogLength < 0) {
            return message;
        }
        // With a limit of 5, "abcdefgh" becomes "abcde... [Message exceeds 5 chars, truncated!]".
        // A negative limit disables truncation.
        if (message.length() > maxLogLength) {
            message = message.substring(0, maxLogLength) + String.format(Locale.US, "... [Message exceeds %d chars, truncated!]", maxLogLength);
        }
        return message;
    }
}

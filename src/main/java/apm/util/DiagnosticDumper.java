/*
 * Collects diagnostic text for the current process: recent logcat output, open file descriptors,
 * thread stacks, a crash stack taken from a tagged file, and resource limits. Each method is
 * static and independent and returns a String. Most methods catch their own failures and return
 * partial or empty text rather than throwing, so callers can concatenate results without checks.
 * Several of them read Linux /proc entries for the calling process, so they describe only this
 * process.
 */
package apm.util;

import android.os.Build;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class DiagnosticDumper {

    public static String getLogcat(int maxLines) {
        int pid = android.os.Process.myPid();
        // From Android N the logcat --pid flag filters by process; on older versions every line is
        // read and filtered below by a text match on the pid.
        boolean newApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (maxLines <= 0) {
            maxLines = 500;
        }

        List<String> command = new ArrayList<>();
        // Dumps and exits (-d) from the main, system, events and crash buffers in threadtime
        // format, limited to the last maxLines entries (-t).
        command.add("/system/bin/logcat");
        command.add("-d");
        command.add("-b");
        command.add("main");
        command.add("-b");
        command.add("system");
        command.add("-b");
        command.add("events");
        command.add("-b");
        command.add("crash");
        command.add("-v");
        command.add("threadtime");
        command.add("-t");
        command.add(String.valueOf(maxLines));
        if (newApi) {
            command.add("--pid=" + pid);
        }

        StringBuilder result = new StringBuilder();
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            // Merging stderr into stdout means one reader drains the process, so logcat error
            // messages become part of the returned text.
            process = builder.redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Threadtime lines put the pid between spaces, so " 1234 " keeps lines that have
                // that number as a space-separated field.
                if (!newApi && !line.contains(" " + pid + " ")) {
                    continue;
                }

                // Long lines are cut: a 3000-char line keeps 2048 chars followed by "[+952
                // chars]".
                if (line.length() > 2048) {
                    result.append(line, 0, 2048)
                            .append("[+").append(line.length() - 2048).append(" chars]\n");
                } else {
                    result.append(line).append('\n');
                }
            }

            // Process.waitFor with a timeout exists only from API 26; the wait runs after the
            // output stream has reached its end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !process.waitFor(3, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                result.append("[logcat-timeout]\n");
            }
        } catch (Throwable t) {
            // Any Throwable, Errors included, is written into the text as a stack trace, so the
            // method returns a string instead of throwing.
            result.append("[logcat-error:").append(Log.getStackTraceString(t)).append("]\n");
        } finally {
            // Kills the logcat process if it is still running on any exit path, then closes its
            // stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && process != null && process.isAlive()) {
                process.destroyForcibly();
            }
            if (process != null) {
                try {
                    process.getInputStream().close();
                } catch (IOException ignored) {
                }
            }
        }


        String text = result.toString();
        // The -1 limit keeps the trailing empty piece: 500 newline-ended lines split into 501
        // pieces, so the copy keeps pieces 1 to 500, drops the first line and still ends with a
        // newline.
        String[] splits = text.split("\n", -1);
        if (splits.length > maxLines) {
            text = String.join("\n", Arrays.copyOfRange(splits, splits.length - maxLines, splits.length));
        }

        return text;
    }

    /**
     * Lists each numeric entry in /proc/self/fd with the path it links to, or "???" when readlink
     * fails or gives an empty path.
     */
    public static String getOpenFileList() {
        StringBuilder builder = new StringBuilder();
        builder.append("open files:\n");
        try {
            File[] files = new File("/proc/self/fd").listFiles((dir, name) -> TextUtils.isDigitsOnly(name));
            if (files != null) {
                int count = 0;
                for (File file : files) {
                    String path = null;
                    try {
                        path = Os.readlink(file.getAbsolutePath());
                    } catch (Exception ignored) {
                    }

                    builder.append("    fd ")
                            .append(file.getName())
                            .append(": ")
                            .append(TextUtils.isEmpty(path) ? "???" : path.trim())
                            .append('\n');
                    count++;
                    // The count rises after each append, so the loop stops once 1025 descriptors
                    // have been written.
                    if (count > 1024) {
                        break;
                    }
                }

                // The FD total printed below is always the full array length, even when the list
                // was cut short.
                if (files.length > 1024) {
                    builder.append("    ......\n");
                }

                builder.append("    (number of FDs: ").append(files.length).append(")\n");
            }
        } catch (Exception ignored) {
        }

        builder.append('\n');
        return builder.toString();
    }

    /**
     * Dumps every thread's stack except threads whose name equals skipThreadName ignoring case and
     * threads with empty stacks; a null skipThreadName skips none.
     */
    public static String getThreadStacks(String skipThreadName) {
        StringBuilder builder = new StringBuilder();
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        int threadCount = 0;
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            threadCount++;
            Thread key = entry.getKey();
            StackTraceElement[] value = entry.getValue();
            if (!key.getName().equalsIgnoreCase(skipThreadName) && value != null && value.length != 0) {
                builder.append(key.getName()).append("(").append(key.getId()).append(")\n");
                for (StackTraceElement element : value) {
                    builder.append(element.toString()).append("\n");
                }

                builder.append("\n");
            }
        }

        // The count includes every thread returned, skipped ones as well.
        return builder.append("thread count:").append(threadCount).append("\n").toString();
    }


    /**
     * Returns the stack of the first thread named exactly "main", or else of the first thread
     * whose name contains name; the map order is not defined, so with several matches any one may
     * be chosen.
     */
    public static String getMainOrNamedStack(boolean mainOnly, String name) {
        try {
            Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
            for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                Thread thread = entry.getKey();
                boolean matched;
                if (mainOnly) {
                    matched = thread.getName().equals("main");
                } else {
                    // An empty name matches any thread; a null name throws here, is caught, and
                    // gives "".
                    matched = thread.getName().contains(name);
                }
                if (matched) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("java stacktrace:\n");
                    for (StackTraceElement stack : entry.getValue()) {
                        sb.append("    at ").append(stack.toString()).append("\n");
                    }

                    return sb.toString();
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Returns the trimmed lines between a "<crashStack>" line and the first "</crashStack>" line,
     * where each tag must stand alone on its line after trimming. A missing file or no opening tag
     * gives "", and indentation inside the block is lost.
     */
    public static String readCrashStack(String filePath) {
        String crashStackTag = "crashStack";
        StringBuilder crashStackContent = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            boolean readingCrashStack = false;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals("<" + crashStackTag + ">")) {
                    readingCrashStack = true;
                } else if (line.equals("</" + crashStackTag + ">")) {
                    readingCrashStack = false;
                    break;
                } else if (readingCrashStack) {
                    crashStackContent.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            ApmLogger.log("APM-ApmUtil", "readLogFile exception:" + e.getMessage(), Log.DEBUG);
        }
        String crashStack = crashStackContent.toString().trim();
        System.out.println("crashStack 内容:\n" + crashStack);
        return crashStack;
    }

    /**
     * Copies the non-blank lines of /proc/self/limits, each indented by two spaces, under a
     * header; on a read failure only the lines read so far follow the header.
     */
    public static String getProcessLimits() {
        StringBuilder builder = new StringBuilder();
        builder.append("Process Limits (From: /proc/PID/limits)\n");

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/self/limits"));
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                String trimmed = readLine.trim();
                if (trimmed.length() > 0) {
                    builder.append("  ");
                    builder.append(trimmed);
                    builder.append("\n");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return builder.toString();
    }
}

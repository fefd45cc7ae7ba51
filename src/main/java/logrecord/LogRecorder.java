/*
 * Copies this process's logcat output into dated files on a background daemon thread. getInstance
 * keeps one recorder bound to the application context. start picks the directory, prunes old files
 * and launches the worker once. The worker reads logcat until its stream ends, switching to a new
 * yyyyMMdd.log file and pruning again whenever the date changes between reads.
 */
package logrecord;

import android.content.Context;
import android.os.Process;

import com.common.common.utils.DebugFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的 logcat 输出记到文件：每天一个文件，只留最近 KEEP_DAYS 天
 */
public class LogRecorder {
    private static final String TAG = "COM-LogRecorder";
    private static final int KEEP_DAYS = 3;
    private static LogRecorder instance;

    private final Context context;
    private Thread worker;

    private LogRecorder(Context context) {
        // The application context is kept so no activity is held, and the first caller's context
        // is the one that counts.
        this.context = context.getApplicationContext();
    }

    public static synchronized LogRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new LogRecorder(context);
        }
        return instance;
    }

    /**
     * @param logDir 日志目录，null 时为 files/logrecord
     */
    public synchronized void start(String logDir) {
        // A worker already exists, so repeated calls do nothing and their directory argument is
        // ignored.
        if (worker != null) {
            return;
        }
        final File dir = logDir == null ? new File(context.getFilesDir(), "logrecord") : new File(logDir);
        dir.mkdirs();
        prune(dir);
        final File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + ".log");
        worker = new Thread(() -> record(file), "log-recorder");
        worker.setDaemon(true);
        worker.start();
    }

    private void record(File file) {
        try {
            // --pid limits output to this process, and redirectErrorStream merges logcat's error
            // text into the same stream.
            java.lang.Process logcat = new ProcessBuilder("logcat", "-v", "threadtime", "--pid=" + Process.myPid())
                    .redirectErrorStream(true).start();
            try (InputStream in = logcat.getInputStream()) {
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                File current = file;
                OutputStream out = new FileOutputStream(current, true);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        // Checked before every write, so the first chunk read after midnight goes
                        // into the new day's file.
                        File today = new File(file.getParentFile(), dayFormat.format(new Date()) + ".log");
                        if (!today.equals(current)) {
                            out.close();
                            prune(file.getParentFile());
                            current = today;
                            out = new FileOutputStream(current, true);
                        }
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            DebugFlags.warn(TAG, "log record stopped: " + e);
        }
    }

    private static void prune(File dir) {
        File[] files = dir.listFiles();
        // 24L makes the product long; with int arithmetic, a KEEP_DAYS of 25 would overflow. At 3
        // days the cutoff is 259,200,000 ms before now.
        long oldest = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000;
        for (File f : files == null ? new File[0] : files) {
            // Deletes any file older than the cutoff whatever its name, so the directory must hold
            // only these logs.
            if (f.lastModified() < oldest) {
                f.delete();
            }
        }
    }
}

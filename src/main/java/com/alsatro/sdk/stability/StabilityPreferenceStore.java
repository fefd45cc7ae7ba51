/*
 * Persists crash and startup state across process restarts in two places: a SharedPreferences file
 * holding crash_pending plus the two counters, and a marker file in the app's files directory
 * whose existence means a crash happened. CrashRateMonitor calls markCrashPending from its crash
 * handler, and on the next start calls wasLastSessionCrashed and the counter getters, then
 * saveSessionCounters to store the new counts and clear both signals. With a null context every
 * method returns false or 0 without touching storage.
 */
package com.alsatro.sdk.stability;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatro.sdk.metrics3.MetricsLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 稳定性监控持久化存储：本地用于持久化 崩溃状态和统计数据等。
 */
public final class StabilityPreferenceStore {
    public static final String TAG = "StabilityPreferenceStore";

    public static final String PREFS_NAME = "bx_sdk_metrics_stability";
    public static final String MARKER_FILE_NAME = "bx_metrics_last_session_crashed";
    public static final String KEY_CRASH_PENDING = "crash_pending";
    public static final String KEY_COLD_START_COUNT = "cold_start_count";
    public static final String KEY_CRASH_SESSION_COUNT = "crash_session_count";

    public final SharedPreferences prefs;
    public final File markerFile;
    /**
     * False when no application context was available; every public method checks this before
     * using prefs or markerFile, which are null in that case.
     */
    public final boolean available;

    public StabilityPreferenceStore(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : null;
        if (appContext == null) {
            this.prefs = null;
            this.markerFile = null;
            this.available = false;
            MetricsLogger.logWarning(TAG + " context is null; disable persistence in this session");
        } else {
            this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            this.markerFile = new File(appContext.getFilesDir(), MARKER_FILE_NAME);
            this.available = true;
        }
    }

    /**
     * Negative counts are clamped to 0. When asked to clear the pending state, the marker file is
     * deleted before the commit, so if the commit fails the prefs flag is still true and the next
     * read still reports a crash. Returns the commit result.
     */
    public boolean saveSessionCounters(long coldStartCount, long crashSessionCount, boolean withClearCrashPending) {
        if (!available) {
            return false;
        }
        try {
            long coldStart = Math.max(0L, coldStartCount);
            long crashSession = Math.max(0L, crashSessionCount);
            if (withClearCrashPending) {
                deleteMarkerFile();
            }
            SharedPreferences.Editor editor = prefs.edit()
                    .putLong(KEY_COLD_START_COUNT, coldStart)
                    .putLong(KEY_CRASH_SESSION_COUNT, crashSession);
            if (withClearCrashPending) {
                editor.putBoolean(KEY_CRASH_PENDING, false);
            }
            return editor.commit();
        } catch (Throwable err) {
            MetricsLogger.logWarning(TAG + " applyAfterSessionStartRecorded commit failed: " + err.getMessage());
            return false;
        }
    }

    public long getColdStartCount() {
        if (!available) {
            return 0L;
        }
        try {
            // The stored value is clamped to 0 or more, so a corrupted negative value reads as 0.
            return Math.max(0L, prefs.getLong(KEY_COLD_START_COUNT, 0L));
        } catch (Throwable err) {
            MetricsLogger.logWarning(TAG + " read cold_start_count failed: " + err.getMessage());
            return 0L;
        }
    }

    public long getCrashSessionCount() {
        if (!available) {
            return 0L;
        }
        try {
            return Math.max(0L, prefs.getLong(KEY_CRASH_SESSION_COUNT, 0L));
        } catch (Throwable err) {
            MetricsLogger.logWarning(TAG + " read crash_session_count failed: " + err.getMessage());
            return 0L;
        }
    }

    public boolean wasLastSessionCrashed() {
        if (!available) {
            return false;
        }
        boolean prefsValue = false;
        try {
            prefsValue = prefs.getBoolean(KEY_CRASH_PENDING, false);
        } catch (Throwable e) {
            MetricsLogger.logWarning(TAG + " read crash_pending from prefs failed: " + e.getMessage());
        }
        // Either signal is enough: the marker file covers the case where the prefs commit did not
        // finish before the process died.
        return prefsValue || markerFileExists();
    }

    public final void deleteMarkerFile() {
        try {
            // Only the file's existence matters, so a file that is missing already counts as
            // deleted.
            if (markerFile.exists() && !markerFile.delete()) {
                MetricsLogger.logWarning(TAG + " delete marker file returned false");
            }
        } catch (Throwable e) {
            MetricsLogger.logWarning(TAG + " delete marker file failed: " + e.getMessage());
        }
    }

    public final boolean markerFileExists() {
        try {
            return markerFile.exists();
        } catch (Throwable e) {
            MetricsLogger.logWarning(TAG + " check marker file exists failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * markCrashPending() 方案说明
     *
     * 1) 先尝试写入本地 crash marker 文件：
     *    - 使用 FileOutputStream(markerFile, false) + write + getFD().sync()
     * 2) 文件写入尝试完成后（无论成功/失败），再去写 SharedPreferences 的 crash_pending=true。
     *
     * 返回值：prefs 写入成功或 marker 文件存在时为 true。
     */
    public boolean markCrashPending() {
        // Both writes are synchronous (sync and commit) because the crash path kills the process
        // right afterwards, leaving no later point to write.
        if (!available) {
            return false;
        }
        // 1: 先写入标记文件
        writeMarkerFile();
        // 2：写入 SharedPreferences（commit，便于 wasLastSessionCrashed 读取）
        boolean ok;
        try {
            ok = prefs.edit().putBoolean(KEY_CRASH_PENDING, true).commit();
        } catch (Throwable e) {
            ok = false;
            MetricsLogger.logWarning(TAG + " commit crash_pending failed: " + e.getMessage());
        }
        // Example: if the commit returns false but the marker file was written, the method still
        // returns true.
        return ok || markerFileExists();
    }

    public final void writeMarkerFile() {
        FileOutputStream out = null;
        try {
            File parent = markerFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opens in overwrite mode and writes a single byte, since only the file's existence is
            // read later; sync forces the byte to storage before the crash path kills the process.
            out = new FileOutputStream(markerFile, false);
            out.write(1);
            out.getFD().sync();
        } catch (Throwable e) {
            MetricsLogger.logWarning(TAG + " write marker file failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    MetricsLogger.logWarning(TAG + " close marker file stream failed: " + e.getMessage());
                }
            }
        }
    }
}

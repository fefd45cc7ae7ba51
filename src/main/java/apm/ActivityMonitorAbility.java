/*
 * Singleton that records activity lifecycle and low-memory events as text lines in logBuffer and
 * tracks whether the app is in the foreground. register hooks its ActivityLifecycleObserver and
 * MemoryTrimObserver into the application context, and those observers then write into this
 * object's public fields. ApmAbility.report copies logBuffer into each report as its page event
 * log.
 */
package apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.common.apm.option.OptionConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import apm.util.ApmLogger;

public final class ActivityMonitorAbility
extends ApmAbility {
    public final ActivityLifecycleObserver activityCallbacks;
    public boolean changingConfigurations = false;
    public final MemoryTrimObserver componentCallbacks;
    public boolean inForeground = false;
    public volatile static ActivityMonitorAbility instance;
    public final StringBuilder logBuffer = new StringBuilder();
    public int startedActivityCount = 0;
    /**
     * Taken from elapsedRealtime, which counts from boot and ignores wall-clock changes.
     */
    public final long startTimeMs;

    public ActivityMonitorAbility() {
        this.startTimeMs = SystemClock.elapsedRealtime();
        this.activityCallbacks = new ActivityLifecycleObserver(this);
        this.componentCallbacks = new MemoryTrimObserver(this);
    }

    public static void appendLog(ActivityMonitorAbility monitor, Activity activity, String event) {
        StringBuilder sb = monitor.logBuffer;
        // A new formatter is built on each call, with a fixed Asia/Shanghai zone. Lines look like
        // "yyyy-MM-dd HH:mm:ss com.example.MainActivity onStarted", or, with a null activity, a
        // timestamp followed directly by the event text.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        sb.append(dateFormat.format(new Date()));
        monitor.logBuffer.append(" ");
        if (activity != null) {
            monitor.logBuffer.append(activity.getClass().getName());
            monitor.logBuffer.append(" ");
        }
        monitor.logBuffer.append(event);
        monitor.logBuffer.append("\n");
    }

    public static ActivityMonitorAbility getInstance() {
        // Double-checked locking on the volatile field yields a single instance even when first
        // calls race.
        if (instance == null) {
            synchronized (ActivityMonitorAbility.class) {
                if (instance == null) {
                    instance = new ActivityMonitorAbility();
                }
            }
        }
        return instance;
    }

    public final void register(OptionConfig config) {
        ApmLogger.log("ActivityMonitorAbility", "start register", 4);
        Context context = config.getContext();
        Context appContext = context.getApplicationContext();
        // Lifecycle callbacks are registered only when the application context is an Application;
        // component callbacks are registered either way.
        if (appContext instanceof Application) {
            ((Application)appContext).registerActivityLifecycleCallbacks(this.activityCallbacks);
        }
        appContext.registerComponentCallbacks(this.componentCallbacks);
        ApmLogger.log("ActivityMonitorAbility", "end register", 4);
    }
}

/*
 * Registers itself once with the Application to follow every activity's lifecycle. A counter of
 * started activities decides foreground: the first start from zero notifies listeners of entering
 * the foreground, and the stop that brings it back to zero notifies background. Separately,
 * activityStack keeps activities ordered by most recent creation or resume, so the last entry is
 * the top one, and destroyed activities are removed. Listeners are deduplicated and held in a
 * copy-on-write list, so they may unregister during a notification.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.common.AppLifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用前后台监听：按已启动的 Activity 数判断前后台，切换时通知监听者；记录 Activity 栈。
 */
public class AppForegroundWatcher implements Application.ActivityLifecycleCallbacks {

    private static volatile AppForegroundWatcher instance;

    private final List<AppLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Activity> activityStack = new ArrayList<>();
    /**
     * Started minus stopped activities; it never drops below zero because a stop at zero is
     * ignored.
     */
    private int startedCount;
    private boolean switchedToBackground;

    private AppForegroundWatcher(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public static AppForegroundWatcher getInstance(Context context) {
        // Double-checked locking on the volatile field creates the instance, and so registers the
        // callbacks, only once; any context works because its application context is used.
        if (instance == null) {
            synchronized (AppForegroundWatcher.class) {
                if (instance == null) {
                    instance = new AppForegroundWatcher((Application) context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addListener(AppLifecycleListener listener) {
        // A null or already-registered listener is ignored, so each listener is notified once per
        // switch.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addLifecycleListener(AppLifecycleListener listener) {
        addListener(listener);
    }

    public void removeListener(AppLifecycleListener listener) {
        listeners.remove(listener);
    }

    /** 最近一次前后台切换是切入后台 */
    public boolean isSwitchedToBackground() {
        return switchedToBackground;
    }

    public boolean isAppInForeground() {
        return startedCount > 0;
    }

    public synchronized Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    public synchronized List<Activity> getActivityStack() {
        return new ArrayList<>(activityStack);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Remove then add moves an existing entry to the end instead of duplicating it.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Switching from activity A to B starts B before A stops, so the count goes 1, 2, 1 and
        // neither event fires; only a return to zero and back crosses the boundary.
        if (startedCount++ == 0) {
            switchedToBackground = false;
            for (AppLifecycleListener l : listeners) {
                l.onAppEnterForeground();
            }
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            switchedToBackground = true;
            for (AppLifecycleListener l : listeners) {
                l.onAppEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }
}

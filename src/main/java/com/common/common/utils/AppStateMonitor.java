/*
 * Lightweight view over the shared AppForegroundWatcher: each get call builds a new wrapper, but
 * every listener lands in the same watcher, where duplicates are ignored.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.AppLifecycleListener;

/**
 * 应用前后台状态，由 AppForegroundWatcher 通知
 */
public class AppStateMonitor {

    private final AppForegroundWatcher watcher;

    private AppStateMonitor(AppForegroundWatcher watcher) {
        this.watcher = watcher;
    }

    public static AppStateMonitor get(Context context) {
        return new AppStateMonitor(AppForegroundWatcher.getInstance(context));
    }

    public void registerListener(AppLifecycleListener listener) {
        watcher.addListener(listener);
    }
}

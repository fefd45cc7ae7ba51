/*
 * Singleton whose only job is to report the top Activity, as seen by the foreground watcher built
 * on the application registered with UserAppEnv.
 */
package com.common.common;

import android.app.Activity;

import com.common.common.utils.AppForegroundWatcher;

/**
 * 当前位于栈顶的 Activity
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getTopActivity() {
        return AppForegroundWatcher.getInstance(com.common.UserAppEnv.getAppMain()).getTopActivity();
    }
}

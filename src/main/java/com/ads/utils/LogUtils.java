/*
 * Tasks go straight to the main-thread handler when the network is up; otherwise they wait in
 * pending under their key, and one connectivity receiver, registered on the first wait, drains
 * them all once a broadcast finds the network up.
 */
package com.ads.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.common.common.UserAppHelper;
import com.common.common.net.NetState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds ad requests back while the device is offline: a task added here runs on the main thread
 * at once when the network is up, else when it comes back (one pending task per key).
 */
public class LogUtils {
    private static volatile LogUtils instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TimeDownListener> pending = new LinkedHashMap<>();
    private boolean receiverRegistered = false;

    public interface TimeDownListener {
        void taskTimeDown();
    }

    public static LogUtils getInstance() {
        if (instance == null) {
            synchronized (LogUtils.class) {
                if (instance == null) {
                    instance = new LogUtils();
                }
            }
        }
        return instance;
    }

    public boolean getNetStatus() {
        Context context = UserAppHelper.getApplication();
        // With no application context the network counts as up, so tasks run at once instead of
        // waiting for a receiver that cannot be registered.
        return context == null || NetState.getInstance().isConnected(context);
    }

    public boolean isStopRequestWithNoNet() {
        return !getNetStatus();
    }

    public void addTimeTask(String key, final TimeDownListener listener) {
        if (getNetStatus()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.taskTimeDown();
                }
            });
            return;
        }
        synchronized (pending) {
            // A second task under the same key replaces the first, which then never runs; the key
            // keeps its first place in the run order.
            pending.put(key, listener);
        }
        registerReceiver();
    }

    private synchronized void registerReceiver() {
        // receiverRegistered makes registration happen at most once per process; with no
        // application yet the flag stays false, so a later wait can still register.
        if (receiverRegistered || UserAppHelper.getApplication() == null) {
            return;
        }
        receiverRegistered = true;
        UserAppHelper.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!getNetStatus()) {
                    return;
                }
                Map<String, TimeDownListener> tasks;
                synchronized (pending) {
                    // Copying and clearing under the lock lets the listeners run outside it, and a
                    // task that adds another cannot change the map mid-loop.
                    tasks = new LinkedHashMap<>(pending);
                    pending.clear();
                }
                for (TimeDownListener listener : tasks.values()) {
                    listener.taskTimeDown();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

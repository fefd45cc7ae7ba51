/*
 * Keeps a periodically refreshed, immutable snapshot of the active network's state for the getters
 * to read. start() reads the interval from online config, creates a main-looper handler and a
 * single-thread executor, registers a foreground/background listener and posts periodicTask. Each
 * run of periodicTask on the main thread hands collectNetInfo to the executor and reschedules
 * itself, recording when the next run is due. Going to the background cancels the pending run, and
 * returning to the foreground resumes it after whatever remained of that interval; each collection
 * replaces the volatile snapshot as a whole.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.common.common.AppConfig2;
import com.common.common.AppLifecycleListener;
import com.common.common.UserAppHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetInfoUtils {
    private static volatile NetInfoUtils instance;
    private final static String TAG = "NetInfoUtils";
    
    private ExecutorService executor;
    private Handler handler;
    private AppLifecycleListener lifecycleListener;

    /**
     * Set once by start() and never cleared here; it and paused gate rescheduling and the
     * lifecycle callbacks.
     */
    private boolean started;
    private volatile boolean paused;
    /**
     * Replaced as a whole object, so one read yields a consistent set of values; separate getter
     * calls can still come from different snapshots.
     */
    private volatile NetInfoSnapshot snapshot = NetInfoSnapshot.createEmpty();
    /**
     * Elapsed-realtime deadline of the next scheduled run, kept so resuming can wait only for the
     * rest of the interval.
     */
    private volatile long nextCollectTime;

    /**
     * Default of 30 seconds, overwritten by start() from config.
     */
    private static long intervalMs = 30_000;

    private final Runnable collectTask = new Runnable() {
        @Override
        public void run() {
            collectNetInfo();
        }
    };

    private final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            // Collection runs off the main thread; this task only schedules it.
            if (executor != null && !executor.isShutdown()) {
                executor.execute(collectTask);
            }
            if (started && !paused) {
                // The deadline is recorded before posting, so a pause right after still knows how
                // long remained.
                nextCollectTime = SystemClock.elapsedRealtime() + intervalMs;
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    private NetInfoUtils() {

    }

    /**
     * Returns the ConnectivityManager status 1, 2 or 3 as it is, and 4 for anything else or below
     * API 24, the same value createEmpty uses.
     */
    private int queryRestrictBackgroundStatus(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT < 24) {
            return 4;
        }

        int status = connectivityManager.getRestrictBackgroundStatus();
        if (status == 1) {
            return 1;
        }
        if (status == 2) {
            return 2;
        }
        if (status == 3) {
            return 3;
        }
        return 4;
    }

    /**
     * Returns the empty snapshot whenever the context, the connectivity service, the active
     * network or its capabilities is missing, so callers always receive a non-null snapshot.
     */
    private NetInfoSnapshot buildSnapshot(Context context) {
        if(context == null) {
            return NetInfoSnapshot.createEmpty();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetInfoSnapshot.createEmpty();
        }

        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return NetInfoSnapshot.createEmpty();
        }

        int restrictBackgroundStatus = queryRestrictBackgroundStatus(connectivityManager);
        String transportType = describeTransport(capabilities);
        int signalStrengthDbm = 0;
        // The capability strength exists only from API 29; its unspecified value Integer.MIN_VALUE
        // and older devices both give 0, unlike the empty snapshot, which keeps Integer.MIN_VALUE,
        // so "no network" and "unknown strength" stay distinguishable.
        if (Build.VERSION.SDK_INT >= 29) {
            signalStrengthDbm = capabilities.getSignalStrength();
            if (signalStrengthDbm == Integer.MIN_VALUE) {
                signalStrengthDbm = 0;
            }
        }
        int cellularSignalLevel = queryCellularSignalLevel();
                    
        // Defaults kept when the network is not Wi-Fi or no connection info is available.
        int wifiRssi = -100;
        int wifiSignalLevel = -1;
        int wifiMaxLevel = -1;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            WifiInfo wifiInfo = queryWifiInfo(context);
            if (wifiInfo != null) {
                wifiRssi = wifiInfo.getRssi();
                WifiManager wifiManagerLevel = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManagerLevel != null) {
                    // API 30 and up take the level scale from the WifiManager instance; older
                    // devices use a fixed 5-level scale, giving levels 0..4 and a maximum of 4.
                    if (Build.VERSION.SDK_INT >= 30) {
                        wifiSignalLevel = wifiManagerLevel.calculateSignalLevel(wifiRssi);
                        wifiMaxLevel = wifiManagerLevel.getMaxSignalLevel();
                    } else {
                        wifiSignalLevel = WifiManager.calculateSignalLevel(wifiRssi, 5);
                        wifiMaxLevel = 4;
                    }
                }
            }
        }
        
        // Formatted as level over maximum, e.g. "3/4", or "-1/-1" when no Wi-Fi level was
        // computed.
        String wifiLevel = wifiSignalLevel + "/" + wifiMaxLevel;

        return new NetInfoSnapshot(restrictBackgroundStatus, transportType, signalStrengthDbm, cellularSignalLevel, wifiRssi, wifiLevel);
    }

    /**
     * The null check makes registration happen at most once per instance.
     */
    private void registerLifecycleListener() {
        if (lifecycleListener != null) {
            return;
        }
        lifecycleListener = new AppLifecycleListener() {
            @Override
            public void onAppEnterBackground() {
                // Synchronizes on the instance like start(), and the started/paused checks make
                // repeated callbacks no-ops.
                synchronized (NetInfoUtils.this) {
                    if (!started || paused) {
                        return;
                    }
                    paused = true;
                    if (handler != null) {
                        handler.removeCallbacks(periodicTask);
                    }
                    AdEventTracker.logDebug(TAG, "应用进入后台，暂停定时采集");
                }
            }

            @Override
            public void onAppEnterForeground() {
                synchronized (NetInfoUtils.this) {
                    if (!started || !paused) {
                        return;
                    }
                    paused = false;
                    if (handler == null) {
                        return;
                    }
                    // Example: with a 30 s interval and a pause 10 s after scheduling, the delay
                    // here is about 20 000 ms; a deadline already passed runs at once.
                    long delay = nextCollectTime - SystemClock.elapsedRealtime();
                    if (delay > 0) {
                        handler.postDelayed(periodicTask, delay);
                        AdEventTracker.logDebug(TAG, "应用回到前台，" + (delay / 1000) + "");
                    } else {
                        handler.post(periodicTask);
                        AdEventTracker.logDebug(TAG, "应用回到前台，立即恢复定时采集");
                    }
                }
            }
        };
        // A failed registration is only logged; periodic runs then continue in the background,
        // where collectNetInfo skips them through its own foreground check.
        try {
            AppStateMonitor.get(UserAppHelper.getApplication()).registerListener(lifecycleListener);
        } catch (Exception e) {
            AdEventTracker.logDebug(TAG, "注册前后台回调失败: " + e);
        }
    }
    
    /**
     * Runs on the executor thread; any skip or exception leaves the previous snapshot in place.
     */
    private void collectNetInfo() {
        try {
            Application app = UserAppHelper.getApplication();
            if(app == null) {
                AdEventTracker.logDebug(TAG, "");
                return;
            }
            // Second guard besides pausing, so a run already queued when the app leaves the
            // foreground does no work.
            if(!UserAppHelper.isAppInForeground()) {
                AdEventTracker.logDebug(TAG, "采集跳过: 应用在后台" );
                return;
            }
            NetInfoSnapshot latest = buildSnapshot(app);
            if(latest == null) {
                return;
            }
            snapshot = latest;
            AdEventTracker.logDebug(TAG, snapshot.toString());
        } catch (Exception e) {
            AdEventTracker.logDebug(TAG, "" + e);
        }
    }

    /**
     * Checks Wi-Fi, cellular and Ethernet in that order, so a network with several transports gets
     * the first matching label.
     */
    private String describeTransport(NetworkCapabilities capabilities) {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "Cellular";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "Ethernet";
        }
        return "Other";
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static NetInfoUtils getInstance() {
        if (instance == null) {
            synchronized (NetInfoUtils.class) {
                if (instance == null) {
                    instance = new NetInfoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the 0..4 level reported by SignalStrength.getLevel, or -1 below API 28, when any
     * service or value is missing, or on any exception.
     */
    private int queryCellularSignalLevel() {
        if (Build.VERSION.SDK_INT < 28) {
            return -1;
        }
        try {
            Context context = UserAppHelper.getApplication();
            if(context == null) {
                return -1;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm == null) {
                return -1;
            }
            SignalStrength strength = tm.getSignalStrength();
            if (strength == null) {
                return -1;
            }

            return strength.getLevel();
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Uses the application context for the Wi-Fi service and turns any failure into null.
     */
    private WifiInfo queryWifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            return wifiManager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized and idempotent: later calls return at once, so the interval, handler and
     * executor are set only on the first call.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The config value is in seconds, e.g. "60" gives 60 000 ms; a value that does not parse
        // gives 30 000 ms.
        intervalMs = NumberFormatter.parseIntOrDefault(AppConfig2.getOnlineConfigParams("net_info_interval"), 30) * 1000;
        started = true;
        paused = false;
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        registerLifecycleListener();
        // The first collection is queued right away rather than after one interval.
        handler.post(periodicTask);
        AdEventTracker.logDebug(TAG, "定时采集已启动，间隔 " + (intervalMs / 1000) + "");
    }

    /**
     * Reads the current snapshot, so values before the first collection are those of the empty
     * snapshot.
     */
    public String getWifiLevel() {
        return snapshot.wifiLevel;
    }

    public int getSignalStrengthDbm() {
        return snapshot.signalStrengthDbm;
    }

    public int getRestrictBackgroundStatus() {
        return snapshot.restrictBackgroundStatus;
    }

    public String getTransportType() {
        return snapshot.transportType;
    }

    public int getWifiRssi() {
        return snapshot.wifiRssi;
    }

    public int getCellularSignalLevel() {
        return snapshot.cellularSignalLevel;
    }

    /**
     * Immutable value object with all fields final, safe to publish through the volatile field.
     */
    public static class NetInfoSnapshot {

        public final int restrictBackgroundStatus;

        public final String transportType;

        public final int signalStrengthDbm;

        public final int cellularSignalLevel;

        public final int wifiRssi;

        public final String wifiLevel;


        NetInfoSnapshot(int restrictBackgroundStatus, String transportType,
                        int signalStrengthDbm, int cellularSignalLevel, int wifiRssi,
                        String wifiLevel) {
            this.restrictBackgroundStatus = restrictBackgroundStatus;
            this.transportType = transportType;
            this.signalStrengthDbm = signalStrengthDbm;
            this.cellularSignalLevel = cellularSignalLevel;
            this.wifiRssi = wifiRssi;
            this.wifiLevel = wifiLevel;
        }

        /**
         * Placeholder values used before any collection and whenever the network state cannot be
         * read.
         */
        static NetInfoSnapshot createEmpty() {
            return new NetInfoSnapshot(4, "None", Integer.MIN_VALUE, -1,
                    Integer.MIN_VALUE, "");
        }

        @Override
        public String toString() {
            return "NetInfoSnapshot{" +
                    "restrictBackground=" + restrictBackgroundStatus +
                    ", transportType='" + transportType + '\'' +
                    ", signalStrengthDbm=" + signalStrengthDbm +
                    ", cellularSignalLevel=" + cellularSignalLevel +
                    ", wifiRssi=" + wifiRssi +
                    ", wifiLevel='" + wifiLevel + '\'' +
                    '}';
        }
    }
}

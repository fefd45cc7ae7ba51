/*
 * Static access point for shared SDK services. The ad config and the config repository both come
 * from the single ConfigRequest holder instance, and settings come from ConfigImpl. It also
 * provides three lazily built thread pools (cache, media release and main) and a main-looper
 * Handler. The pool getters are synchronized, build their pool on the first call, and fall back to
 * a pool with a "-fb" thread name if construction throws. It also builds protobuf messages
 * describing the app and the config version in effect, and caches the app message after its first
 * build.
 */
package com.alsatro.sdk.common.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsatro.sdk.common.proto.Config;
import com.alsatro.sdk.common.proto.MyApp;
import com.alsatro.sdk.common.utils.DeviceUtils;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.SdkConfigPrefs;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.concurrent.SafeThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 平台级静态工具：配置、线程池、主线程 Handler 与应用信息。
 */
public class PlatformSdk {

    /**
     * Only getCacheExecutor creates this pool, so reading the field before that call gives null.
     */
    public static ScheduledExecutorService cacheExecutor;
    public static ExecutorService           mediaExecutor;

    /**
     * 广告配置
     */
    public static AdConfig2 getAdConfig() {
        // Comes from the same holder instance that getRepository returns, so this reads the config
        // held by that repository.
        return ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
    }

    /**
     * 广告设置
     */
    public static ConfigImpl getSettings() {
        return ConfigImpl.getInstance();
    }


    /**
     * 缓存任务线程池
     */
    public static synchronized ScheduledExecutorService getCacheExecutor() {
        // Because the method is synchronized on the class, only the first caller creates the pool
        // and later calls get the same instance. Each thread gets priority MAX_PRIORITY - 5, which
        // is 10 - 5 = 5.
        if (cacheExecutor == null) {
            try {
                // 核心线程数为 6
                cacheExecutor = Executors.newScheduledThreadPool(
                        6,
                        new SafeThreadFactory(
                                "bx-cache",
                                Thread.MAX_PRIORITY - 5,
                                true
                        )
                );
            } catch (Throwable e) {
                // 创建失败时以备用线程名重新创建
                cacheExecutor = Executors.newScheduledThreadPool(
                        6,
                        new SafeThreadFactory(
                                "bx-cache-fb",
                                Thread.MAX_PRIORITY - 5,
                                true
                        )
                );
            }
        }
        return cacheExecutor;
    }


    /**
     * 主线程 Handler
     */
    public static Handler getHandler() {
        return MainHandlerHolder.getHandler();
    }


    /**
     * 设备信息访问
     */
    public static DeviceUtils device() {
        return DeviceUtils.getInstance();
    }


    public static synchronized ExecutorService getMediaExecutor() {
        // A single worker runs release tasks one at a time in submission order, so a later release
        // never overlaps an earlier one.
        if (mediaExecutor == null) {
            try {
                // 单线程执行媒体资源释放任务
                mediaExecutor = Executors.newSingleThreadExecutor(
                        new SafeThreadFactory(
                                "bx-media-release",
                                Thread.MAX_PRIORITY - 5,
                                true
                        )
                );
            } catch (Throwable e) {
                // 创建失败时以备用线程名重新创建
                mediaExecutor = Executors.newSingleThreadExecutor(
                        new SafeThreadFactory(
                                "bx-media-release-fb",
                                Thread.MAX_PRIORITY - 5,
                                true
                        )
                );
            }
        }
        return mediaExecutor;
    }


    /**
     * 主线程池：核心线程 4，最大线程 6（Android 11 及以上为 10），空闲 60 秒回收
     */
    public static synchronized ExecutorService getMainExecutor() {
        // The try covers the whole build, so a throw at any step, including
        // allowCoreThreadTimeOut, leaves mainExecutor as the 6-thread scheduled fallback instead
        // of a ThreadPoolExecutor.
        try {
            if (mainExecutor == null) {
                // Example: on API 30 (Android 11) or higher the maximum becomes 6 + 4 = 10; below
                // that it stays 6.
                int maxPoolSize = 6;
                // Android 11 及以上放宽最大线程数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    maxPoolSize += 4;
                }
                // 队列是必填参数，用于存放等待执行的任务
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
                // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor starts threads beyond
                // the 4 core ones only when the queue refuses a task. Under load, extra work
                // therefore waits in the queue for the core threads rather than growing the pool
                // toward maxPoolSize.
                ExecutorService executor = new ThreadPoolExecutor(
                        4,                           // corePoolSize: 核心线程数
                        maxPoolSize,                 // maximumPoolSize: 最大线程数
                        60L,                         // keepAliveTime: 存活时间
                        TimeUnit.SECONDS,            // unit: 时间单位
                        workQueue,                   // workQueue: 任务队列
                        new SafeThreadFactory(
                                // 自定义线程工厂
                                "bx-main",
                                Thread.MAX_PRIORITY - 5,
                                true
                        )
                );
                // 允许核心线程超时销毁
                ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
                // Assigned only after the pool is fully configured, so callers never get a pool
                // whose core threads stay alive forever.
                mainExecutor = executor;
            }
        } catch (Throwable e) {
            // 创建失败时改用备用线程池
            mainExecutor = Executors.newScheduledThreadPool(
                    6,
                    new SafeThreadFactory(
                            "bx-main-fb",
                            Thread.MAX_PRIORITY - 5,
                            true
                    )
            );
        }
        // Callers should rely only on ExecutorService methods, since the fallback is a
        // ScheduledExecutorService rather than a ThreadPoolExecutor.
        return mainExecutor;
    }


    /**
     * Stays null until getMainExecutor has run once.
     */
    public static ExecutorService mainExecutor;

    public static HttpClient getTaskManager() {
        return HttpClient.InstanceHolder.getInstance();
    }

    /**
     * 提供配置请求实例访问
     */
    public static ConfigRequest getRepository() {
        return ConfigRequest.ConfigRequestHolder.getInstance();
    }


    /**
     * 构建配置生效信息
     */
    public static Config.ConfigEffectiveInfo buildConfigEffectiveInfo(Context context) {
        Config.ConfigEffectiveInfo.Builder builder = Config.ConfigEffectiveInfo.newBuilder();
        // The stored version wins. Only when it is missing or empty does the in-memory value from
        // ConfigRequest fill in, and an error line is logged first.
        String configVersion = (String) SdkConfigPrefs.getValue(context, "BLUE_X_ADS_CONFIG_VERSION", "");
        if (TextUtils.isEmpty(configVersion)) {
            AdLogger.logError("=======从本地存储获取configVersion为空,读取全局变量=======");
            configVersion = ConfigRequest.ConfigRequestHolder.getInstance().getConfigVersionOrEmpty();
        }
        builder.setConfigVersion(configVersion);
        // The effective time is always read from prefs, whichever source supplied the version.
        builder.setEffectiveTime(SdkConfigPrefs.getConfigTime(context));
        return builder.build();
    }


    public static MyApp.App appConfig;

    public static MyApp.App getAppInfo(Context context) {
        // Built on the first call and reused after that, so the context only matters the first
        // time.
        if (appConfig == null) {
            appConfig = buildAppInfo(context);
        }
        return appConfig;
    }

    /***
     * 构建App信息
     * @return App
     */
    public static MyApp.App buildAppInfo(Context context) {
        // Package name, app name and version name, the last two taken through DeviceInfo2.
        MyApp.App.Builder builder = MyApp.App.newBuilder();
        builder.setPackageName(context.getPackageName());
        builder.setAppName(DeviceInfo2.getAppName(context));
        builder.setAppVersion(DeviceInfo2.getAppVersionName(context));
        return builder.build();
    }

    public static class MainHandlerHolder {
        /**
         * Created on first use of MainHandlerHolder and bound to the main looper, so tasks posted
         * through it run on the UI thread.
         */
        public static final Handler handler = new SafeHandler(Looper.getMainLooper());
        public static Handler getHandler() {
            return handler;
        }
    }
}

package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.common.common.act.v2.ActDelegate;
import com.common.common.task.AppTaskProvider;
import com.common.common.utils.AppForegroundWatcher;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.LogHelper;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.route.deviceinfo.DeviceInfoProvider;
import com.common.route.gaid.GaidProvider;
import com.common.route.installreferrer.InstallReferrerProvider;
import com.common.route.logcat.LogcatProvider;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.common.route.statistic.bugly.BuglyProvider;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.common.route.task.TaskProvider;
import com.common.tasks.StatisticInitTask;

import app.ads.bridge.BuglyFacade;
import app.ads.bridge.FirebaseFacade;
import app.ads.bridge.StatisticHelper;
import app.analytics.AppsFlyerProviderImpl;
import app.analytics.BuglyProviderImpl;
import app.analytics.BuglyProviderImpl2;
import app.analytics.DeviceInfoImpl;
import app.analytics.FirebaseProviderImpl;
import app.analytics.GaidProviderImpl;
import app.analytics.LogcatProviderImpl;
import app.onlineconfig.OnlineConfigManager;
import app.referrer.InstallReferrerManager;

import onlinetime.OnlineTimeAgent;
import router.ServiceLocator;
import sdk.bridge.GaidBridge;
import sdk.bridge.TaskBridge;
import uatt.UattHelper;
import ump.UmpConsentHelper;

/**
 * 应用程序：先向 UserAppEnv 登记自己，再初始化 UserAppHelper，启动各模块并向 ServiceLocator 登记各接口的实现。
 */
public class UserApp extends Application {

    private static final String TAG = "COM-UserApp";

    private static UserApp app;

    private static boolean allowShowInter = true;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        LogHelper.getInstance().recordTimestamp("app_open", System.currentTimeMillis());
        // UserAppHelper 构造时读取 UserAppEnv.getAppMain()，须先登记
        com.common.UserAppEnv.initStaticLibrary(this);
        AppForegroundWatcher.getInstance(this);
        UserAppHelper.getInstance().initialize();
        registerProviders();
    }

    /** 启动任务与各接口实现的登记 */
    private void registerProviders() {
        ServiceLocator locator = ServiceLocator.getInstance();
        AppTaskProvider tasks = new AppTaskProvider();

        // ---- start and host
        tasks.onLaunch(() -> OnlineTimeAgent.getInstance().start());
        locator.register(TaskProvider.class, tasks);

        // ---- online config, analytics, APM, consent and device ids (issue 4)
        locator.register(AppsFlyerProvider.class, new AppsFlyerProviderImpl());
        locator.register(FirebaseProvider.class, new FirebaseProviderImpl());
        locator.register(BuglyProvider.class, new BuglyProviderImpl());
        locator.register(BuglyProvider.class, new BuglyProviderImpl2());
        locator.register(DeviceInfoProvider.class, new DeviceInfoImpl());
        locator.register(GaidProvider.class, new GaidProviderImpl());
        locator.register(InstallReferrerProvider.class, new InstallReferrerManager());
        locator.register(LogcatProvider.class, new LogcatProviderImpl());
        OnlineConfigManager.getInstance();
        BuglyFacade.initBugly(this);
        FirebaseFacade.initAnalytics(this);
        StatisticHelper.init(this);
        AppForegroundWatcher.getInstance(this).addListener(new AppLifecycleListener() {
            @Override
            public void onAppEnterBackground() {
                StatisticHelper.onAppBackground(UserApp.this);
            }

            @Override
            public void onAppEnterForeground() {
                StatisticHelper.onAppForeground();
            }
        });
        UattHelper.init();
        TaskScheduler.submit(new NamedTask("init_gaid") {
            @Override
            protected void execute() {
                GaidBridge.initGaid();
            }
        });
        tasks.onLaunch(new StatisticInitTask());
        tasks.onGame(() -> OnlineConfigManager.getInstance().notifyConfigUpdated());
        tasks.onResumeBefore(() -> UmpConsentHelper.getInstance().requestConsentIfNeeded(getMainAct(),
                (requestCode, code, msg) -> {
                    LogD(TAG, "consent: " + msg);
                    FirebaseFacade.setDmaConsent();
                }));
    }

    public Activity getMainAct() {
        return ActDelegate.getInstance().getActivity();
    }

    public String getAppChannel() {
        return ChannelUtil.getInstance().getAppChannel();
    }

    /** 游戏页面创建：应用已启动，执行启动与游戏任务 */
    public void onAppStart() {
        UserAppHelper.getInstance().restoreAppInfo();
        TaskBridge.runLaunchTask();
        TaskBridge.runGameTask();
    }

    /** 游戏页面获得焦点 */
    public void onAppResume() {
        TaskBridge.runResumeTask();
    }

    /** 游戏退出 */
    public void doAppExit() {
        OnlineTimeAgent.getInstance().onEnd();
        UserAppHelper.getInstance().exitApp();
    }

    public static void LogD(String msg) {
        DebugFlags.debug(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        DebugFlags.debug(tag, msg);
    }

    public static String getAppType() {
        return UserAppHelper.getAppTypeName();
    }

    public static boolean isAllowShowInter() {
        return allowShowInter;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static boolean isDebugVersion() {
        return UserAppHelper.isDebugBuild();
    }

    public static void showToast(String msg) {
        showToast(app, msg);
    }

    public static void showToast(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}

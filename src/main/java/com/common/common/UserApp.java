/*
 * onCreate fixes the startup order: static environment, foreground watcher, bridge
 * implementations, UserAppHelper.initialize, then the remaining providers and queued tasks.
 * registerProviders does not run most startup work directly. It queues launch, game and
 * resume-before actions on an AppTaskProvider registered as TaskProvider. The game page later
 * calls onAppStart and onAppResume, which ask TaskBridge to run the launch, game and resume tasks.
 * The static app field set in onCreate backs curApp and the one-argument showToast, so both need
 * onCreate to have run first.
 */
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

    /**
     * Set once in onCreate and null before that.
     */
    private static UserApp app;

    /**
     * Process-wide switch read and written through isAllowShowInter and setAllowShowInter; it
     * starts as true.
     */
    private static boolean allowShowInter = true;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate, so every step later in onCreate can already use
        // curApp().
        app = this;
        // Records the app-open moment as wall-clock milliseconds in LogHelper.
        LogHelper.getInstance().recordTimestamp("app_open", System.currentTimeMillis());
        // UserAppHelper 构造时读取 UserAppEnv.getAppMain()，须先登记
        com.common.UserAppEnv.initStaticLibrary(this);
        // Created with this Application before any other step uses it. ActivityTracker and the
        // background/foreground listener added later go through the same getInstance.
        AppForegroundWatcher.getInstance(this);
        // ---- game bridges: registered first, initialize already uses them (LogRecordHelper)
        registerBridges(ServiceLocator.getInstance());
        // registerProviders runs after this call, so the providers registered there are not yet
        // available while initialize runs.
        UserAppHelper.getInstance().initialize();
        registerProviders();
    }

    /** 启动任务与各接口实现的登记 */
    private void registerProviders() {
        ServiceLocator locator = ServiceLocator.getInstance();
        // One task provider collects the launch, game and resume-before actions and is itself
        // registered as the TaskProvider.
        AppTaskProvider tasks = new AppTaskProvider();

        // ---- start and host
        tasks.onLaunch(() -> OnlineTimeAgent.getInstance().start());
        locator.register(TaskProvider.class, tasks);

        // ---- pay and login
        locator.register(app.pay.api.PayService.class, new app.pay.PayServiceImpl());

        // ---- online config, analytics, APM, consent and device ids
        locator.register(AppsFlyerProvider.class, new AppsFlyerProviderImpl());
        locator.register(FirebaseProvider.class, new FirebaseProviderImpl());
        locator.register(BuglyProvider.class, new BuglyProviderImpl());
        locator.register(BuglyProvider.class, new BuglyProviderImpl2());
        locator.register(DeviceInfoProvider.class, new DeviceInfoImpl());
        locator.register(GaidProvider.class, new GaidProviderImpl());
        locator.register(InstallReferrerProvider.class, new InstallReferrerManager());
        locator.register(LogcatProvider.class, new LogcatProviderImpl());
        // Called only to obtain the online config singleton during startup, before its update
        // notification is queued as a game task.
        OnlineConfigManager.getInstance();
        BuglyFacade.initBugly(this);
        FirebaseFacade.initAnalytics(this);
        StatisticHelper.init(this);
        // Passes the watcher's app background/foreground transitions to the statistics helper; on
        // background it also passes this Application.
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
        // Submitted to TaskScheduler as a task named init_gaid instead of being called inline.
        TaskScheduler.submit(new NamedTask("init_gaid") {
            @Override
            protected void execute() {
                GaidBridge.initGaid();
            }
        });
        // Statistics initialization is queued as a launch task, so it does not run inside
        // onCreate.
        tasks.onLaunch(new StatisticInitTask());
        // Game task that calls notifyConfigUpdated on the online config singleton.
        tasks.onGame(() -> OnlineConfigManager.getInstance().notifyConfigUpdated());
        // Resume-before task. getMainAct is evaluated inside the lambda, so consent is requested
        // on the main Activity current when the task runs. The callback logs the message and
        // updates the consent setting, whatever the result code.
        tasks.onResumeBefore(() -> UmpConsentHelper.getInstance().requestConsentIfNeeded(getMainAct(),
                (requestCode, code, msg) -> {
                    LogD(TAG, "consent: " + msg);
                    FirebaseFacade.setDmaConsent();
                }));
    }

    /** 游戏桥接（sdk.bridge）各接口的实现 */
    private static void registerBridges(ServiceLocator locator) {
        locator.register(com.common.route.share.ShareProvider.class, new app.sensitive.ShareProviderImpl());
        locator.register(com.common.route.shortcut.ShortcutProvider.class, new app.analytics.ShortcutProviderImpl());
        locator.register(com.common.route.upgrade.InAppUpgradeProvider.class, new app.analytics.InAppUpgradeProviderImpl());
        locator.register(com.common.route.upgrade.ForceUpdateProvider.class, new app.dialog.ForceUpdateChecker());
        // One instance serves both upgrade interfaces, so any state inside it is shared by
        // UpgradeProvider and ForeignUpgradeProvider callers.
        app.upgrade.UpgradeProviderImpl upgrade = new app.upgrade.UpgradeProviderImpl();
        locator.register(com.common.route.upgrade.UpgradeProvider.class, upgrade);
        locator.register(com.common.route.upgrade.ForeignUpgradeProvider.class, upgrade);
        locator.register(com.common.route.announcement.AnnouncementProvider.class, new app.analytics.AnnouncementProviderImpl());
        locator.register(com.common.route.age.AgeProvider.class, new app.dialog.AgeDialogProvider());
        locator.register(com.common.route.eligibleage.EligibleAgeProvider.class, new app.dialog.EligibleAgeProviderImpl());
        locator.register(com.common.route.givengift.GivenGiftProvider.class, new app.analytics.GivenGiftProviderImpl());
        locator.register(com.common.route.sensitiveword.SensitiveWordProvider.class, new app.sensitive.SensitiveWordChecker());
        locator.register(com.common.route.oss.OSSProvider.class, new app.analytics.OssProviderImpl());
        locator.register(com.common.route.photopick.PhotoPickProvider.class, new app.photopick.PhotoPickProviderImpl());
        locator.register(oss.OssUploaderProvider.class, new oss.OssUploaderImpl());
        locator.register(com.common.route.other.GoogleGameServiceProvider.class, new com.weltaria.gameservice.GoogleGameServiceManagerImp());
        locator.register(com.common.route.notification.NotificationProvider.class, new app.notification.NotificationProviderImpl());
        locator.register(com.common.route.appwidget.AppWidgetProvider.class, new app.widget.AppWidgetProviderImpl());
        locator.register(com.common.route.qrcode.QRCodeProvider.class, new app.qrcode.QRCodeProviderImpl());
        locator.register(com.common.route.storagespace.StorageSpaceProvider.class, new app.storage.StorageSpaceProviderImpl());
        locator.register(com.common.route.log.LogRecordProvider.class, new app.analytics.LogRecordProviderImpl());
        locator.register(com.common.route.log.GameLogCollectProvider.class, new app.gamelog.GameLogCollectProviderImpl());
        locator.register(com.common.route.feedback.FeedBackProvider.class, new app.feedback.FeedbackProviderImpl());
        locator.register(com.common.route.voicecontrol.VoiceControlProvider.class, new app.voice.VoiceControlProviderImpl());
        locator.register(com.common.route.bluetooth.BlueToothProvider.class, new app.bluetooth.BlueToothProviderImpl());
        locator.register(com.common.route.watch.WatchProvider.class, new app.watch.WatchProviderImpl());
        locator.register(com.common.route.certification.CertificationProvider.class, new app.certification.CertificationProviderImpl());
        locator.register(com.common.route.banhao.BanhaoProvider.class, new app.banhao.BanhaoProviderImpl());
        locator.register(com.common.route.miit.MiitProvider.class, new app.oaid.MiitProviderImpl());
        locator.register(com.common.route.privacy.PrivacyRecallProvider.class, new app.privacy.PrivacyRecallProviderImpl());
        locator.register(com.common.route.other.GoogleAssetDeliveryProvider.class, new app.assetdelivery.GoogleAssetDeliveryProviderImpl());
        locator.register(com.common.route.ge.GravityEngineProvider.class, new app.ge.GravityEngineProviderImpl());
        locator.register(com.common.route.applog.ApplogProvider.class, new app.applog.ApplogProviderImpl());
        locator.register(com.common.route.account.ThirdLoginOffProvider.class, new app.account.ThirdLoginOffProviderImpl());
        locator.register(com.common.route.feednative.FeedNativeProvider.class, new app.feednative.FeedNativeProviderImpl());
        locator.register(com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider.class, new app.maxfetcher.MaxFetcherUtilProviderImpl());
    }

    public Activity getMainAct() {
        // Read from ActDelegate on each call, not cached.
        return ActDelegate.getInstance().getActivity();
    }

    public String getAppChannel() {
        return ChannelUtil.getInstance().getAppChannel();
    }

    /** 游戏页面创建：应用已启动，执行启动与游戏任务 */
    public void onAppStart() {
        // Restores app info before any task runs, then runs launch tasks before game tasks.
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
        // Ends online-time tracking before exitApp is called on UserAppHelper.
        OnlineTimeAgent.getInstance().onEnd();
        UserAppHelper.getInstance().exitApp();
    }

    public static void LogD(String msg) {
        DebugFlags.debug(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        // Both LogD overloads go to DebugFlags.debug, which decides whether anything is printed.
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
        // Uses the Application captured in onCreate as the context.
        showToast(app, msg);
    }

    public static void showToast(Context context, String msg) {
        // Posted to the main looper with a new Handler each time, so it can be called from any
        // thread; the toast appears later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}

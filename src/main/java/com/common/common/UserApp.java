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
import com.common.route.task.TaskProvider;

import onlinetime.OnlineTimeAgent;
import router.ServiceLocator;
import sdk.bridge.TaskBridge;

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

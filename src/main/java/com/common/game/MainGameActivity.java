/*
 * Base game Activity that starts the app's services, forwards lifecycle, key, touch, permission
 * and activity-result events to the ad, pay, game-service and permission modules, and runs the
 * welcome overlay and the exit flow. onCreate reads push and FCM data, then runs initFeature,
 * which registers the home-key receiver, the keyboard helper and the foreground listener.
 * onDestroy and onDetachedFromActivity later undo those registrations. onPause, onStop and
 * onDestroy share two flags so that a finishing activity runs its stop and destroy work once, even
 * if the system skips a callback. Engine hooks such as startGame, stopGame, stopEngine and
 * destroyEngine have empty bodies here, and subclasses can override them.
 */
package com.common.game;

import bridge.ActivityResultBridge;
import bridge.AmazonVideoManager;
import sdk.bridge.AnnouncementBridge;
import sdk.bridge.AppWidgetHelper;
import sdk.bridge.CertificationBridge;
import sdk.bridge.GoogleGamesBridge;
import sdk.bridge.InAppUpgradeHelper;
import sdk.bridge.NotificationBridge;
import sdk.bridge.PlayExperienceChecker;
import sdk.bridge.ShareBridge;
import sdk.bridge.ShortcutBridge;
import sdk.bridge.VoiceControlHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import app.ads.bridge.FirebaseFacade;
import app.ads.bridge.StatisticHelper;
import dialogs.ExitDialog;
import dialogs.ExitDialogListener;
import ui.host.ActivityHost;
import awac.StateListener;
import app.config2.AppLog;

import com.common.ad.PayManagerTemplate;
import com.common.common.AppConfig2;
import com.common.common.AppLifecycleListener;
import com.common.common.AppType;
import com.common.common.PayConstantReader;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActDelegate;
import com.common.common.act.v2.template.ActTemplate;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.permission.AlbumPermissionHelper;
import com.common.common.permission.PermissionCallback;
import com.common.common.permission.PermissionChecker;
import com.common.common.permission.PermissionResultRouter;
import com.common.common.permission.RuntimePermissionHelper;
import com.common.common.utils.AppForegroundWatcher;
import com.common.common.utils.CutoutCallback;
import com.common.common.utils.CutoutHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DialogHelper;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.IntentParamParser;
import com.common.common.utils.LogHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.PushIntentHandler;
import com.common.common.utils.PermissionResultRecorder;
import com.common.common.utils.WindowFocusHelper;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.game.callback.GameCallbackInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏主Activity基类
 */
public class MainGameActivity extends ActTemplate implements ActivityHost {

    private static final String TAG = "COM-MainGameAct"; // 日志标签

    /**
     * This flag is static, so it is shared by every instance. While it is true, onKeyDown consumes
     * every key except the two volume keys, not only the back key.
     */
    public static boolean isGameManageBackKey = true; // 游戏是否管理返回键的标志，默认为true

    /**
     * This field is static, so each call to setCallbackInterface replaces the listener for all
     * instances.
     */
    protected static GameCallbackInterface callbackInterface; // 游戏回调接口，用于处理游戏相关的回调

    /**
     * Set only by onStop when the activity is finishing. The delayed runnable posted by onPause
     * reads it to decide whether the stop work still has to run.
     */
    private boolean isStopCalledFinishing = false; // 标记stop是否被finish触发，避免重复调用stop()
    /**
     * Both onDestroy and the delayed runnable in onPause set this flag. Whichever runs first calls
     * destroyApp, and the other sees the flag and skips it.
     */
    private boolean isDestroyCalledFinishing = false; // 标记destroy是否被finish触发，避免重复调用destroy()

    /**
     * Null when no overlay exists. addWelcomeImageView creates it, and the delayed step in
     * removeWeclomeBg clears it only if it still refers to the view that was faded.
     */
    private ImageView weclomeBgView; // 欢迎界面背景视图
    /**
     * Kept as a field so onRequestPermissionsResult can pass results to it. Each request made
     * while the permission is missing replaces it, and it stays null until the first such request.
     */
    private AlbumPermissionHelper albumPermissionHelper; // 相册权限帮助类，用于处理相册权限

    /**
     * Holds the wall-clock time in milliseconds at which the overlay was added, not a length of
     * time.
     */
    private long u3dStartDur; // U3D启动时长，用于记录U3D游戏的启动时间

    /**
     * Read by dispatchKeyEvent and set through setForbiddenBackPress.
     */
    private boolean forbiddenBackPress; // 是否禁用返回键，默认为false

    // 应用前后台切换回调接口，用于处理应用进入前台或后台时的回调
    private AppLifecycleListener foreBackgroundCallback = new AppLifecycleListener() {

        // 应用进入后台时调用
        @Override
        public void onAppEnterBackground() {
            // initFeature registers this listener with AppForegroundWatcher, and
            // onDetachedFromActivity removes it.
            GameRevenueReporter.onAppBackground();
        }

        // 应用进入前台时调用
        @Override
        public void onAppEnterForeground() {
            GameRevenueReporter.onAppForeground();
        }

    };

    // HomeKey事件的广播接收器，用于监听并处理ACTION_CLOSE_SYSTEM_DIALOGS系统广播
    private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

        // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS says which system key closed the
        // dialogs.
        String SYSTEM_REASON = "reason"; // 系统广播的原因键
        String SYSTEM_HOME_KEY = "homekey"; // HomeKey键的原因值
        String SYSTEM_HOME_KEY_LONG = "assist"; // HomeKey长按键的原因值
        String SYSTEM_RECENT_APPS = "recentapps"; // 最近应用键的原因值

        // 接收到广播时调用
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 获取广播的Action
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Broadcasts without a reason are ignored, so a plain close-dialogs broadcast
                // triggers nothing.
                String reason = intent.getStringExtra(SYSTEM_REASON); // 获取广播的原因
                if (TextUtils.isEmpty(reason)) {
                    return;// 原因为空，直接返回
                }
                UserApp.LogD(TAG, String.format("广播, action:%s, reason:%s", action, reason));
                // compareToIgnoreCase returns 0 only for a case-insensitive match, so "HomeKey"
                // and "homekey" both count as the home key.
                if (reason.compareToIgnoreCase(SYSTEM_HOME_KEY) == 0) {
                    onHomeKeyEvent(); // 响应HomeKey的广播事件
                } else if (reason.compareToIgnoreCase(SYSTEM_HOME_KEY_LONG) == 0) {
                    onLongHomeKeyEvent(); // 响应HomeKey长按键的广播事件
                } else if (reason.compareToIgnoreCase(SYSTEM_RECENT_APPS) == 0) {
                    // 最近应用键不做处理
                }
            }
        }
    };

    /**
     * initFeature creates this helper and destroyApp releases it. It is null if initFeature never
     * ran, which is why destroyApp checks it.
     */
    private KeyboardHelper mKeyboardHelper;// 键盘状态监听帮助类

    /**
     * 处理推送通知和FCM消息
     * 获取Intent中的推送数据并进行处理
     */
    private void getFirebaseData() {
        // 处理推送Intent
        Intent intent = getIntent();
        // Only the launch intent is read here. Intents that reach an existing instance go through
        // onNewIntent instead.
        PushIntentHandler.getInstance().handleIntent(intent);

        // 处理FCM消息
        FirebaseFacade.handleFcmMessage(getIntent().getExtras());
    }

    /**
     * 初始化应用核心功能
     * 包括应用配置、游戏初始化、屏幕设置、图形设置等
     */
    private void initFeature() {
        // Registers this activity as the delegate's host before the app start and the other setup
        // steps in this method run.
        ActDelegate.getInstance().setHost(this);
        // 初始化应用
        UserApp.curApp().onAppStart();

        UserAppHelper.getInstance().attachContext(getAct());

        // 游戏特殊处理，如果是U3D游戏应用
        if (AppType.U3D_GAME_APP.equals(UserApp.getAppType())) {
            // The game setup and the refresh-rate request apply only when the app type is U3D.
            GameActHelper.initGame(getAct());

            // 尝试将屏幕刷新率设置为60
            try {
                // Asks the window for a preferred 60 Hz refresh rate. If this throws, the error is
                // logged and startup carries on.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.preferredRefreshRate = 60f;
                getWindow().setAttributes(params);
            } catch (Exception e) {
                UserApp.LogD(TAG, "设置游戏刷新率失败: " + e.getMessage());
            }
        }

        // 检查并保存首次安装版本
        GameActHelper.checkAndSaveFirstInstallVersion(getAct());

        // 设置刘海屏适配模式
        AppConfig2.setDisplayCutoutMode(getAct(), 1);
        // The configuration is captured before the asynchronous request, so the callback tests the
        // orientation as it was when the request was made, not when it completes.
        final Configuration config = getResources().getConfiguration();
        // 请求刘海屏高度，竖屏且有刘海时退出全屏
        CutoutHelper.getInstance(UserApp.curApp()).requestCutoutHeight(getAct(), new CutoutCallback() {
            // Full screen is left only when a cutout exists and the orientation is portrait. In
            // landscape, or on devices without a cutout, the activity stays in full screen.
            @Override
            public void onComplete(int cutoutHeight) {
                UserApp.LogD(TAG, "GameAct获取刘海屏高度：" + cutoutHeight);
                if (CutoutHelper.getInstance(getAct()).hasCutout) {
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 退出全屏模式
                        AppConfig2.quitFullScreen(getAct());
                    }
                }
            }
        });

        // 设置屏幕保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ShareBridge.initShare();

        // 隐藏虚拟导航栏
        AppConfig2.hideVirtualNavigation(getAct());
        // 设置导航栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The helper is started before its listener is attached. Only onKeyboardShown passes the
        // height on to GameActHelper.
        mKeyboardHelper = new KeyboardHelper(getAct());
        mKeyboardHelper.start();
        mKeyboardHelper.setOnKeyboardStatusChangeListener(onKeyBoardStatusChangeListener);

        GoogleGamesBridge.initGames(getAct());

        // 注册应用前后台切换监听
        AppForegroundWatcher.getInstance(getAct().getApplicationContext())
                .addListener(foreBackgroundCallback);

        // 监听 Home 键与最近任务键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, a receiver registered at runtime needs an export flag.
            // RECEIVER_EXPORTED lets the system broadcast reach it. The receiver is unregistered
            // in onDestroy.
            getAct().registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
        } else {
            getAct().registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // 在后台任务中执行
        TaskScheduler.schedule(new NamedTask("com-MainGameAct") {
            // The version record and the video status check are handed to TaskScheduler under a
            // fixed task name instead of running inside onCreate.
            @Override
            protected void execute() {
                GameActHelper.getPreviousVersion();// 记录老版本
                AmazonVideoManager.getInstance().checkVideoStatus();
            }
        });


        AppWidgetHelper.initWidgetDelayed(getAct());
        ShortcutBridge.initShortcut();

        // Launch intents are tagged "cold_start". onNewIntent passes later intents with
        // "hot_start".
        ShortcutBridge.judgeFeedbackIntent(getIntent(), "cold_start");

        NotificationBridge.initActiveTime();

        InAppUpgradeHelper.init(getAct());
    }

    // 键盘状态监听
    private KeyboardHelper.KeyboardStatusListener onKeyBoardStatusChangeListener = new KeyboardHelper.KeyboardStatusListener() {
        @Override
        public void onKeyboardHidden(int keyboardHeight) {
            UserApp.LogD("COM-KeyboardHelper", "虚拟按键隐藏了:" + keyboardHeight);
        }

        @Override
        public void onKeyboardShown(int keyboardHeight) {
            UserApp.LogD("COM-KeyboardHelper", "虚拟按键显示了:" + keyboardHeight);
            // Only shown heights are stored. A hidden keyboard leaves the last stored value
            // unchanged.
            GameActHelper.setKeyBoardHeight(keyboardHeight);
        }
    };

    /**
     * 初始化游戏的方法
     * 目前只输出日志
     */
    public static void initGame() {
        UserApp.LogD("init Game");
    }

    /**
     * 初始化应用内跟踪功能
     * 用于应用内数据采集和分析
     */
    private void initTracker() {
        // Writes a diagnostic line with the package name and the app type name.
        DebugFlags.log("MainGameAct", "DesignResolutionInfo:{package=" + UserAppHelper.getApplication().getPackageName() + ",appType=" + UserAppHelper.getAppTypeName() + "}");
        AppLog.logWarn(AppLog.ninthText);
        // 记录应用启动时间戳
        LogHelper.getInstance().recordTimestamp("game_act", System.currentTimeMillis());
    }

    /**
     * 统计退出弹窗的埋点
     * 记录用户与退出确认对话框的交互情况
     *
     * @param result 交互结果
     */
    private void onExitNewEvent(String result) {
        // The map holds event parameters, not an Android Intent. Every exit-dialog event carries
        // type "common" plus the given result, such as "exit_dialog_show" or "click_exit".
        HashMap<String, Object> intent = new HashMap<>();
        intent.put("type", "common");
        intent.put("result", result);
        StatisticHelper.trackEventWithMap("exit_dialog", intent, 1);
    }

    /**
     * 显示评论界面的静态方法
     * 根据本地配置和在线配置决定是显示应用内评价还是普通评论界面
     *
     * @param activity 游戏的Activity
     */
    public static void showCommentForResult(Activity activity) {
        // The local setting defaults to 0 and the online one to 1 when missing or not parseable.
        // For example, local 1 with no online value gives 1 and 1, so the in-app review runs.
        // Local 1 with online "0", or local 0 with any online value, falls through to showComment.
        int commentType = PayConstantReader.getIntConstant("CommentType", 0);// 评论方式配置
        int commentTypeOnline = PriceFormatter.parseIntOrDefault(AppConfig2.getOnlineConfigParams("CommentType"), 1);
        UserApp.LogD(TAG, "commentType:" + commentType + ",commentTypeOnline:" + commentTypeOnline);
        if (commentType == 1 && commentTypeOnline == 1) {// 都为1走应用内评价
            GameActHelper.inAppReviewStatic();
            GameRevenueReporter.recordCommentShown();
            return;
        }
        // 尝试显示评论界面，打开成功则返回
        boolean showComment = AppConfig2.showComment(activity);
        // The shown count is recorded only when showComment reports success. If it returns false,
        // nothing is recorded.
        if (showComment) {
            GameRevenueReporter.recordCommentShown();
            return;
        }
    }

    /**
     * 显示反馈界面的静态方法
     * 用于用户提交反馈或建议
     *
     * @param activity 游戏的Activity
     */
    public static void showFeedback(Context activity) {
        AppConfig2.showFeedback(activity);
    }

    /**
     * 显示欢迎界面背景
     */
    public void addWelcomeImageView() {
        // 已经存在了则移除重新加
        if (weclomeBgView != null) {
            // An existing overlay is first passed to removeWeclomeBg, which returns early until
            // loading is complete. It is then detached at once either way. Any delayed removal
            // already scheduled will not clear the field, because the field will point to the new
            // view.
            removeWeclomeBg();
            if (weclomeBgView.getParent() instanceof ViewGroup) {
                weclomeBgView.clearAnimation();
                ((ViewGroup) weclomeBgView.getParent()).removeView(weclomeBgView);
            }
        }

        // 记录U3D启动时长
        u3dStartDur = System.currentTimeMillis();
        UserApp.LogD(TAG, "addWeclomeBg");

        // 判断屏幕方向并创建对应的欢迎界面视图
        boolean isPortrait = AppConfig2.isPortrait(getAct());
        weclomeBgView = new ImageView(getAct());
        weclomeBgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops taps from reaching the game view under the overlay.
                return true; // 消费触摸事件，防止穿透
            }
        });
        // 设置不同地区的背景图片
        if (UserApp.curApp().getAppChannel().contains("google") || UserApp.curApp().getAppChannel().contains("foreign")) {
            // Channels whose name contains "google" or "foreign" use the centred drawables. Each
            // set has a portrait and a landscape variant.
            weclomeBgView.setBackgroundResource(isPortrait ? R.drawable.drawable_welcome_center : R.drawable.drawable_welcome_center2);
        } else {
            weclomeBgView.setBackgroundResource(isPortrait ? R.drawable.drawable_welcome : R.drawable.drawable_welcome2);
        }
        // addContentView layers the overlay over the existing content at full width and height.
        addContentView(weclomeBgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 检查相机或相册权限
     *
     * @param stateListener 权限检查结果的回调接口
     */
    public void checkCameraAlbumPermission(StateListener stateListener) {
        // With no listener, nothing is checked or requested.
        if (stateListener == null) {
            return;
        }

        // When play experience is enabled, the game is told false without any permission prompt.
        if (PlayExperienceChecker.isPlayExperienceEnabled()) {
            DebugFlags.log("testLog", "游戏申请相机和相册权限，通知游戏结果：false");
            stateListener.onStateChanged(false);
        } else {
            // 判断是否有相册权限
            boolean hasAlbumPermission = PermissionChecker.hasAlbumPermission(getAct());
            if (!hasAlbumPermission) {
                // 如果没有相册权限，则创建相册权限帮助类并请求权限
                albumPermissionHelper = new AlbumPermissionHelper(getAct(), new PermissionCallback() {

                    @Override
                    public int getRequestCode() {
                        // The helper is given 9911 as its request code.
                        return 9911; // 返回请求码
                    }

                    @Override
                    public String[] getPermissions() {
                        // The list has a single entry, which onDenied reads at index 0.
                        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}; // 返回需要请求的权限列表
                    }

                    @Override
                    public void onGranted() {
                        stateListener.onStateChanged(true); // 授予权限时调用
                    }

                    @Override
                    public void onDenied() {
                        DebugFlags.log(TAG, "requestPermissionsFail"); // 拒绝权限时调用
                        // The game receives false before the settings dialog opens, so its result
                        // does not wait on that dialog.
                        stateListener.onStateChanged(false);

                        // After a denial, shouldShowRequestPermissionRationale returns false when
                        // the system will no longer show its prompt. In that case the user is
                        // offered the app settings screen instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getAct(), getPermissions()[0])) {
                            DialogHelper.getInstance().showPermissionDialog(
                                    getAct(),
                                    UserApp.curApp().getString(com.common.common.interior.R.string.apply_permission),
                                    UserApp.curApp().getString(com.common.common.interior.R.string.setting_camera_permission),
                                    UserApp.curApp().getString(com.common.common.interior.R.string.to_setting),
                                    (dialog, which) -> onSettingClick(dialog, which),
                                    (dialog, which) -> onCancelClick(dialog, which))
                            ;
                        }
                    }

                    /**
                     * 取消设置问答框的回调
                     */
                    private void onCancelClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    /**
                     * 点击设置跳转到设置页面
                     */
                    private void onSettingClick(DialogInterface dialog, int which) {
                        // Opens the app's settings page. This handler does not dismiss the dialog
                        // itself.
                        DisplayUtils.openAppSettings();
                    }
                });
                albumPermissionHelper.requestPermission(); // 请求权限
            } else {
                stateListener.onStateChanged(true); // 已经授予了相册权限
            }
        }

    }

    public String commonCallbackByList(String name, List<Map<String, String>> list) {
        return "";
    }

    public String commonCallbackByMap(String name, HashMap<String, Object> map) {
        return "";
    }

    public void delayInitThirtySDK() {
    }

    /**
     * 销毁应用的方法
     * 该方法在应用退出前被调用，用于保存数据和清除数据
     */
    public void destroyApp() {
        // Releases the keyboard helper, notifies the ads module, and runs the app exit last.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.release();
        }
        AdsManagerHelper.getInstance().onGameActDestroy();

        DebugFlags.logMessage("退出App前保存数据和清除数据");
        UserApp.curApp().doAppExit();
    }

    // 销毁引擎
    public void destroyEngine() {
    }

    /**
     * 分发键盘事件
     *
     * @param event 键盘事件
     * @return 如果事件已处理，则返回true；否则返回false
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The check runs for both the down and the up event of the back key. The event is consumed
        // before onKeyDown and onKeyUp can see it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && forbiddenBackPress) {
            DebugFlags.log(TAG, "游戏禁用返回按键");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 分发触摸事件，该函数在所有屏幕触摸事件时调用
     *
     * @param ev 触摸事件
     * @return 如果事件已处理，则返回true；否则返回false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the pay manager first, and its result is ignored. Normal
        // dispatch then decides the return value.
        PayManagerTemplate.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 退出时通知广告和支付模块销毁
     */
    @Override
    public void finishAct() {
        // Only notifies the ad and pay modules. The exit dialog calls this after onExitGame when
        // the user confirms.
        AdsManagerHelper.getInstance().onDestory();
        PayManagerTemplate.getInstance().onDestroy();
    }

    /**
     * 获取游戏的GLSurfaceView
     * 用于渲染游戏图形
     *
     * @return 游戏的GLSurfaceView
     */
    public GLSurfaceView getGameGLSurfaceView() {
        // A new view is built on each call; none is cached here.
        return new GLSurfaceView(getAct());
    }

    /**
     * 获取JavaScript Surface View
     *
     * @return JavaScript Surface View
     */
    public SurfaceView getJSSurfaceView() {
        return new SurfaceView(getAct());
    }

    /**
     * 重写getResources方法，将字体缩放固定为1
     *
     * @return 资源对象
     */
    @Override
    public Resources getResources() {
        // Keeps text at its designed size whatever the system font setting. For example, with
        // fontScale 1.3 and density 3.0, the configuration is reset to 1.0, a resources object is
        // built from a context with that configuration, and scaledDensity becomes 3.0 instead of
        // 3.9. Because initFeature reads its configuration through this method, it also sees
        // fontScale 1.0.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            Context context = getAct();
            context = context.createConfigurationContext(config);
            res = context.getResources();
            dm.scaledDensity = config.fontScale * dm.density;
        }
        return res;
    }

    /**
     * 获取U3D容器FrameLayout
     */
    public FrameLayout getU3dFrameLayout() {
        return new FrameLayout(getAct());
    }

    protected void initCommonView() {
        // 初始化广告
        if (UserAppHelper.getInstance().isStarted()) {
            AdsManagerHelper.getInstance().initAds(getAct());
        }

        AdsManagerHelper.getInstance().startRquestAds(getAct()); // 开启请求广告

        PayManagerTemplate.getInstance().init(getAct());
    }


    /**
     * 处理Activity结果
     * 当通过startActivityForResult启动的Activity返回结果时调用
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的Intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the ads module, then the pay module, then super, then game services
        // and the result bridge. Each of them receives every request code.
        DebugFlags.log(TAG,
                "onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);

        // 广告回调
        AdsManagerHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        PayManagerTemplate.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        GoogleGamesBridge.handleActivityResult(requestCode, resultCode, data);
        ActivityResultBridge.handleResult(requestCode, resultCode, data);
    }

    /**
     * 处理配置变化
     * 如屏幕旋转、语言变化等
     *
     * @param newConfig 新的配置对象
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the new configuration to the ads, certification and announcement modules after
        // super.
        super.onConfigurationChanged(newConfig);
        AdsManagerHelper.getInstance().onConfigurationChanged(getAct(), newConfig);
        CertificationBridge.handleConfigurationChanged(getAct(), newConfig);
        AnnouncementBridge.notifyConfigChanged();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Push data is read before initFeature, and the launch parameters are parsed after it.
        super.onCreate(savedInstanceState);

        getFirebaseData();

        initFeature();

        // 解析启动参数
        IntentParamParser.parse(getIntent());
    }

    /**
     * 销毁Activity时调用
     * 处理资源释放和退出逻辑
     */
    @Override
    public void onDestroy() {
        // The old flag value is read before the flag is set. If the delayed runnable from onPause
        // already ran destroyApp, it is not run a second time here.
        boolean destroyAlreadyRun = isDestroyCalledFinishing;
        isDestroyCalledFinishing = true;
        // The receiver was registered in initFeature during onCreate. It is unregistered before
        // super.onDestroy.
        getAct().unregisterReceiver(mHomeKeyEventReceiver);
        super.onDestroy();
        if (!destroyAlreadyRun) {
            destroyApp();
        }
    }

    /**
     * The foreground listener is removed here, not in onDestroy.
     */
    @Override
    public void onDetachedFromActivity() {
        // 移除app生命周期变化监听
        AppForegroundWatcher.getInstance(getAct().getApplicationContext()).removeListener(foreBackgroundCallback);
    }


    /**
     * 【游戏接口】退出游戏
     */
    public void onExitGame() {
    }

    /**
     * HomeKey事件处理
     */
    public void onHomeKeyEvent() {
        // An interstitial is requested unless the ads module reports that interstitials must not
        // play.
        if (!AdsManagerHelper.getInstance().isNoPlayInterstitial()) {
            AdsManagerHelper.getInstance().willShowInterstitial();
        }
    }

    /**
     * 处理按键按下事件
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 如果事件已处理，则返回true；否则返回false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the repeat count of each key press.
        DebugFlags.logMessage("onKeyDown:" + event.getRepeatCount());

        // 音量键交给父类处理
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys always take the default path, so the system volume still works while the
            // game handles other keys.
            return super.onKeyDown(keyCode, event);
        }

        // 是否游戏管理返回键
        if (isGameManageBackKey) {
            // With the static flag set, back and every other non-volume key are consumed here.
            return true;// 消费掉
        } else {
            // 继续传递给父类处理
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 处理按键抬起事件
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 如果事件已处理，则返回true；否则返回false
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 长按HomeKey回调
     */
    public void onLongHomeKeyEvent() {
        if (!AdsManagerHelper.getInstance().isNoPlayInterstitial()) {
            AdsManagerHelper.getInstance().willShowInterstitial();
        }
    }

    /**
     * 处理新的Intent
     * 当Activity已经存在并被重新启动时调用
     *
     * @param intent 新的Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents delivered to this running instance get the same push handling as the
        // launch intent.
        PushIntentHandler.getInstance().handleIntent(intent);

        ShortcutBridge.judgeFeedbackIntent(intent, "hot_start");
    }

    /**
     * 当Activity暂停时调用
     * 处理Activity暂停时的逻辑
     */
    @Override
    public void onPause() {
        // The app is marked not ready before the ad and pay modules pause. onResume marks it ready
        // again after super.
        UserAppHelper.getInstance().setReady(false);
        AdsManagerHelper.getInstance().onPause();

        PayManagerTemplate.getInstance().onPause();

        super.onPause();

        // 是否为activity正在结束的时机
        if (isFinishing()) {
            // Only a finishing activity gets the fallback that runs any stop or destroy work still
            // pending.
            UserApp.LogD("准备强制退出");
            // 延迟执行退出任务，补做未被执行的stop和destroy
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                // Runs on the main looper 300 ms later. If onStop ran while finishing, the stop
                // steps are skipped. If onDestroy already ran, the destroy steps are skipped.
                // Otherwise stopApp, stopEngine, destroyEngine and destroyApp run in that order.
                @Override
                public void run() {
                    // 如果onStop()没有被执行，则执行stop操作
                    if (!isStopCalledFinishing) {
                        UserApp.LogD("执行业务stop");
                        stopApp();
                        UserApp.LogD("执行引擎stop");
                        stopEngine();
                    }

                    // 如果onDestroy()没有被执行，则执行destroy操作
                    if (!isDestroyCalledFinishing) {
                        // The flag is set before destroyApp, so an onDestroy that arrives later
                        // skips destroyApp.
                        isDestroyCalledFinishing = true;
                        UserApp.LogD("执行引擎销毁");
                        destroyEngine();
                        UserApp.LogD("执行强杀进程");
                        destroyApp();
                    }
                }
            }, 300);
        }
    }

    /**
     * RecentAppsKey事件处理
     */
    public void onRecentAppsKeyEvent() {
        if (!AdsManagerHelper.getInstance().isNoPlayInterstitial()) {
            AdsManagerHelper.getInstance().willShowInterstitial();
        }
    }

    /**
     * 处理权限请求结果
     * 当应用请求权限并收到结果时调用
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 授权结果
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same arrays go to each handler in turn. The album helper is skipped when no album
        // request has been made yet.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理相册权限请求结果
        if (albumPermissionHelper != null) {
            albumPermissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }

        VoiceControlHelper.handlePermissionResult(requestCode, permissions, grantResults);

        PayManagerTemplate.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionResultRecorder.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
        RuntimePermissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        PermissionResultRouter.dispatchResult(requestCode, permissions, grantResults);
    }

    /**
     * 恢复Activity实例状态
     * 当Activity从保存的实例状态中恢复时调用
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores app information after super has restored the saved view state.
        UserAppHelper.getInstance().restoreAppInfo();
    }

    /**
     * 当Activity恢复时调用
     * 处理Activity恢复时的逻辑
     */
    @Override
    public void onResume() {
        super.onResume();
        // The app is marked ready after super.onResume, and local notifications are cleared on
        // every resume.
        UserAppHelper.getInstance().setReady(true);
        AdsManagerHelper.getInstance().onResume();
        PayManagerTemplate.getInstance().onResume();
        AppConfig2.onEventNextDayStart(getAct());

        GoogleGamesBridge.onResume();

        NotificationBridge.clearLocalNotifications();
    }

    /**
     * 当Activity开始时调用
     * 处理Activity开始时的逻辑
     */
    @Override
    public void onStart() {
        super.onStart();
        // Re-enables interstitials each time the activity starts. stopApp reads this flag when the
        // app goes to the background.
        UserApp.setAllowShowInter(true); // 允许显示插屏广告
    }

    /**
     * 当Activity停止时调用
     * 处理Activity停止时的逻辑
     */
    @Override
    public void onStop() {
        super.onStop();
        // stopApp runs on every stop. The flag is set only when finishing, which tells the
        // runnable from onPause that the stop work is done.
        stopApp();
        // 判断是否为Activity正在结束导致的停止
        if (isFinishing()) {
            isStopCalledFinishing = true; // 标记stop是否被finish触发，避免onPause()中重复调用stop()
        }
    }

    /**
     * 当系统内存变化时调用
     * 处理系统内存不足时的逻辑
     *
     * @param level 内存变化级别
     */
    @Override
    public void onTrimMemory(int level) {
        // Passes the trim level on to the ads module after super.
        super.onTrimMemory(level);
        // 平台广告SDK处理内存资源
        AdsManagerHelper.getInstance().onTrimMemory(level);
    }

    /**
     * 处理窗口焦点变化
     * 当Activity的窗口获得或失去焦点时调用
     *
     * @param hasFocus 是否获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only gaining focus triggers work. Losing focus does nothing here.
        if (hasFocus) {
            WindowFocusHelper.onFocusGained();
            UserApp.curApp().onAppResume();
        }
    }

    /**
     * 移除欢迎界面背景
     * 在游戏界面准备就绪时调用，移除欢迎界面
     */
    public void removeWeclomeBg() {
        UserApp.LogD(TAG, "removeWeclomeBg");
        // Until loading is complete the overlay is left in place, so an early call has no effect.
        if (!AppConfig2.getAppLoadingComplate()) {
            return;
        }
        if (weclomeBgView != null && weclomeBgView.getParent() != null
                && weclomeBgView.getParent() instanceof ViewGroup) {
            // The window background is cleared on the activity held by the app helper's context,
            // which need not be this activity.
            Context context = UserAppHelper.getInstance().getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindow().setBackgroundDrawable(null);
            }
            // The view fades from opaque to transparent over 100 ms. setFillAfter keeps it
            // invisible until the delayed step detaches it.
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            // 动画时间
            fadeOut.setDuration(100);
            // 保持动画结束状态
            fadeOut.setFillAfter(true);
            weclomeBgView.startAnimation(fadeOut);
            // 延时移除View
            final ImageView fadingView = weclomeBgView;
            // The no-argument Handler binds to the calling thread's looper, so this method must
            // run on a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> {
                // The faded view is checked again because it may have been removed during the
                // 150 ms delay. The field is cleared only if it still refers to that view.
                if (fadingView.getParent() != null
                        && fadingView.getParent() instanceof ViewGroup) {
                    fadingView.clearAnimation();
                    ((ViewGroup) fadingView.getParent()).removeView(fadingView);
                    // Dropping the background lets the welcome drawable be released once the view
                    // is gone.
                    fadingView.setBackground(null);
                    UserApp.LogD(TAG, "removeWeclomeBg2");
                }
                // If addWelcomeImageView created a new overlay during the delay, the field now
                // points to that view and is kept.
                if (weclomeBgView == fadingView) {
                    weclomeBgView = null;
                }
            }, 150);
        }
    }

    /**
     * 设置回调界面
     * 用于设置游戏回调接口
     *
     * @param listener 回调接口
     */
    public void setCallbackInterface(GameCallbackInterface listener) {
        callbackInterface = listener;
    }

    public void setForbiddenBackPress(boolean forbiddenBackPress) {
        this.forbiddenBackPress = forbiddenBackPress;
    }

    /**
     * 设置多点触控是否有效
     *
     * @param isValid 是否有效
     */
    public void setMultipleTouchEnabled(boolean isValid) {
    }

    /**
     * 设置欢迎界面的可见性
     * @param visible 是否可见 VISIBLE/INVISIBLE
     */
    public void setWelcomeImageViewVisibility(int visible){
        // The visibility is applied only when GameActHelper.delayPlayInterstital returns true.
        // Otherwise the call is ignored. Expected values are View.VISIBLE or View.INVISIBLE.
        if (GameActHelper.delayPlayInterstital()) {
            if(weclomeBgView != null){
                weclomeBgView.setVisibility(visible);
            }
        }
    }


    /**
     * 【游戏接口】显示退出游戏
     */
    public void showExitGame() {
        // A finishing activity shows no exit flow.
        if (isFinishing()) {
            return;
        }
        // The pay manager's own exit comes first, then the exit interstitial if the
        // ShowExitInterstitialAd constant is true. Only when neither applies is the built-in
        // dialog shown and its show event recorded.
        if (PayManagerTemplate.getInstance().supportExit()) {
            PayManagerTemplate.getInstance().exit(getAct());
            return;
        }
        if (PayConstantReader.getBooleanConstant("ShowExitInterstitialAd", false)) {
            AdsManagerHelper.getInstance().exitInterstitial();
            return;
        }
        // 统计退出弹窗的埋点
        onExitNewEvent("exit_dialog_show");
        ExitDialog dialog = new ExitDialog(getAct(), R.style.policy_dialog_style);
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On confirm, the game hook runs first, then the click is recorded, then the ad
                // and pay modules are notified, and the dialog closes last.
                onExitGame();
                // 统计退出弹窗的埋点
                onExitNewEvent("click_exit");
                finishAct();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The game is paused while the dialog is showing and resumed when it closes, through the
        // stopGame and startGame hooks.
        dialog.setStateListener(new ExitDialogListener() {

            @Override
            public void onStart() {
                stopGame();
            }

            @Override
            public void onStop() {
                startGame();
            }
        });
        dialog.show();
    }

    // 开启游戏
    public void startGame() {
    }

    /**
     * 停止游戏
     */
    public void stopApp() {

        // The pay module is told to stop on every call, before the background check.
        PayManagerTemplate.getInstance().onStop();

        // The interstitial path runs only for a switch to the background. If the app itself
        // disabled interstitials through isAllowShowInter, it stops here. Otherwise onHomeKeyEvent
        // applies its own ad check. onStart turns the flag back on.
        if (AppForegroundWatcher.getInstance(UserApp.curApp()).isSwitchedToBackground()) {// 切入后台时执行
            UserApp.LogD("HomeKey", "应用切入后台");
            if (!UserApp.isAllowShowInter()) {
                UserApp.LogD("HomeKey", "切入后台原因来自应用自身，不显示插屏广告");
                return;
            }
            UserApp.LogD("HomeKey", "即将显示插屏广告");
            onHomeKeyEvent();
        }
    }

    // 关闭引擎
    public void stopEngine() {
    }

    public void stopGame() {
    }
}

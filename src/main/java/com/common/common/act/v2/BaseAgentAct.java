/*
 * Game Activity base that routes each lifecycle callback, and most input events, through
 * ActDelegate, passing its own super call as the fallback. onCreate attaches a fresh delegate
 * before super.onCreate. The template is not created until the window first gains focus, which
 * posts waitForUnity; that passes postInitUnity to TaskBridge.runResumeTaskBefore. Once
 * postInitUnity is invoked, it posts onUnityReady, which calls initTemplate and sets unityReady.
 * Until then, focus changes never reach the delegate, and other callbacks fall back to super
 * because the delegate has no active template.
 */
package com.common.common.act.v2;

import sdk.bridge.TaskBridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

/**
 * BaseAgentAct - 游戏 Activity 的基类
 *
 * 首次获得焦点后初始化页面模板，之后将生命周期与输入事件交给 ActDelegate 分发。
 */
public class BaseAgentAct extends AppCompatActivity {

    // ==================== Unity 等待 ====================

    /**
     * Unity 播放器对象。
     */
    public Object mUnityPlayer;

    /**
     * Set on the first gain of focus, so startLoading runs at most once per Activity instance even
     * if focus toggles again before the template is ready.
     */
    private boolean focusHandled;
    /**
     * Becomes true only inside onUnityReady, after initTemplate returns. From then on, focus
     * changes go to the delegate instead of starting the load.
     */
    private boolean unityReady = false;

    private void postInitUnity() {
        new Handler(Looper.getMainLooper()).post(this::onUnityReady);
    }

    private void waitForUnity() {
        // The Runnable given to TaskBridge is what leads to template creation. postInitUnity only
        // posts onUnityReady to the main looper, so initTemplate runs on the main thread on a
        // later loop turn.
        TaskBridge.runResumeTaskBefore(this::postInitUnity);
    }

    private void startLoading() {
        new Handler(Looper.getMainLooper()).post(this::waitForUnity);
    }

    private void onUnityReady() {
        // initTemplate itself posts the template's start, resume and focus calls, so the
        // delegate's active template appears only after those run, not at this point.
        ActDelegate.getInstance().initTemplate();
        unityReady = true;
    }

    // ==================== 生命周期桥接 → ActDelegate 对应 dispatch ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and everything after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // attach runs before super.onCreate so that any getInstance call made from here on reaches
        // the delegate bound to this Activity rather than an earlier one.
        ActDelegate.attach(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Before the template is active, dispatchStart runs this lambda at once, so super.onStart
        // is still called as Android requires. Afterwards, the call happens only through the
        // template invoking ok.
        ActDelegate.getInstance().dispatchStart(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        ActDelegate.getInstance().dispatchRestart(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    protected void onResume() {
        ActDelegate.getInstance().dispatchResume(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        ActDelegate.getInstance().dispatchRestoreState(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    protected void onPause() {
        ActDelegate.getInstance().dispatchPause(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        ActDelegate.getInstance().dispatchSaveState(outState, () -> {
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    protected void onStop() {
        ActDelegate.getInstance().dispatchStop(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        ActDelegate.getInstance().dispatchDestroy(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActDelegate.getInstance().dispatchNewIntent(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActDelegate.getInstance().dispatchActivityResult(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ActDelegate.getInstance().dispatchRequestPermissions(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        ActDelegate.getInstance().dispatchConfigurationChanged(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        ActDelegate.getInstance().dispatchBackPressed(() -> {
            super.onBackPressed();
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        ActDelegate.getInstance().dispatchLowMemory(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        ActDelegate.getInstance().dispatchTrimMemory(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Once ready, focus changes go through the delegate. Before that, only the first gain of
        // focus does anything, and super.onWindowFocusChanged is not called at all.
        if (unityReady) {
            ActDelegate.getInstance().dispatchWindowFocus(hasFocus, () -> {
                super.onWindowFocusChanged(hasFocus);
                return null;
            });
        } else if (hasFocus && !focusHandled) {
            focusHandled = true;
            startLoading();
        }
    }

    // ==================== 输入事件桥接 → ActDelegate ====================

    // 固定字体缩放为 1，不跟随系统字体大小设置
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (config.fontScale != 1.0F) {
            config.fontScale = 1.0F;
            res = createConfigurationContext(config).getResources();
            // config.fontScale is already 1 here, so scaledDensity on the original metrics is set
            // equal to density. For example, it becomes 2.0 instead of 2.4 under a 1.2 system
            // scale.
            dm.scaledDensity = dm.density * config.fontScale;
        }
        return res;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Activity 层最早拦截按键——在 View 树分发之前
        return ActDelegate.getInstance().dispatchKeyEvent(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Activity 层最早拦截触摸——在 View 树分发之前
        return ActDelegate.getInstance().dispatchTouchEvent(event, () -> super.dispatchTouchEvent(event));
    }

    @Nullable
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, both overloads add Context.RECEIVER_EXPORTED, so receivers registered
        // through this Activity carry that flag. Older versions use the overloads without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter,
                                   @Nullable String broadcastPermission, @Nullable Handler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler, Context.RECEIVER_EXPORTED);
        }
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
        // super runs first and unconditionally, and the provider handed over returns null without
        // doing anything, so the template is only notified.
        ActDelegate.getInstance().dispatchPointerCapture(hasCapture, () -> {
            return null;
        });
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Gamepad/Joystick 事件（InputDevice.SOURCE_GAMEPAD / SOURCE_JOYSTICK）在 Activity 层的接收路径
        return ActDelegate.getInstance().dispatchGenericMotion(event, () -> super.onGenericMotionEvent(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按键桥接——Activity 层 KeyEvent 路径
        return ActDelegate.getInstance().dispatchKeyDown(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 按键桥接——Activity 层 KeyEvent 路径
        return ActDelegate.getInstance().dispatchKeyUp(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸桥接——Activity 层触摸接收路径
        return ActDelegate.getInstance().dispatchTouch(event, () -> super.onTouchEvent(event));
    }
}

/*
 * The host drives the template by calling each two-argument method with its original behavior
 * wrapped in a ValueProvider. dispatch stores that provider in pending, runs the one-argument
 * override, and restores the earlier pending value afterward, so nested dispatches unwind in
 * order. An override that calls super reaches proceed, which runs the stored provider once and
 * clears it; a second super call in the same dispatch runs nothing and yields null or false.
 * Activity state lives in the host: getAct returns ActDelegate's current Activity, and window,
 * resource, intent and start calls are forwarded there.
 */
package com.common.common.act.v2.template;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.common.common.act.v2.ActDelegate;

import ui.host.ActivityHost;
import ui.host.ValueProvider;
import ui.host.ViewActions;

/**
 * 页面模板：由 ActDelegate 反射创建、从不挂到窗口上的 Activity 子类。
 * 窗口、Intent、资源、内容与 finish 转给宿主 Activity；两参数的分发方法调用子类覆写的单参数方法，
 * 单参数方法里的 super 调用执行宿主传入的原有逻辑（ok），而不执行 Activity 内部逻辑。
 */
public class ActTemplate extends Activity implements ActivityHost {

    /**
     * Receives setContentView calls; while it is null, both setContentView overloads do nothing.
     */
    private ViewActions viewActions;

    /**
     * Host behavior for the dispatch in progress; it is null outside a dispatch and after proceed
     * has used it.
     */
    private ValueProvider<?> pending;

    /**
     * Installs the ViewActions that both setContentView overloads forward to, replacing any
     * earlier one.
     */
    public void setNotifyState(ViewActions actions) {
        this.viewActions = actions;
    }

    public void onDetachedFromActivity() {
    }

    @Override
    public Activity getAct() {
        // Resolved on every call, so each forwarding method follows whatever Activity ActDelegate
        // holds now; a null host makes those methods throw NullPointerException.
        return ActDelegate.getInstance().getActivity();
    }

    @Override
    public void finishAct() {
        // finish is itself forwarded, so this finishes the host Activity.
        finish();
    }

    // region 分发：执行单参数方法，其中的 super 调用执行 ok

    private Object dispatch(ValueProvider<?> ok, java.util.function.Supplier<Object> body) {
        // Saving the outer provider lets a dispatch started inside another, such as an override
        // that calls a second two-argument method, restore it in finally, even when the body
        // throws.
        ValueProvider<?> outer = pending;
        pending = ok;
        try {
            // Void callbacks return null from the body; key and touch callbacks return the
            // override's boolean, boxed.
            return body.get();
        } finally {
            pending = outer;
        }
    }

    private Object proceed() {
        ValueProvider<?> ok = pending;
        // Clearing pending before running ok means ok runs at most once per dispatch.
        pending = null;
        // With no pending provider, because the override was called outside dispatch or super was
        // called twice, this runs nothing and returns null.
        return ok != null ? ok.getValue() : null;
    }

    private boolean proceedBoolean() {
        // Null or any non-Boolean result maps to false; only Boolean.TRUE gives true.
        return Boolean.TRUE.equals(proceed());
    }

    public void onCreate(Bundle savedInstanceState, ValueProvider<Object> ok) {
        // On first create the base context is still null. Attaching the host Activity first lets
        // Context methods work inside onCreate, and the check avoids ContextWrapper's exception on
        // a second attach.
        if (getBaseContext() == null && getAct() != null) {
            attachBaseContext(getAct());
        }
        // Example: a subclass onCreate that calls super.onCreate runs ok at that point; one that
        // never calls super skips the host's original onCreate logic.
        dispatch(ok, () -> { onCreate(savedInstanceState); return null; });
    }

    public void onStart(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onStart(); return null; });
    }

    public void onRestart(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onRestart(); return null; });
    }

    public void onResume(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onResume(); return null; });
    }

    public void onPause(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onPause(); return null; });
    }

    public void onStop(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onStop(); return null; });
    }

    public void onDestroy(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onDestroy(); return null; });
    }

    public void onRestoreInstanceState(Bundle state, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onRestoreInstanceState(state); return null; });
    }

    public void onSaveInstanceState(Bundle state, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onSaveInstanceState(state); return null; });
    }

    public void onNewIntent(Intent intent, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onNewIntent(intent); return null; });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onActivityResult(requestCode, resultCode, data); return null; });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onRequestPermissionsResult(requestCode, permissions, grantResults); return null; });
    }

    public void onConfigurationChanged(Configuration newConfig, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onConfigurationChanged(newConfig); return null; });
    }

    public void onBackPressed(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onBackPressed(); return null; });
    }

    public void onLowMemory(ValueProvider<Object> ok) {
        dispatch(ok, () -> { onLowMemory(); return null; });
    }

    public void onTrimMemory(int level, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onTrimMemory(level); return null; });
    }

    public void onWindowFocusChanged(boolean hasFocus, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onWindowFocusChanged(hasFocus); return null; });
    }

    public void onPointerCaptureChanged(boolean hasCapture, ValueProvider<Object> ok) {
        dispatch(ok, () -> { onPointerCaptureChanged(hasCapture); return null; });
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, ValueProvider<Boolean> ok) {
        // The override's boolean comes back boxed, and Boolean.TRUE.equals turns it back into a
        // primitive.
        return Boolean.TRUE.equals(dispatch(ok, () -> onKeyUp(keyCode, event)));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, ValueProvider<Boolean> ok) {
        return Boolean.TRUE.equals(dispatch(ok, () -> onKeyDown(keyCode, event)));
    }

    public boolean dispatchKeyEvent(KeyEvent event, ValueProvider<Boolean> ok) {
        return Boolean.TRUE.equals(dispatch(ok, () -> dispatchKeyEvent(event)));
    }

    public boolean dispatchTouchEvent(MotionEvent event, ValueProvider<Boolean> ok) {
        return Boolean.TRUE.equals(dispatch(ok, () -> dispatchTouchEvent(event)));
    }

    public boolean onGenericMotionEvent(MotionEvent event, ValueProvider<Boolean> ok) {
        return Boolean.TRUE.equals(dispatch(ok, () -> onGenericMotionEvent(event)));
    }

    public boolean onTouchEvent(MotionEvent event, ValueProvider<Boolean> ok) {
        return Boolean.TRUE.equals(dispatch(ok, () -> onTouchEvent(event)));
    }
    // endregion

    // region 单参数方法：执行宿主的原有逻辑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each one-argument method here only calls proceed, so a subclass that does not override a
        // callback passes the host behavior through unchanged.
        proceed();
    }

    @Override
    protected void onStart() {
        proceed();
    }

    @Override
    protected void onRestart() {
        proceed();
    }

    @Override
    protected void onResume() {
        proceed();
    }

    @Override
    protected void onPause() {
        proceed();
    }

    @Override
    protected void onStop() {
        proceed();
    }

    @Override
    protected void onDestroy() {
        proceed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        proceed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        proceed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        proceed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        proceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        proceed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        proceed();
    }

    @Override
    public void onBackPressed() {
        proceed();
    }

    @Override
    public void onLowMemory() {
        proceed();
    }

    @Override
    public void onTrimMemory(int level) {
        proceed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        proceed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        proceed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key and touch variants return the host's result, so whether an event is consumed is
        // still decided by the original logic unless a subclass overrides it.
        return proceedBoolean();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return proceedBoolean();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return proceedBoolean();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return proceedBoolean();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return proceedBoolean();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return proceedBoolean();
    }
    // endregion

    // region 转给宿主 Activity

    @Override
    public Window getWindow() {
        // Window and window manager come from the host, so flags set through the template change
        // the host's window.
        return getAct().getWindow();
    }

    @Override
    public WindowManager getWindowManager() {
        return getAct().getWindowManager();
    }

    @Override
    public Intent getIntent() {
        // Not cached; the host's current intent is returned on every call.
        return getAct().getIntent();
    }

    @Override
    public boolean isFinishing() {
        return getAct().isFinishing();
    }

    @Override
    public boolean isDestroyed() {
        return getAct().isDestroyed();
    }

    @Override
    public void finish() {
        getAct().finish();
    }

    @Override
    public Object getSystemService(String name) {
        // System services come from the host Activity's context.
        return getAct().getSystemService(name);
    }

    @Override
    public Resources getResources() {
        return getAct().getResources();
    }

    @Override
    public void setContentView(View view) {
        // Content is not placed in the host window: the view goes to viewActions, and nothing
        // happens while it is unset.
        if (viewActions != null) {
            viewActions.attachView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (viewActions != null) {
            // The layout id is passed to viewActions.setVisibility rather than inflated here.
            viewActions.setVisibility(layoutResID);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // addContentView, by contrast, adds the view directly to the host's window.
        getAct().addContentView(view, params);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return getAct().findViewById(id);
    }

    @Override
    public void startActivity(Intent intent) {
        // Started from the host Activity, so any result is delivered to the host.
        getAct().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getAct().startActivityForResult(intent, requestCode);
    }

    // endregion
}

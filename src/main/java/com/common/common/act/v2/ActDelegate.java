/*
 * Routes one Activity's lifecycle callbacks and input events to a page template, which is created
 * by reflection from the app package name plus ".GameAct". BaseAgentAct calls attach in each
 * onCreate; attach detaches the previous template and installs a fresh delegate that getInstance
 * then returns. initTemplate creates the template, calls its onCreate and posts its start, resume
 * and focus callbacks to the main looper; only the last of these sets activeTemplate. While
 * activeTemplate is null, every dispatch method except dispatchPointerCapture invokes the passed
 * callback, which runs the Activity's super method, directly. Once it is set, the template
 * receives the event together with that callback.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.common.act.v2.template.ActTemplate;

import ui.host.ActivityHost;
import ui.host.ActivityProvider;
import ui.host.ValueProvider;
import ui.host.ViewActions;

/**
 * 活动委托类，将 Activity 的生命周期回调与输入事件转发给页面模板
 * 模板未启用时直接执行传入的原有逻辑
 */
public class ActDelegate {

    /**
     * attach replaces this for each new Activity. getInstance creates one lazily only if attach
     * has not yet run, and such an instance has no activity.
     */
    private static ActDelegate instance;

    /**
     * Set by loadTemplate. It receives onCreate and the three posted startup calls, and attach
     * reads it to notify the template before the delegate is replaced.
     */
    private ActTemplate loadedTemplate;

    /**
     * Stays null until registerFocus runs. Events that arrive between onCreate and that posted
     * call take the fallback path and run the super method directly.
     */
    private ActTemplate activeTemplate;

    private Activity activity;

    private ActivityHost host;

    /**
     * Starts true and is cleared only by setHost when the host is a Context. The fresh delegate
     * made by attach starts true again.
     */
    private boolean needsActivity = true;

    private Bundle savedState;

    private ActDelegate() {

    }

    public static ActDelegate getInstance() {
        if (instance == null) {
            instance = new ActDelegate();
        }
        return instance;
    }


    private Activity currentActivity() {
        return activity != null ? activity : null;
    }

    /**
     * Package-private, so only classes in this package, such as BaseAgentAct in its onCreate, can
     * swap the delegate. savedState, host and needsActivity all start over with the new instance.
     */
    static void attach(Activity act) {
        // 通知旧模板与 Activity 解除绑定，再为新的 Activity 创建委托
        ActTemplate saved = instance != null ? instance.loadedTemplate : null;
        if (saved != null) saved.onDetachedFromActivity();
        instance = new ActDelegate();
        instance.activity = act;
    }

    /**
     * 加载并创建页面模板，随后在主线程依次投递 onStart、onResume 与获得焦点回调，
     * 最后一步启用事件分发
     */
    public void initTemplate() {
        if (this.loadedTemplate == null) {
            loadTemplate(this.activity.getApplication());
        }
        // The create, start, resume and focus calls hand the template providers that return null
        // without touching the Activity. The Activity's own super methods have already run through
        // the fallback path.
        loadedTemplate.onCreate(savedState, ActDelegate::returnNullCreate);
        // A Handler on the main looper runs posted tasks in posting order, so the template always
        // gets start, then resume, then focus, each on a later loop turn than onCreate.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::registerStart);
        handler.post(this::registerResume);
        handler.post(this::registerFocus);
    }

    private void registerStart() {
        loadedTemplate.onStart(ActDelegate::returnNullStart);
    }

    private void registerResume() {
        loadedTemplate.onResume(ActDelegate::returnNullResume);
    }

    private void registerFocus() {
        loadedTemplate.onWindowFocusChanged(true, ActDelegate::returnNullFocus);
        // Setting this last switches the dispatch methods from the fallback path to the template.
        // No code in this class clears it; only attach replacing the delegate drops it.
        this.activeTemplate = loadedTemplate;
    }

    private static Object returnNullStart() {
        return null;
    }

    private static Object returnNullResume() {
        return null;
    }

    private static Object returnNullFocus() {
        return null;
    }

    public void loadTemplate(Application app) {
        // The template class must be named GameAct in the app's package. For example, package
        // com.example.game yields com.example.game.GameAct.
        loadedTemplate = createTemplate(app.getPackageName() + ".GameAct");
        if (this.loadedTemplate != null) {
            // These callbacks let the template put content on the Activity. attachView sets a
            // view, and the int passed to setVisibility is used as a layout resource id for
            // setContentView.
            this.loadedTemplate.setNotifyState(new ViewActions() {
                @Override
                public void attachView(View view) {
                    setContentViewFromView(view);
                }

                @Override
                public void detachView() {

                }

                @Override
                public void setVisibility(int layoutRes) {
                    setLayoutRes(layoutRes);
                }
            });
        } else {
            // If createTemplate returned null, startup stops here with an unchecked exception
            // instead of going on without a template.
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
    }

    private void setLayoutRes(int layoutRes) {
        Activity act = currentActivity();
        if (act != null) {
            act.setContentView(layoutRes);
        }
    }

    private void setContentViewFromView(View view) {
        Activity act = currentActivity();
        if (act != null) {
            act.setContentView(view);
        }
    }

    private static Object returnNullCreate() {
        return null;
    }

    ActTemplate createTemplate(String className) {
        try {
            Class<?> tmpClz = Class.forName(className);
            // Class.newInstance needs an accessible no-argument constructor. A missing class, an
            // abstract or inaccessible class, or a type that is not an ActTemplate each end with
            // the stack trace printed and null returned.
            return (ActTemplate) tmpClz.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    //region 父抽象化的事件分发

    public void dispatchStart(ValueProvider<Object> ok) {
        // Same pattern in each dispatch method below. With a template active, the template gets
        // the Activity's super call as ok and this method does not call ok itself; otherwise ok
        // runs here, so super.onStart still happens before startup finishes.
        if (activeTemplate != null) {
            activeTemplate.onStart(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchResume(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onResume(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchRestoreState(Bundle savedInstanceState, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onRestoreInstanceState(savedInstanceState, ok);
        } else {
            // 模板尚未创建（重建中）：保存的状态留给 initTemplate 交给模板的 onCreate
            savedState = savedInstanceState;
            ok.getValue();
        }
    }

    public void dispatchPause(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onPause(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchSaveState(Bundle outState, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onSaveInstanceState(outState, ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchStop(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onStop(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchDestroy(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onDestroy(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchRestart(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onRestart(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchNewIntent(Intent intent, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onNewIntent(intent, ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onActivityResult(requestCode, resultCode, data, ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchRequestPermissions(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, ValueProvider<Object> v) {
        if (activeTemplate != null) {
            activeTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults, v);
        } else {
            v.getValue();
        }
    }

    public void dispatchConfigurationChanged(@NonNull Configuration newConfig, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onConfigurationChanged(newConfig, ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchBackPressed(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onBackPressed(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchLowMemory(ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onLowMemory(ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchTrimMemory(int level, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onTrimMemory(level, ok);
        } else {
            ok.getValue();
        }
    }

    public void dispatchWindowFocus(boolean hasFocus, ValueProvider<Object> ok) {
        if (activeTemplate != null) {
            activeTemplate.onWindowFocusChanged(hasFocus, ok);
        } else {
            ok.getValue();
        }
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event, ValueProvider<Boolean> ok) {
        if (activeTemplate != null) {
            // Key and motion handlers return whatever the template reports. With no template, the
            // result is the super method's own consumed flag, obtained through ok.
            return activeTemplate.onKeyUp(keyCode, event, ok);
        }
        return ok.getValue();
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event, ValueProvider<Boolean> ok) {
        if (activeTemplate != null) {
            return activeTemplate.onKeyDown(keyCode, event, ok);
        }
        return ok.getValue();
    }

    public boolean dispatchKeyEvent(KeyEvent event, ValueProvider<Boolean> ok) {
        if (activeTemplate != null) {
            return activeTemplate.dispatchKeyEvent(event, ok);
        }
        return ok.getValue();
    }

    public boolean dispatchTouchEvent(MotionEvent event, ValueProvider<Boolean> ok) {
        if (activeTemplate != null) {
            return activeTemplate.dispatchTouchEvent(event, ok);
        }
        return ok.getValue();
    }

    public boolean dispatchGenericMotion(MotionEvent event, ValueProvider<Boolean> ok) {
        if (activeTemplate != null) {
            return activeTemplate.onGenericMotionEvent(event, ok);
        }
        return ok.getValue();
    }

    public boolean dispatchTouch(MotionEvent event, ValueProvider<Boolean> ok) {
        if (activeTemplate != null) {
            return activeTemplate.onTouchEvent(event, ok);
        }
        return ok.getValue();
    }

    public void dispatchPointerCapture(boolean hasCapture, ValueProvider<Object> ok) {
        // 无模板时不执行回调
        if (activeTemplate != null) {
            activeTemplate.onPointerCaptureChanged(hasCapture, ok);
        }
    }
    //endregion


    public ActivityHost getHost() {
        return this.host;
    }

    public boolean isNeedsActivity() {
        return needsActivity;
    }

    public ActivityProvider getDefaultHost() {
        return null;
    }

    public void setHost(ActivityHost host) {
        // The check uses instanceof, so a null host leaves needsActivity unchanged while still
        // being stored.
        if (host instanceof Context) {
            // 宿主本身就是 Context 时，不需要 Activity
            this.needsActivity = false;
        }
        this.host = host;
    }

    public Activity getActivity() {
        return this.activity;
    }

}

/*
 * Acts as a short-lived host for a login flow. onCreate reads login_type and channel_type from the
 * launching intent and hands itself to the LoginProxy held by LoginManager, which starts the
 * login. Results come back through onActivityResult or onNewIntent, and both forward them to the
 * proxy. doFinish tells the proxy through jumpFinish and closes the activity, doing so once. A
 * full-window background view closes the activity on any touch. onResume closes it after a pause,
 * unless a new intent arrived or the channel is the WT login type.
 */
package com.common.account.activity;

import com.tallara.dbtlogin.LoginManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.common.account.core.LoginProxy;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LocaleStrings;

public class Login3Activity extends Activity {


    /**
     * Set in onCreate only when login_type is non-empty and LoginManager has a proxy. It stays
     * null otherwise, which is why every use is null-checked.
     */
    private LoginProxy loginProxy;
    /**
     * Set by doFinish so that later calls return early. It is reset only at the start of onCreate.
     */
    private boolean finishing;
    private String channelType;


    /**
     * Set by onPause. onResume acts only after a pause, so the first onResume after creation never
     * closes the activity.
     */
    private boolean paused = false;
    /**
     * Wall-clock milliseconds of the latest onResume that followed a pause.
     */
    private long resumeTimestamp = 0;
    /**
     * Set when onNewIntent delivers a return from the login flow. Once set, onResume no longer
     * closes the activity on its own account.
     */
    private boolean jumpedBack = false;


    private void logDebug(String msg) {
        LocaleStrings.log("Login3Activity ---" + msg);
    }


    /**
     * Can be reached from the touch listener, onNewIntent, onResume and onCreate. The flag check
     * turns repeat calls into no-ops, so jumpFinish reaches the proxy once before finish().
     */
    public void doFinish() {
        logDebug(" 关闭代理activity " + finishing);
        if (finishing) return;
        finishing = true;
        if (null != loginProxy) {
            loginProxy.jumpFinish();
        }
        logDebug("isFinish:" + finishing);

        //关闭activity
        finish();

    }


    /**
     * Forwards the result to the proxy if one was obtained. This method itself does not close the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug(" 代理 activity onActivityResult  requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (null != loginProxy) {
            loginProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View bgView;
        logDebug(" 登录代理activity");
        paused = false;
        finishing = false;
        if (savedInstanceState != null) {//当进行内存重启时，不进行任何跳转
            doFinish();
        } else {
            Intent data = getIntent();
            String type = data.getStringExtra("login_type");
            channelType = data.getStringExtra("channel_type");
            logDebug(" 跳转过来type " + type);
            // A missing or empty login_type leaves nothing to start, so the activity closes at
            // once.
            if (!TextUtils.isEmpty(type)) {
                LoginManager loginManager = LoginManager.getInstance();
                loginProxy = loginManager.getLoginProxy();
                // With no proxy, no login starts, and the activity stays open until it is touched
                // or resumed after a pause.
                if (null != loginProxy) {
                    logDebug(" 唤起适配器");
                    loginProxy.jumpLogin(this, type);
                }
            } else {
                doFinish();
            }
        }

        /*点击背景关闭弹窗*/
        bgView = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view fills the window, so a touch anywhere on it closes the activity. Returning true
        // consumes the event.
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logDebug(" 触发代理 点击");
                doFinish();
                return true;
            }
        });
        setContentView(bgView, layoutParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logDebug("代理 activity onNewIntent");
        super.onNewIntent(intent);

        // Set before forwarding, so the onResume that follows this intent does not treat the
        // return as a plain back navigation.
        jumpedBack = true;

        if (null != loginProxy) {
            loginProxy.jumpOnNewIntent(this, intent);
        }

        // Closes once the proxy has seen the returned intent.
        doFinish();
    }

    @Override
    protected void onPause() {
        logDebug("onPause");
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        logDebug("onResume");
        super.onResume();
        logDebug("isPaused:" + paused);
        logDebug("jumpBack:" + jumpedBack);
        // Example: the user leaves for the login app, so onPause sets paused. The user then comes
        // back with the back key, without a new intent, so jumpedBack is false. The activity then
        // closes, unless channelType equals the WT login type.
        if (paused) {
            resumeTimestamp = System.currentTimeMillis();
            //如果不是跳转回来的状态，也需要关闭登陆界面
            if (!jumpedBack && !TextUtils.equals(LoginFormat.WT.getLoginType(), channelType)) {
                doFinish();
            }
        }
    }
}

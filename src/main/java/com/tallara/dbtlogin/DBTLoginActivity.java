/*
 * Hosts one third-party login for its caller. It reads a JSON LoginParams extra from its launch
 * intent and asks LoginManager for the channel of the configured type. It then starts that
 * channel's login, passing itself as both the host activity and the callback. Activity results and
 * new intents go on to the channel, which replies through doFinish; doFinish reports to
 * LoginManager once and closes the screen. A blank full-screen view lets the user leave the flow
 * by tapping it after coming back.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.weltaria.common.login.LoginHelper;

public class DBTLoginActivity extends Activity implements LoginCallback {

    private LoginChannel loginChannel;
    /**
     * Set at every onPause and never cleared, so resumeTime is recorded only on a resume that
     * follows leaving the screen, for example returning from the provider's login page.
     */
    private boolean paused = false;
    /**
     * Stays 0 until the first resume after a pause, and the tap handler ignores taps while it is
     * 0.
     */
    private long resumeTime = 0;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.log("DBTLoginActivity---onCreate");
        paused = false;
        finished = false;
        // No channel is created for a restored instance, so the flow ends at once with result
        // unknown.
        if (savedInstanceState != null) {
            doFinish("unknown", "");
        } else {
            String data = getIntent().getStringExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN");
            LoginManager.log("DBTLoginActivity---onCreate---data:" + data);
            if (!TextUtils.isEmpty(data)) {
                // The channel type comes from LoginManager's static field, so it must be set
                // before this activity is started.
                loginChannel = LoginManager.createChannel(LoginManager.channelType);
                LoginHelper.LoginParams loginData = new Gson().fromJson(data, LoginHelper.LoginParams.class);
                loginChannel.login(this, loginData.getTitle(), loginData.getContent(), this);
            } else {
                LoginManager.logWarning("跳转登录页面数据为空");
                doFinish("fail", "intent login is empty");
            }
        }

        // A click on this empty view after returning from the login page counts as a user cancel
        View tmpView = new View(this);
        tmpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                LoginManager.log("onClick---resumeTime:" + resumeTime + ",currentTime:" + currentTime);
                // Example: if resumed at 10000 ms, a tap at 11500 is ignored because 1500 < 2000,
                // and a tap at 12100 ends the flow as failed.
                if (resumeTime != 0 && System.currentTimeMillis() - resumeTime >= 2000) {
                    doFinish("fail", "用户取消登录");
                }
            }
        });
        setContentView(tmpView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoginManager.log("DBTLoginActivity---onPause");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginManager.log("DBTLoginActivity---onResume");
        if (paused) {
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoginManager.log("DBTLoginActivity---onNewIntent");
        super.onNewIntent(intent);
        if (loginChannel != null) {
            loginChannel.onNewIntent(this, intent);
        }
    }

    @Override
    public void doFinish(String result, String errMsg) {
        // A channel reply and a cancel tap can both arrive, so this flag makes LoginManager hear
        // only the first one and finish() run only once.
        if (finished) {
            return;
        }
        finished = true;
        LoginManager.log("DBTLoginActivity---doFinish---result:" + result + ",errMsg:" + errMsg);
        LoginManager.getInstance().notifyResult(result, errMsg);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.log("DBTLoginActivity---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (loginChannel != null) {
            // Channels that start their login with startActivityForResult on this activity get
            // their result only through this forwarding.
            loginChannel.onActivityResult(requestCode, resultCode, data);
        }
    }
}

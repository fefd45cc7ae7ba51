/*
 * Base activity that, in onCreate, runs the onSetup hook and then builds an AppConfig2 helper
 * bound to itself. It forwards pause and resume to AppConfig2's static hooks and registers itself
 * with UserAppHelper as the current activity on each resume. It calls onStartRun on resume only
 * while the started flag is unset. It also pins the font scale to 1 through getResources.
 */
package com.common.common.act;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;

public class BaseAct extends AppCompatActivity {

    protected AppConfig2 baseHelper = null;
    /**
     * Only onStartRun sets this. An override of onStartRun that skips super leaves it false, so
     * that hook would run again on every resume.
     */
    protected boolean started = false;

    public BaseAct() {
    }

    protected void init2() {
        // onSetup runs before the helper is created, so an override of it still sees baseHelper as
        // null.
        this.onSetup();
        this.initBaseActivityHelper();
    }

    public void finishAct() {
        this.finish();
    }

    public Activity getAct() {
        return this;
    }

    public AppConfig2 getBaseHelper() {
        return this.baseHelper;
    }

    // 固定字体缩放为 1，不跟随系统字体大小设置
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (config.fontScale != 1.0F) {
            config.fontScale = 1.0F;
            res = this.createConfigurationContext(config).getResources();
            // dm belongs to the original Resources, so it is corrected as well. For example, with
            // density 3.0 and a system font scale of 1.3, scaledDensity would be 3.9 and is set
            // back to 3.0 here.
            dm.scaledDensity = dm.density * config.fontScale;
        }

        return res;
    }

    protected void onSetup() {
    }

    public void initBaseActivityHelper() {
        this.baseHelper = new AppConfig2();
        this.baseHelper.init(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init2();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        AppConfig2.onPause(this);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        UserAppHelper.getInstance().setCurrentActivity(this);
        AppConfig2.onResume(this);
        if (!this.started) {
            this.onStartRun();
        }

    }

    protected void onStart() {
        super.onStart();
    }

    public void onStartRun() {
        this.started = true;
    }

    protected void onStop() {
        super.onStop();
    }
}

package com.common.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.common.common.utils.DebugFlags;

/**
 * 游戏页面与支付模块之间的入口：初始化、生命周期与退出
 */
public class PayManagerTemplate {

    private static final String TAG = "COM-PayManagerTemplate";

    private static final PayManagerTemplate instance = new PayManagerTemplate();

    public static PayManagerTemplate getInstance() {
        return instance;
    }

    public void init(Activity act) {
        DebugFlags.debug(TAG, "init");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void dispatchTouchEvent(MotionEvent event) {
    }

    /** 支付渠道自带退出界面 */
    public boolean supportExit() {
        return false;
    }

    public void exit(Activity act) {
    }
}

/*
 * Pairs each launch with a callback: ActivityResultBridge.register turns the callback into a
 * request code, and the activity is started for result with that code.
 */
package com.common.game.actresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import bridge.ActivityResultBridge;

/**
 * 启动页面并在其返回成功时回调返回的数据
 */
public class ActivityResultHelper {

    public interface Callback {
        void onResult(Intent data);
    }

    private final Context context;

    public ActivityResultHelper(Context context) {
        this.context = context;
    }

    public void startActivityForResult(Intent intent, Callback callback) {
        int requestCode = ActivityResultBridge.register(callback);
        // With a non-Activity context the callback is still registered and a code taken, but
        // nothing is launched.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }
}

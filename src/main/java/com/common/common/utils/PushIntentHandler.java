/*
 * Takes the Intent that a notification tap launched with and, only when it carries extras, logs
 * their key names and passes the whole Intent to AdCallback; an Intent without extras is ignored.
 */
package com.common.common.utils;

import android.content.Intent;

/**
 * 通知点开的启动：记下 Intent 带来的参数
 */
public class PushIntentHandler {

    private static final PushIntentHandler instance = new PushIntentHandler();

    public static PushIntentHandler getInstance() {
        return instance;
    }

    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            DebugFlags.debug("COM-PushIntentHandler", "intent extras: " + intent.getExtras().keySet());
            AdCallback.getInstance().handleIntent(intent);
        }
    }
}

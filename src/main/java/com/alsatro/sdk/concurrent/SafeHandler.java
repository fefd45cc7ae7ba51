/*
 * Handler that dispatches messages on the given Looper and catches any Throwable a callback
 * throws, logging it so the looper keeps running.
 */
package com.alsatro.sdk.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

public final class SafeHandler extends Handler {
    public static final String TAG = "SafeHandler";
    
    public SafeHandler(@NonNull Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            try {
                // The logging call is guarded as well, so a failure while logging cannot escape
                // dispatch.
                Log.e(TAG, "main handler task crashed", t);
            } catch (Throwable ignored) { }
        }
    }
}

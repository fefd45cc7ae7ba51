/*
 * Returns a weakly held context, or null when no reference is held or its context was collected.
 */
package com.common.common.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {
    private static WeakReference<Context> appContext;

    public static Context getContext() {
        return appContext != null ? appContext.get() : null;
    }
}

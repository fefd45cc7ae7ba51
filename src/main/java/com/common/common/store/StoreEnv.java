/*
 * Supplies the context, debug switch and logger that MmkvStore uses.
 */
package com.common.common.store;

import android.content.Context;

public interface StoreEnv {
    Context getContext();
    boolean isDebug();
    void log(String tag, String msg);
}

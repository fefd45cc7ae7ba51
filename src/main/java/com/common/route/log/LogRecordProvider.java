/*
 * Single-method contract that starts recording with a Context.
 */
package com.common.route.log;

import android.content.Context;

public interface LogRecordProvider {
    void startRecord(Context context);
}

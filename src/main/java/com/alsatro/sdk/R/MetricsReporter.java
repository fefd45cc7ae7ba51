/*
 * Hooks for SDK initialization start, success and failure, and ANR reports.
 */
package com.alsatro.sdk.R;

import com.alsatro.sdk.common.error.InnerError;

public interface MetricsReporter {
    void onInitStart();

    void onInitSuccess();

    void onInitFailed(InnerError error);

    void onAnr(String data);
}

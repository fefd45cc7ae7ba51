/*
 * A log sink for the SDK, whose levels use the same numbers as android.util.Log's priority
 * constants.
 */
package com.common.apm.interfaces;

import androidx.annotation.Keep;

@Keep
public interface ILogger {
    int VERBOSE = 2;
    int DEBUG = 3;
    int INFO = 4;
    int WARN = 5;
    int ERROR = 6;

    void log(String tag, String msg, int level);
}

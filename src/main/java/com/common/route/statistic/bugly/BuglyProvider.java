/*
 * Crash reporting contract: init, exception posting and reporting, active events, extra key/value
 * pairs, and two boolean capability queries.
 */
package com.common.route.statistic.bugly;

import android.content.Context;

import java.util.Map;

/**
 * 崩溃与性能监控（可登记多个实现）
 */
public interface BuglyProvider {

    void initBugly(Context context);

    boolean isHappenException();

    boolean isSupportAPM();

    void postCatchedException(Throwable throwable);

    void reportActiveEvent(String eventName, Map<String, Object> params);

    /**
     * Takes the error pieces as separate strings plus an int category and a fatal flag, rather
     * than a Throwable.
     */
    void reportException(int category, String errorType, String errorMessage, String stackTrace, boolean isFatal);

    void setExceptionExtrasFromGameStatic(String key, String value);
}

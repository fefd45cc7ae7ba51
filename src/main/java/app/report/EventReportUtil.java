/*
 * Provides a static event-report entry point whose body is empty, so the binder, name and map are
 * all ignored.
 */
package app.report;

import com.common.apm.interfaces.EventDataReportInterface;

import java.util.HashMap;

/**
 * 事件上报工具（空实现）。
 */
public final class EventReportUtil {

    public static void reportEvent(
            final EventDataReportInterface binder,
            final String eventName,
            final HashMap map) {
        // no-op
    }
}

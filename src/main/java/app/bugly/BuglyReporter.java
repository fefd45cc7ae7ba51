/*
 * Disabled Bugly hooks: isEnabled always answers false and reportEvent ignores its arguments, so
 * nothing is sent.
 */
package app.bugly;

import com.common.route.statistic.bugly.BuglyProvider;

import java.util.Map;

public final class BuglyReporter {

    /**
     * 始终返回 false，上报未启用。
     */
    public static boolean isEnabled(BuglyProvider provider) {
        return false;
    }

    /**
     * 上报自定义事件（空实现）。
     */
    public static void reportEvent(BuglyProvider provider, String eventType, Map eventData) {
    }

}

/*
 * Notification contract: open-state query, delayed notify, in-app message scheduling, cancel and
 * clear calls.
 */
package com.common.route.notification;

public interface NotificationProvider {
    boolean getNotifyOpenState();

    void showDelayNotify(String gameFlag);

    void scheduleInAppMessageStatic();

    void cancelInAppMessageStatic();

    void initActiveTime();

    void cancelCurNotify(String reason);

    void clearLocNotifications();
}

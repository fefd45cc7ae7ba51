/*
 * Schedules local notifications with AlarmManager and cancels them. Each kind maps to one
 * broadcast PendingIntent, so scheduling a kind again moves its alarm, and cancelling needs only
 * the kind. LocalNotifyReceiver posts the notification when the alarm fires. The delayed
 * notification is timed from the last active time stored by initActiveTime, and the in-app message
 * is timed from the moment it is scheduled.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.notification.NotificationProvider;

/**
 * 本地通知：用闹钟服务定时，到时由 LocalNotifyReceiver 发出通知。
 * 延迟通知从最近一次活跃（initActiveTime）起算；游戏内消息从安排时起算。
 */
public class NotificationProviderImpl implements NotificationProvider {
    private static final String TAG = "COM-Notification";
    static final String KEY_ACTIVE_TIME = "notify_active_time";
    /**
     * 24 h is 86,400,000 ms; the L on the last factor makes the product a long.
     */
    static final long DELAY_NOTIFY_MS = 24 * 3600 * 1000L;
    static final long IN_APP_MESSAGE_MS = 4 * 3600 * 1000L;

    private Context context() {
        return UserAppHelper.getApplication();
    }

    @Override
    public boolean getNotifyOpenState() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    @Override
    public void initActiveTime() {
        SharedPreferencesUtil.getInstance().setLong(KEY_ACTIVE_TIME, System.currentTimeMillis());
    }

    @Override
    public void showDelayNotify(String gameFlag) {
        // Without a stored time, the current time is used, so the alarm lands a full day out.
        // gameFlag is only logged.
        long active = SharedPreferencesUtil.getInstance().getLong(KEY_ACTIVE_TIME, System.currentTimeMillis());
        DebugFlags.debug(TAG, "showDelayNotify " + gameFlag);
        // The alarm fires 24 h after the last activity but is never set in the past. Active at
        // 10:00 and called at 15:00 schedules 10:00 the next day; active two days ago schedules
        // now, so it fires at once.
        schedule(LocalNotifyReceiver.KIND_DELAY, Math.max(active + DELAY_NOTIFY_MS, System.currentTimeMillis()));
    }

    @Override
    public void scheduleInAppMessageStatic() {
        // Each call restarts the 4 h countdown from now, because the alarm for this kind is
        // replaced.
        schedule(LocalNotifyReceiver.KIND_IN_APP, System.currentTimeMillis() + IN_APP_MESSAGE_MS);
    }

    @Override
    public void cancelInAppMessageStatic() {
        // Cancels both the pending alarm and a notification of this kind that is already shown.
        cancelAlarm(LocalNotifyReceiver.KIND_IN_APP);
        notificationManager().cancel(LocalNotifyReceiver.KIND_IN_APP);
    }

    @Override
    public void cancelCurNotify(String reason) {
        DebugFlags.debug(TAG, "cancelCurNotify " + reason);
        // Only removes a delayed notification that is on screen; its pending alarm, if any, stays
        // set.
        notificationManager().cancel(LocalNotifyReceiver.KIND_DELAY);
    }

    @Override
    public void clearLocNotifications() {
        cancelAlarm(LocalNotifyReceiver.KIND_DELAY);
        cancelAlarm(LocalNotifyReceiver.KIND_IN_APP);
        // cancelAll also removes any other notification this app has posted.
        notificationManager().cancelAll();
    }

    private void schedule(int kind, long at) {
        AlarmManager alarm = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions set is
        // inexact, so delivery may come somewhat after at.
        alarm.set(AlarmManager.RTC_WAKEUP, at, pending(kind));
    }

    private void cancelAlarm(int kind) {
        AlarmManager alarm = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending(kind));
    }

    /** 同一种通知只有一个闹钟：请求码为种类，后安排的替换先安排的 */
    private PendingIntent pending(int kind) {
        Intent intent = new Intent(context(), LocalNotifyReceiver.class).putExtra(LocalNotifyReceiver.EXTRA_KIND, kind);
        return PendingIntent.getBroadcast(context(), kind, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

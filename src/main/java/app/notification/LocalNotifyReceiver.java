/*
 * Builds and shows the local notification when an alarm set by NotificationProviderImpl fires. The
 * alarm intent carries the kind, which picks the text and also serves as the notification id and
 * the tap intent's request code. A new notification of one kind therefore replaces the previous
 * one of that kind, while the other kind stays.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wordpuzzle.chengyu.R;

/**
 * 闹钟到时发出本地通知，点击打开游戏
 */
public class LocalNotifyReceiver extends BroadcastReceiver {
    static final String EXTRA_KIND = "notify_kind";
    static final int KIND_DELAY = 1;
    static final int KIND_IN_APP = 2;
    private static final String CHANNEL = "local_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra is treated as the delayed notification.
        int kind = intent.getIntExtra(EXTRA_KIND, KIND_DELAY);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created on every delivery because the channel must exist before notify; creating it
        // again with the same id does not add a second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.icon_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(kind == KIND_IN_APP ? R.string.notify_in_app_text : R.string.notify_delay_text))
                .setAutoCancel(true);
        // With no launcher intent, the notification still shows but does nothing when tapped.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, kind, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(kind, builder.build());
    }
}

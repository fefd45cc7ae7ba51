/*
 * Builds a platform notification messaging-style message from text, timestamp and sender by
 * calling the framework constructor directly.
 */
package androidx.core.app;

import android.app.Notification;

public final class OVnjw_2 {
    public static Notification.MessagingStyle.Message xsUoH(
            CharSequence text, long timestamp, CharSequence sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }
}

/*
 * Forwards notification permission checks, delayed and in-app notification scheduling,
 * cancellation and clearing to the notification provider, which ServiceLocator looks up on every
 * call. Without a provider, the permission check reports false and every other method does
 * nothing.
 */
package sdk.bridge;

import androidx.annotation.Nullable;

import com.common.route.notification.NotificationProvider;

import router.ServiceLocator;

/**
 * @Description 通知访问
 */
public class NotificationBridge {

    /**
     * app是否开启通知权限
     */
    public static boolean isNotifyOpen() {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        // The lookup happens per call, so the result reflects whichever provider is registered
        // now.
        if (provider != null) {
            return provider.getNotifyOpenState();
        } else {
            // A false result covers both a closed permission and a missing provider.
            return false;
        }
    }

    /**
     * 展示延迟通知
     */
    public static void showDelayNotify(String gameFlag) {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            provider.showDelayNotify(gameFlag);
        }
    }

    public static void scheduleInAppMessage() {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            provider.scheduleInAppMessageStatic();
        }
    }

    public static void cancelInAppMessage() {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            provider.cancelInAppMessageStatic();
        }
    }

    public static void initActiveTime() {
        // Does nothing if no provider is registered, and this class records no time of its own.
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            provider.initActiveTime();
        }
    }

    public static void cancelNotify(@Nullable String reason) {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            // The reason may be null and is forwarded unchanged to cancelCurNotify.
            provider.cancelCurNotify(reason);
        }
    }

    public static void clearLocalNotifications() {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            // Forwards to clearLocNotifications, and nothing is cleared here when no provider
            // exists.
            provider.clearLocNotifications();
        }
    }
}

package com.common.game;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppForegroundWatcher;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LaunchDayTracker;

import onlinetime.OnlineTimeAgent;

/**
 * The app as a new process starts it: Robolectric keeps the classes (and so the singletons) of
 * earlier tests, so the singletons that hold the Application, and the registered providers, are
 * cleared before UserApp starts.
 */
public class FreshUserApp extends UserApp {
    @Override
    public void onCreate() {
        for (Class<?> c : new Class<?>[]{UserAppHelper.class, AppForegroundWatcher.class, ChannelUtil.class,
                LaunchDayTracker.class, OnlineTimeAgent.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            java.lang.reflect.Field f = router.ServiceLocator.class.getDeclaredField("providers");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(router.ServiceLocator.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

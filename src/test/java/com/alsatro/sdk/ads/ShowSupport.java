package com.alsatro.sdk.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.common.config.BXConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.host.Device;
import stub.server.StubServer;

/** The SDK started through BlueXSdk, a host Activity, the device clock and the screens the formats open. */
public final class ShowSupport {
    private ShowSupport() {
    }

    /** BlueXSdk started as the game starts it, and an Activity to show in; videos play for videoMs. */
    public static Activity start(String creative, int videoMs) {
        System.setProperty("stub.bluex.creative", creative);
        Device.playMedia(videoMs);
        forgetFileRoots();
        // a fresh app: no click of an earlier test counts as a double tap
        com.alsatro.sdk.device.ClickThrottle.lastClickId = -1;
        Application app = SdkTestSupport.onlineApp();
        BlueXSdk.getInstance().init(app, new BXConfig());
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * FileProvider keeps the file roots it first read in a static cache; each test has its own
     * files directory, so the cache from an earlier test must go.
     */
    public static void forgetFileRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearSettings() {
        for (String key : new String[]{"stub.bluex.creative", "stub.bluex.erid", "stub.bluex.ctaBanner", "stub.bluex.bannerRefactor",
                "stub.bluex.cache", "stub.ads.fill.bluex"}) {
            System.clearProperty(key);
        }
    }

    /** Runs the main looper and the clock for ms, the device giving surfaces and page loads to the views. */
    public static void run(long ms, View... roots) throws InterruptedException {
        for (long t = 0; t <= ms; t += 100) {
            for (View root : roots) {
                Device.step(root);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /** The Activity the SDK asked to start, created and resumed (null when it asked for another). */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent next = shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void tap(View root, View target) {
        Device.tap(root, target);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the stand-in server got at path, in order. */
    public static List<StubServer.Request> received(String path) {
        List<StubServer.Request> found = new ArrayList<>();
        for (StubServer.Request r : StubServer.start().received) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package sdk.bridge;

import android.os.Looper;

import com.common.common.AppConfig2;

import config.RemoteConfig;
import stub.server.ConfigHandler;

import static org.robolectric.Shadows.shadowOf;

/** Test support: an online parameter as the config server gives it, once the app has fetched it. */
public final class Online {
    private Online() {
    }

    public static void set(String key, String value) throws InterruptedException {
        ConfigHandler.setParam(key, value);
        until(() -> fetched(key, value));
    }

    /** Whether the app reads the param as given; if not, asks the config server again. */
    public static boolean fetched(String key, String value) {
        if (value.equals(AppConfig2.getOnlineConfigParams(key))) {
            return true;
        }
        RemoteConfig.refresh(); // no-op while a fetch runs (which may have gone before the param was set)
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Starts the app's launcher Activity under Robolectric the way the system launcher would, and
 * gives tests a handle on it. start resolves the launcher Activity from the manifest, builds it
 * with the launch Intent and runs setup. It then gives the Activity window focus and drains the
 * main looper. key and idle drive input and time on that same main looper afterwards.
 */
package com.common.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.common.common.act.v2.ActDelegate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The app started as the launcher starts it: the manifest's launcher Activity, resumed and focused. */
public final class GameRun {
    public final ActivityController<? extends Activity> controller;
    public final Activity host;

    private GameRun(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        this.host = controller.get();
    }

    public static GameRun start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first match only; if the manifest declares no launcher Activity, get(0) throws
        // IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        launch.setComponent(new ComponentName(app, name));
        // setup runs create, start, post-create, resume and visible in turn, so the Activity is
        // already resumed when focus is handed over below.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup();
        // setup does not deliver window focus, so it is given explicitly before the queue is
        // drained.
        c.get().onWindowFocusChanged(true);
        idle(0);
        return new GameRun(c);
    }

    public MainGameActivity game() {
        // Read from the ActDelegate singleton on every call; the cast throws ClassCastException if
        // that host is not a MainGameActivity.
        return (MainGameActivity) ActDelegate.getInstance().getHost();
    }

    public void key(int code) {
        // Dispatching at the decor view lets the Activity's own key handling see the event as real
        // input would; Activity treats back as pressed on the up event, so the up is sent too.
        host.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due within it, then runs
     * whatever is due now, including tasks those tasks posted; idle(0) only drains the queue.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

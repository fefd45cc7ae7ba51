/*
 * Stand-in for the host that runs the game (the engine and the device): boots the app under
 * Robolectric (the Application from the manifest, the launcher Activity resumed and focused, the
 * game's GameAct loaded), then reads the game's calls from standard input, one a line:
 *
 *   call CLASS METHOD ARG...   a static method, a method of CLASS.getInstance(), or one of GameAct's;
 *                              Context and Activity arguments are the top Activity, a View its content,
 *                              other interface arguments a proxy that prints each callback (a yes/no
 *                              question answers stub.host.answer.METHOD, default false); lists are
 *                              a,b,c; "" is empty; an Intent is an intent URI
 *                              (#Intent;component=PKG/CLASS;S.key=value;end); another class is made by
 *                              its constructor of a,b,c
 *   click TEXT                 clicks the view in the top window that shows TEXT (or is described
 *                              so); a view with no click listener gets a tap where it is on screen
 *   crash TEXT                 a thread of the app ends in an uncaught exception of TEXT, which the
 *                              app's default handler gets as on a device
 *   back | home | resume       keys and lifecycle
 *   wait MS                    runs the main looper (and the clock) for MS milliseconds
 *   later MS                   moves the device clock MS milliseconds on without sleeping; the
 *                              alarms due by then fire (each notification posted is printed)
 *   screen FILE.png            writes a picture of the top window
 *
 * The device parts Robolectric leaves out (media playback, TextureView surfaces, WebView page loads)
 * come from Device; the apps of stub.host.apps (PKG=SCHEME://HOST or PKG alone, ...) are installed, each
 * opening the links of its scheme and host. It prints each callback the SDK sends the game (GameAct prints
 * those), each Activity or dialog that opens with its visible texts, and each request the stand-in server gets.
 */
package stub.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
    /** The driver's Activities in the order they opened (an Activity's equals is identity). */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private final Map<View, Boolean> shown = new IdentityHashMap<>();
    private final Map<Notification, Boolean> posted = new IdentityHashMap<>();
    private Activity top;
    private final Map<Activity, Object[]> callers = new IdentityHashMap<>();
    /** The Activities paused under one that opened over them; each resumes when it is in front again. */
    private final Map<Activity, Boolean> covered = new IdentityHashMap<>();
    /** The sum of the `later` steps: how far the device clock is ahead of the wall clock. */
    private long stepped;

    @Test
    public void run() throws Exception {
        // Every media source plays for this one length here (15000 ms unless the property says
        // otherwise), whatever it holds; on a device, the length comes from the media itself.
        Device.playMedia(Integer.getInteger("stub.media.durationMs", 15000));
        Application app = RuntimeEnvironment.getApplication();
        // The device stays connected and validated for the whole run, since nothing here takes the
        // network away. A device can lose its connection at any time.
        online(app);
        installApps(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { top = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { controllers.remove(a); if (top == a) top = null; }
        });
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        launch.setComponent(new ComponentName(app, launcher));
        System.out.println("[host] launching " + launcher);
        open(launch);
        // Window focus reaches the launcher Activity by a direct call here. On a device, the
        // system gives focus when the window is shown.
        top.onWindowFocusChanged(true);
        settle(500);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("$ " + line);
            try {
                command(line);
            } catch (Throwable e) {
                Throwable c = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("[host] error: " + c);
            }
            settle(100);
        }
        System.out.flush();
    }

    private void command(String line) throws Exception {
        List<String> words = split(line);
        String verb = words.get(0);
        switch (verb) {
            case "call":
                call(words.get(1), words.get(2), words.subList(3, words.size()));
                break;
            case "click":
                View v = find(root(), String.join(" ", words.subList(1, words.size())));
                if (v == null) {
                    System.out.println("[host] nothing shows that text");
                } else {
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                    } else {
                        Device.tap(root(), v);
                    }
                }
                break;
            case "crash":
                // a thread of the app ends in an uncaught exception; in the top thread group it goes,
                // as on a device, to the default handler (exec:java's own group would keep it)
                ThreadGroup group = Thread.currentThread().getThreadGroup();
                while (group.getParent() != null) {
                    group = group.getParent();
                }
                String text = String.join(" ", words.subList(1, words.size()));
                Thread crash = new Thread(group, () -> { throw new IllegalStateException(text); }, "app-worker");
                crash.start();
                crash.join();
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "home":
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                settle(0);
                if (top != null && controllers.containsKey(top)) {
                    controllers.get(top).pause().stop();
                }
                break;
            case "resume":
                Activity last = last();
                if (last != null && !last.isFinishing() && controllers.containsKey(last)) {
                    controllers.get(last).restart().resume();
                    last.onWindowFocusChanged(true);
                }
                break;
            case "wait":
                settle(Long.parseLong(words.get(1)));
                break;
            case "later":
                later(Long.parseLong(words.get(1)));
                break;
            case "screen":
                screen(words.get(1));
                break;
            default:
                System.out.println("[host] unknown command " + verb);
        }
    }

    /**
     * The device clock moves ms on without sleeping, and the alarms due by then fire. The app reads
     * the wall clock itself (Robolectric moves only the Android clocks), so a wall-clock alarm is
     * due when it falls within all the steps so far from now.
     */
    private void later(long ms) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        stepped += ms;
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() + stepped : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(a);
            }
        }
        settle(0);
    }

    private Activity last() {
        Activity a = null;
        for (Activity x : controllers.keySet()) {
            a = x;
        }
        return top != null ? top : a;
    }

    private void key(int code) {
        View r = root();
        if (r == null) {
            return;
        }
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // ---- calls into the SDK, the way the engine makes them

    private void call(String className, String name, List<String> args) throws Exception {
        ClassLoader cl = getClass().getClassLoader();
        Class<?> cls = Class.forName(className, true, cl);
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || given(m.getParameterTypes()) != args.size()) {
                continue;
            }
            Object target = null;
            if (!Modifier.isStatic(m.getModifiers())) {
                target = instance(cls);
            }
            Object[] values = convert(m.getParameterTypes(), args);
            Object result = m.invoke(target, values);
            if (m.getReturnType() != void.class) {
                System.out.println("= " + show(result));
            }
            return;
        }
        System.out.println("[host] no method " + className + "." + name + " with " + args.size() + " arguments");
    }

    private Object instance(Class<?> cls) throws Exception {
        Activity game = gameAct();
        if (game != null && cls.isInstance(game)) {
            return game;
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals("getInstance") && Modifier.isStatic(m.getModifiers())) {
                Class<?>[] p = m.getParameterTypes();
                Object o = p.length == 0 ? m.invoke(null)
                        : p.length == 1 && Context.class.isAssignableFrom(p[0]) ? m.invoke(null, context(p[0])) : null;
                if (cls.isInstance(o)) {
                    return o;
                }
            }
        }
        return cls.getConstructor().newInstance();
    }

    /** The game's template object, GameAct, which the launcher Activity hosts. */
    private Activity gameAct() {
        try {
            String name = RuntimeEnvironment.getApplication().getPackageName() + ".GameAct";
            return (Activity) Class.forName(name, true, getClass().getClassLoader()).getMethod("current").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static boolean filled(Class<?> t) {
        return Context.class.isAssignableFrom(t) || View.class.isAssignableFrom(t)
                || (t.isInterface() && !t.getName().startsWith("java.") && !t.getName().startsWith("kotlin."));
    }

    private static int given(Class<?>[] types) {
        int n = 0;
        for (Class<?> t : types) {
            if (!filled(t)) {
                n++;
            }
        }
        return n;
    }

    private Object context(Class<?> t) {
        Activity a = last();
        if (a != null && t.isInstance(a)) {
            return a;
        }
        Activity game = gameAct();
        if (game != null && t.isInstance(game)) {
            return game;
        }
        return RuntimeEnvironment.getApplication();
    }

    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] out = new Object[types.length];
        int k = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (Context.class.isAssignableFrom(t)) {
                out[i] = context(t);
            } else if (View.class.isAssignableFrom(t)) {
                out[i] = ((Activity) context(Activity.class)).findViewById(android.R.id.content);
            } else if (filled(t)) {
                out[i] = printer(t);
            } else {
                out[i] = value(t, args.get(k++));
            }
        }
        return out;
    }

    private static Object value(Class<?> t, String s) {
        if (t == String.class || t == Object.class || t == CharSequence.class) {
            return s;
        } else if (t == int.class || t == Integer.class) {
            return Integer.parseInt(s);
        } else if (t == long.class || t == Long.class) {
            return Long.parseLong(s);
        } else if (t == float.class || t == Float.class) {
            return Float.parseFloat(s);
        } else if (t == double.class || t == Double.class) {
            return Double.parseDouble(s);
        } else if (t == boolean.class || t == Boolean.class) {
            return Boolean.parseBoolean(s);
        } else if (t == Intent.class) {
            try {
                return Intent.parseUri(s, 0);
            } catch (java.net.URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (t.isArray()) {
            String[] parts = s.isEmpty() ? new String[0] : s.split(",");
            Object a = Array.newInstance(t.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(a, i, value(t.getComponentType(), parts[i]));
            }
            return a;
        } else if (List.class.isAssignableFrom(t)) {
            return new ArrayList<>(s.isEmpty() ? List.of() : Arrays.asList(s.split(",")));
        } else if (Map.class.isAssignableFrom(t)) {
            Map<String, String> m = new HashMap<>();
            for (String kv : s.isEmpty() ? new String[0] : s.split(",")) {
                String[] p = kv.split("=", 2);
                m.put(p[0], p.length > 1 ? p[1] : "");
            }
            return m;
        }
        String[] parts = s.isEmpty() ? new String[0] : s.split(",");
        for (java.lang.reflect.Constructor<?> k : t.getConstructors()) {
            if (k.getParameterCount() == parts.length && !Arrays.asList(k.getParameterTypes()).contains(t)) {
                Object[] v = new Object[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    v[i] = value(k.getParameterTypes()[i], parts[i]);
                }
                try {
                    return k.newInstance(v);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        throw new IllegalArgumentException("can't make a " + t.getName() + " of " + s);
    }

    private static Object printer(Class<?> iface) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : iface.getSimpleName() + "@proxy";
            }
            if (m.isDefault()) {
                return java.lang.invoke.MethodHandles.privateLookupIn(iface, java.lang.invoke.MethodHandles.lookup())
                        .unreflectSpecial(m, iface).bindTo(proxy).invokeWithArguments(a == null ? new Object[0] : a);
            }
            List<String> shown = new ArrayList<>();
            for (Object o : a == null ? new Object[0] : a) {
                shown.add(show(o));
            }
            System.out.println("[callback] " + iface.getSimpleName() + "." + m.getName() + "(" + String.join(", ", shown) + ")");
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return Boolean.getBoolean("stub.host.answer." + m.getName());
            } else if (r == int.class || r == long.class || r == float.class || r == double.class
                    || r == short.class || r == byte.class) {
                return Array.get(Array.newInstance(r, 1), 0);
            } else if (r == char.class) {
                return '\0';
            }
            return null;
        });
    }

    private static String show(Object o) {
        if (o == null) {
            return "null";
        } else if (o.getClass().isArray()) {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) {
                l.add(show(Array.get(o, i)));
            }
            return l.toString();
        }
        return String.valueOf(o);
    }

    // ---- the looper, new Activities and windows

    private void settle(long ms) throws InterruptedException {
        long slices = Math.max(1, ms / 50);
        for (long i = 0; i < slices; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms == 0 ? 0 : 50));
            startActivities();
            if (ms > 0) {
                Thread.sleep(50);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        startActivities();
        printWindows();
        printNotifications();
    }

    private void printNotifications() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (posted.put(n, true) == null) {
                System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " — " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivities() {
        for (View r : roots()) {
            Device.step(r);
        }
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            open(next);
        }
        deliverResults();
        for (Activity a : new ArrayList<>(controllers.keySet())) {
            if (a.isFinishing()) {
                controllers.get(a).close();
                top = last();
                if (top != null && covered.remove(top) != null) {
                    controllers.get(top).resume();
                }
            }
        }
    }

    /** The device's network is connected and validated (the SDKs ask for both before they go online). */
    private static void online(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The apps of stub.host.apps, each with an Activity that views the links of its scheme and host. */
    private static void installApps(Application app) {
        for (String entry : System.getProperty("stub.host.apps", "").split(",")) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                if (!entry.trim().isEmpty()) {
                    shadowOf(app.getPackageManager()).addPackage(entry.trim());
                    // A package named without a link only answers package lookups as installed,
                    // with versionCode 1 and no Activities. A real installed app would carry its
                    // own version and components.
                    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(entry.trim()).versionCode = 1;
                }
                continue;
            }
            ComponentName c = new ComponentName(entry.substring(0, eq).trim(), entry.substring(0, eq).trim() + ".Main");
            Uri link = Uri.parse(entry.substring(eq + 1).trim());
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(link.getScheme());
            if (link.getHost() != null && !link.getHost().isEmpty()) {
                filter.addDataAuthority(link.getHost(), null);
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        }
    }

    /** An Activity started for a result that has finished hands its result to the one that started it. */
    private void deliverResults() {
        for (Activity a : new ArrayList<>(callers.keySet())) {
            if (a.isFinishing()) {
                Object[] c = callers.remove(a);
                try {
                    shadowOf((Activity) c[0]).receiveResult((Intent) c[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
        }
    }

    private void open(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            String in = r == null || r.activityInfo == null ? null : r.activityInfo.packageName;
            if (!RuntimeEnvironment.getApplication().getPackageName().equals(in)) {
                // An intent that resolves to another package, or to nothing, is only printed. On a
                // device, the other app's Activity would open, and an intent that resolves to
                // nothing makes startActivity throw ActivityNotFoundException.
                System.out.println("[host] intent opens outside the app" + (in == null ? "" : ", in " + in) + ": " + described(intent));
                return;
            }
            c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = Class.forName(c.getClassName(), true, getClass().getClassLoader()).asSubclass(Activity.class);
            Activity caller = top;
            if (caller != null && controllers.containsKey(caller) && covered.put(caller, true) == null) {
                // The Activity underneath is only paused while another covers it, and later only
                // resumed. On a device, an Activity hidden by an opaque one is also stopped, and
                // it gets onRestart and onStart before onResume when it is in front again.
                controllers.get(caller).pause();
            }
            // Each start builds a new instance, whatever the intent's flags or the manifest's
            // launch mode. On a device, singleTop, singleTask or FLAG_ACTIVITY_CLEAR_TOP can
            // instead bring an existing instance forward and hand it the intent through
            // onNewIntent.
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(ctl.get(), ctl);
            if (caller != null) {
                callers.put(ctl.get(), new Object[]{caller, intent});
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no Activity " + c.getClassName());
        }
    }

    /** The intent with its extras; an intent among them (the chooser's) is shown the same way. */
    private static String described(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return intent.toString();
        }
        List<String> out = new ArrayList<>();
        for (String key : extras.keySet()) {
            Object v = extras.get(key);
            out.add(key + "=" + (v instanceof Intent ? described((Intent) v) : show(v)));
        }
        return intent + " " + out;
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(global));
        } catch (ReflectiveOperationException e) {
            return new ArrayList<>();
        }
    }

    private static View root() {
        List<View> r = roots();
        for (int i = r.size() - 1; i >= 0; i--) {
            if (r.get(i).isShown()) {
                return r.get(i);
            }
        }
        return null;
    }

    private void printWindows() {
        List<View> r = roots();
        shown.keySet().retainAll(new ArrayList<>(r));
        for (View v : r) {
            if (shown.containsKey(v) || !v.isShown()) {
                continue;
            }
            shown.put(v, true);
            Context c = v.getContext();
            for (Activity a : controllers.keySet()) {
                if (a.getWindow().peekDecorView() == v) {
                    c = a;
                }
            }
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            String owner = c instanceof Activity ? c.getClass().getName() : "window";
            boolean dialog = c instanceof Activity && ((Activity) c).getWindow().peekDecorView() != v;
            List<String> texts = new ArrayList<>();
            texts(v, texts);
            System.out.println("[" + (dialog ? "dialog" : "screen") + "] " + owner + " " + texts);
        }
        System.out.flush();
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void screen(String file) throws Exception {
        View v = root();
        if (v == null || v.getWidth() == 0) {
            System.out.println("[host] no window to picture");
            return;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] wrote " + file + " (" + v.getWidth() + "x" + v.getHeight() + ")");
    }

    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                any = true;
            } else if (ch == ' ' && !quoted) {
                if (cur.length() > 0 || any) {
                    out.add(cur.toString());
                }
                cur.setLength(0);
                any = false;
            } else {
                cur.append(ch);
            }
        }
        if (cur.length() > 0 || any) {
            out.add(cur.toString());
        }
        return out;
    }
}

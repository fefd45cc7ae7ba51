/*
 * Gives each test a fresh ad layer and a way to watch it. start resets singletons and stub
 * settings and starts the game. serveEdited pushes a rewritten slot config through the stub config
 * server. rec builds listeners that write to the shared log, and until and roundEnded wait on
 * conditions while driving the looper. opened brings up the last started ad Activity. The static
 * log and generation are shared by every run, and only listeners made after the latest start write
 * to the log.
 */
package com.jh.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.game.GameRun;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.ads.manager.AdsManager2;
import com.jh.controllers.DAUClusterBidController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.server.AdzConfigHandler;
import stub.server.BiddingHandler;

/** The game started as a new process starts it, with the ad layer's singletons new too. */
final class AdsRun {
    /**
     * Copy-on-write, so tests can stream or print the log while callbacks keep adding entries,
     * without a ConcurrentModificationException.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();
    final GameRun run;

    private AdsRun(GameRun run) {
        this.run = run;
    }

    /** Which run's listeners log: an earlier test's ads may still answer its listeners. */
    private static int generation;

    static AdsRun start() throws Exception {
        // Bumped first so that every listener made before this call stops logging.
        generation++;
        for (String name : new String[]{"com.jh.sdk.AdzManager", "com.jh.sdk.DauShowAdsManager",
                "com.jh.ads.manager.AdsManager2", "com.jh.ads.manager.MaxAdsManager", "com.jh.configmanager.LocalConfigManager",
                "com.jh.adquality.AdQualityStore", "com.ads.utils.AdsUtil", "com.ads.utils.AdShowCounter",
                "com.ads.utils.EcpmValueManager", "com.ads.utils.AdSensitivityManager", "ad.cooldown.InterstitialCooldownManager",
                "com.adv.core.AdsManager", "com.adv.core.AdsManagerImp", "com.synovan.adapters.AdInitManager",
                "com.synovan.adapters.AppOpenAdManager"}) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields whose type is the class itself are cleared, the
                // stored instance of each listed singleton. The next getInstance then builds a new
                // one.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // These are the stub switches the tests set, so one test's fill or price never leaks into
        // the next.
        for (String p : new String[]{"stub.ads.fill", "stub.ads.fill.max", "stub.ads.price", "stub.ads.price.bid", "stub.ads.fill.bid", "stub.ads.price.bidmachine"}) {
            System.clearProperty(p);
        }
        AdzConfigHandler.clear();
        BiddingHandler.clear();
        log.clear();
        return new AdsRun(GameRun.start());
    }

    /**
     * Serves the assets' slots, as edited, as a newer net config and waits until the app has taken it.
     */
    static void serveEdited(String cfgVer, java.util.function.Consumer<JsonObject> edit) throws Exception {
        JsonArray adzs = new JsonArray();
        // Only assets whose names start with "rota_" are read, and each one is passed to edit
        // before it is added.
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("adzconfig")) {
            if (name.startsWith("rota_")) {
                try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("adzconfig/" + name)) {
                    JsonObject adz = JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                    edit.accept(adz);
                    adzs.add(adz);
                }
            }
        }
        JsonObject config = new JsonObject();
        config.addProperty("appId", "chengyu-demo");
        config.addProperty("cfgVer", cfgVer);
        config.add("adzs", adzs);
        AdzConfigHandler.put(config.toString());
        AdzManager.getInstance().requestConfig();
        // The wait ends once the app reports this cfgVer. A tag equal to the one already in force
        // would end it at once, so each caller passes its own.
        until(() -> cfgVer.equals(AdzManager.getInstance().cfgVer), 5000);
    }

    /** A listener that writes each callback as "name[args]" to the log; it answers yes to questions. */
    static <T> T rec(Class<T> type) {
        // Captured when the listener is made and compared with the live counter on each call.
        int g = generation;
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered locally: equals is identity, hashCode is 1, toString
                // is the interface's simple name.
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : type.getSimpleName();
            }
            if (g == generation) {
                // For example, onAdLoad called with "VIDEO" is logged as "onAdLoad[VIDEO]", and a
                // call with no arguments logs its bare name.
                log.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return true;
            }
            // Other primitive returns get their zero from a one-element array, while void and
            // object returns get null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        }));
    }

    static boolean logged(String entry) {
        return log.contains(entry);
    }

    /** Runs the main looper (and real time, for the threads that talk to the servers) until cond holds. */
    static void until(BooleanSupplier cond, long maxMs) throws InterruptedException {
        // maxMs is looper time in 50 ms steps, each followed by a 10 ms real sleep. For example,
        // 5000 gives at most 100 steps and about 1 s of sleep. A timeout does not fail here;
        // callers assert afterwards.
        for (long t = 0; t < maxMs && !cond.getAsBoolean(); t += 50) {
            GameRun.idle(50);
            Thread.sleep(10);
        }
        // One more pass, so tasks posted by the last step run even when the condition already
        // held.
        GameRun.idle(0);
    }

    /** Whether the bid round of a slot's controller (its field in AdsManager2) has ended. */
    static BooleanSupplier roundEnded(String controller) throws ReflectiveOperationException {
        Field f = AdsManager2.class.getDeclaredField(controller);
        f.setAccessible(true);
        DAUClusterBidController c = (DAUClusterBidController) f.get(AdsManager2.getInstance());
        // The controller is read once, when this method is called, so a controller put in the
        // field later is not seen.
        return () -> !c.isStartRequestBid;
    }

    /** The Activity the app started last (an ad's screen), created and shown. */
    static Activity opened() throws ClassNotFoundException {
        // Takes the next started intent off the shadow's queue, so each call returns a different
        // screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the Activity through create, start and resume so that the ad screen is
        // shown.
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        GameRun.idle(0);
        return a;
    }
}

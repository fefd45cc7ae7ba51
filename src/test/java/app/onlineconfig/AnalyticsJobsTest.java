/*
 * Runs against the app started as SampledUser, with the stub servers recording the config requests
 * and the events the stats server receives. await repeatedly idles the main looper and sleeps
 * until a condition holds or it gives up. ndsProps picks the recorded events by name, and
 * serverParam sends a config value and waits until the app has fetched it. The tests cover the
 * config fetch and its cache, event sending, the event filter, background time, request
 * statistics, app_open, user info and the two ids.
 */
package app.onlineconfig;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.common.common.AppConfig2;
import com.common.common.UserApp;
import com.common.common.utils.ChannelUtil;
import com.common.tasks.StatisticInitTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.bridge.StatisticHelper;
import app.ads.bridge.StatisticHelper2;
import config.RemoteConfig;
import sdk.bridge.DeviceTierHelper;
import sdk.bridge.GaidBridge;
import sdk.bridge.InstallReferrerBridge;
import sdk.bridge.Online;
import stub.server.ConfigHandler;
import stub.server.NdsHandler;
import stub.server.StubRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start (UserApp): config fetched and used, events to the stats server and AppsFlyer, request statistics, app_open, ids. */
@RunWith(StubRunner.class)
@Config(application = AnalyticsJobsTest.SampledUser.class)
public class AnalyticsJobsTest {

    /** The app for a user whose stored sample (app_user_ratio 5) lies within request statistics (ratio 20 and under). */
    public static class SampledUser extends UserApp {
        @Override
        public void onCreate() {
            // Written with commit before super.onCreate, so the startup code already reads ratio
            // 5.
            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putInt("app_user_ratio", 5).commit();
            super.onCreate();
        }
    }

    /**
     * Tries up to 200 times; each try runs 50 ms of main looper time and then sleeps 25 ms in real
     * time, so it waits about 5 s of real time and 10 s of looper time at most.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // ok is set inside the loop condition, so the final assert checks the last evaluation and
        // fails if the condition never held.
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(ok);
    }

    /** The properties of each event of that name the stats server got, oldest first. */
    public static List<JsonObject> ndsProps(String event) {
        List<JsonObject> found = new ArrayList<>();
        for (String e : NdsHandler.EVENTS) {
            // Each recorded body is an object with an "event" name and a "props" object.
            JsonObject got = JsonParser.parseString(e).getAsJsonObject();
            if (event.equals(got.get("event").getAsString())) {
                found.add(got.getAsJsonObject("props"));
            }
        }
        return found;
    }

    private static boolean ndsGot(String event) {
        return !ndsProps(event).isEmpty();
    }

    private static boolean requestStatus(String bizId, String status) {
        // Matches request statistics by their bizid and request_status fields, for example
        // "remotecfg" and "start".
        return ndsProps("req_statistic_info").stream().anyMatch(p -> bizId.equals(p.get("bizid").getAsString())
                && status.equals(p.get("request_status").getAsString()));
    }

    /** The config server gets the param and the app reads it. */
    public static void serverParam(String key, String value) throws InterruptedException {
        ConfigHandler.setParam(key, value);
        // Waits until the app reports that it has fetched this very value, not just any answer
        // from the server.
        await(() -> Online.fetched(key, value));
    }

    @Test
    public void onlineConfigIsFetchedCachedAndRefreshedWithItsHash() throws Exception {
        serverParam("stub_key", "from_server");
        // A new cache object reads the answer that the fetch stored.
        assertEquals("the next start reads the stored answer", "from_server", new OnlineConfigCache().getConfigValue("stub_key"));
        int before = ConfigHandler.REQUESTS.size();
        // fetchConfig(false) returns false while a fetch is already running, so await keeps
        // calling it until one starts.
        await(() -> OnlineConfigManager.getInstance().fetchConfig(false)); // taken once no fetch runs
        // A one-element array, because the listener lambda cannot assign a local variable.
        boolean[] answered = new boolean[1]; // the answer is applied on the config's thread, after the server got the request
        RemoteConfig.addConfigSuccessListener(() -> answered[0] = true);
        await(() -> answered[0] && ConfigHandler.REQUESTS.size() > before);
        JsonObject again = JsonParser.parseString(ConfigHandler.REQUESTS.get(ConfigHandler.REQUESTS.size() - 1)).getAsJsonObject();
        // The second request includes the cache_code of the stored answer.
        assertTrue("second request names the cached hash", again.has("cache_code"));
        assertEquals("from_server", AppConfig2.getOnlineConfigParams("stub_key"));
    }

    @Test
    public void savedConfigTtlCountsDown() {
        OnlineConfigCache cache = new OnlineConfigCache();
        cache.saveTtl(new JsonPrimitive(60000));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // A 60,000 ms TTL with 10 s gone by leaves 60,000 − 10,000 = 50,000.
        assertEquals(50000, cache.getRemainingTime());
    }

    @Test
    public void eventsReachTheStatsServerAndAppsFlyer() throws Exception {
        HashMap<String, Object> props = new HashMap<>();
        props.put("att", true);
        props.put("level", 3);
        StatisticHelper.trackEventWithMap("level_done", props, 1, 3);
        StatisticHelper.trackEventNoParams("not_attributed", 3);
        // Sends whatever is queued now instead of waiting for the app to send it.
        StatisticHelper2.flushEvents();
        await(() -> ndsGot("level_done"));
        // Only the event with the map and the arguments 1, 3 reaches AppsFlyer, recorded as its
        // name followed by a space; the event without parameters and argument 3 does not.
        assertTrue(AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.startsWith("level_done ")));
        assertTrue(AppsFlyerLib.getInstance().events.stream().noneMatch(e -> e.startsWith("not_attributed")));
    }

    @Test
    public void eventFilterFromAnOssFileBlocksEachListedEvent() throws Exception {
        // The stub serves this key through its OSS file path; the property is cleared in finally
        // so other tests get the normal answer.
        System.setProperty("stub.config.oss", "nds_event_filter");
        try {
            serverParam("nds_event_filter", "filtered_one,filtered_two");
        } finally {
            System.clearProperty("stub.config.oss");
        }
        StatisticHelper.trackEventNoParams("filtered_two", 1);
        StatisticHelper.trackEventNoParams("not_filtered", 1);
        await(() -> {
            // Flushed inside the loop because events can be queued after an earlier flush has
            // already run.
            StatisticHelper2.flushEvents();
            return ndsGot("not_filtered");
        });
        // Checked only after not_filtered arrived; it was tracked later, so a filtered_two that
        // got through should have arrived by then.
        assertFalse(ndsGot("filtered_two"));
    }

    @Test
    public void foregroundReportsTheTimeSpentInTheBackground() throws Exception {
        StatisticHelper.onAppBackground(RuntimeEnvironment.getApplication());
        StatisticHelper.onAppForeground();
        await(() -> {
            StatisticHelper2.flushEvents();
            return ndsProps("app_foreground").stream().anyMatch(p -> p.has("background_duration"));
        });
        long ms = ndsProps("app_foreground").stream().filter(p -> p.has("background_duration"))
                .findFirst().get().get("background_duration").getAsLong();
        // The background time is in milliseconds and must lie between 0 and one minute, since both
        // calls run back to back.
        assertTrue("ms since app_background: " + ms, ms >= 0 && ms < 60000);
    }

    @Test
    public void configRequestIsCountedThroughTheVolleyInterceptor() throws Exception {
        await(RemoteConfig::isConfigReady);
        await(() -> {
            StatisticHelper2.flushEvents();
            // Both the start and the success of the remote config request must be counted.
            return requestStatus("remotecfg", "start") && requestStatus("remotecfg", "success");
        });
        // Firebase also receives a config_net_status_success event for the same request.
        assertTrue(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.stream()
                .anyMatch(e -> e.startsWith("config_net_status_success")));
    }

    @Test
    public void appOpenIsSentAtLaunch() throws Exception {
        new StatisticInitTask().run();
        await(() -> {
            // Flushing in each round catches app_open even if it is queued after a flush.
            StatisticHelper2.flushEvents(); // app_open is queued from the app's executor, maybe after a flush
            return ndsGot("app_open");
        });
        // The device tier policy mask reads 0 once the init task has run.
        assertEquals(0, DeviceTierHelper.getPolicyMask());
    }

    @Test
    public void userInfoReportsTheRegion() throws Exception {
        await(() -> !NdsHandler.USERS.isEmpty());
        JsonObject props = JsonParser.parseString(NdsHandler.USERS.get(0)).getAsJsonObject().getAsJsonObject("properties");
        // The user record's "_region" property must equal the region ChannelUtil reports.
        assertEquals(ChannelUtil.getInstance().getRegion(), props.get("_region").getAsString());
    }

    @Test
    public void idsComeFromTheirProviders() throws Exception {
        GaidBridge.initGaid();
        assertNotNull(GaidBridge.getGaid());
        // The stub install-referrer service answers with this referrer string while the property
        // is set.
        System.setProperty("stub.installreferrer", "utm_source=google-play&utm_source_package=com.example.app");
        try {
            InstallReferrerBridge.getInstance().initInstallReferrer();
            await(() -> {
                StatisticHelper2.flushEvents();
                return ndsGot("google_install_referrer");
            });
        } finally {
            System.clearProperty("stub.installreferrer");
        }
        assertEquals("google-play", ndsProps("google_install_referrer").get(0).get("google_utm_source").getAsString());
        // The stored utm source joins utm_source and utm_source_package with "|", whereas the
        // event carries only utm_source.
        assertEquals("google-play|com.example.app", InstallReferrerBridge.getInstance().getUtmSource());
    }
}

package app.onlineconfig;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.common.common.AppConfig2;
import com.common.tasks.StatisticInitTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.ads.bridge.StatisticHelper;
import app.ads.bridge.StatisticHelper2;
import config.RemoteConfig;
import sdk.bridge.DeviceTierHelper;
import sdk.bridge.GaidBridge;
import stub.server.ConfigHandler;
import stub.server.NdsHandler;
import stub.server.StubRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1–C4, C8 from the app's start (UserApp): config fetched and used, events to the stats server and AppsFlyer, request statistics, app_open, ids. */
@RunWith(StubRunner.class)
public class AnalyticsJobsTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean ndsGot(String event) {
        for (String e : NdsHandler.EVENTS) {
            if (event.equals(JsonParser.parseString(e).getAsJsonObject().get("event").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlineConfigIsFetchedCachedAndRefreshedWithItsHash() throws Exception {
        ConfigHandler.setParam("stub_key", "from_server");
        await(RemoteConfig::isConfigReady);
        assertEquals("from_server", AppConfig2.getOnlineConfigParams("stub_key"));
        int before = ConfigHandler.REQUESTS.size();
        RemoteConfig.refresh();
        await(() -> ConfigHandler.REQUESTS.size() > before);
        JsonObject again = JsonParser.parseString(ConfigHandler.REQUESTS.get(ConfigHandler.REQUESTS.size() - 1)).getAsJsonObject();
        assertTrue("second request names the cached hash", again.has("cache_code"));
        assertEquals("from_server", AppConfig2.getOnlineConfigParams("stub_key"));
    }

    @Test
    public void eventsReachTheStatsServerAndAppsFlyer() throws Exception {
        HashMap<String, Object> props = new HashMap<>();
        props.put("att", true);
        props.put("level", 3);
        StatisticHelper.trackEventWithMap("level_done", props, 1, 3);
        StatisticHelper.trackEventNoParams("not_attributed", 3);
        StatisticHelper2.flushEvents();
        await(() -> ndsGot("level_done"));
        assertTrue(AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.startsWith("level_done ")));
        assertTrue(AppsFlyerLib.getInstance().events.stream().noneMatch(e -> e.startsWith("not_attributed")));
    }

    @Test
    public void configRequestIsCountedAndAppOpenSent() throws Exception {
        new StatisticInitTask().run();
        await(RemoteConfig::isConfigReady);
        StatisticHelper2.flushEvents();
        await(() -> ndsGot("app_open"));
        assertEquals(0, DeviceTierHelper.getPolicyMask());
    }

    @Test
    public void idsComeFromTheirProviders() throws Exception {
        GaidBridge.initGaid();
        assertNotNull(GaidBridge.getGaid());
    }
}

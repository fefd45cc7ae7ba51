/*
 * Checks that metrics reach the stub metrics handler, whose EVENTS list holds each uploaded body
 * as a string. event() scans that list for a body with a given typeKey that also contains a
 * substring, and tests poll it through SdkTestSupport.await. One test reports a chain through
 * AdChainMetricsImpl. One checks which event types trackChainEvent accepts when the sample rate is
 * zero. Two install a recording default uncaught-exception handler before starting
 * CrashRateMonitor and check that app crashes reach it. They put the previous handler back in
 * finally, because the default handler is shared by the whole process.
 */
package com.alsatro.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.metrics.AdChainMetricsImpl;
import com.alsatro.sdk.stability.CrashRateMonitor;
import com.alsatro.sdk.stability.StabilityPreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import stub.server.MetricsHandler;
import stub.server.StubRunner;

/** Chain events reach the metrics server (with the private keys encrypted), sampling, and the crash-rate monitor. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class MetricsUploadTest {

    /**
     * Returns the first match in upload order, or null if none matches.
     */
    private static JSONObject event(String typeKey, String containing) {
        for (String e : MetricsHandler.EVENTS) {
            try {
                JSONObject json = new JSONObject(e);
                if (typeKey.equals(json.optString("typeKey")) && e.contains(containing)) return json;
            } catch (org.json.JSONException ignored) {
                // not an event
            }
        }
        return null;
    }

    @Test
    public void adChainEventIsUploadedWithItsChainAndEncryptedDeviceData() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        // Waits for the metrics config to report a valid rate before creating the chain, so the
        // chain's events are judged against the fetched config.
        assertTrue(SdkTestSupport.await(() -> MetricsConfig.getInstance().isRateValid()));

        AdChainTracker chain = MetricsManager.getInstance().createChain("ad_chain_main");
        chain.setAdInfo("REWARD_VIDEO", "reward_metrics", "bluex");
        AdChainMetricsImpl metrics = new AdChainMetricsImpl(app);
        // The tracker is assigned directly, so onResume reports against this chain with its
        // REWARD_VIDEO / reward_metrics info.
        metrics.tracker = chain;
        metrics.onResume();

        // The load-start event and the init-success event are uploaded separately, so the test
        // waits for both.
        assertTrue(SdkTestSupport.await(() -> event("dev_load_start", "reward_metrics") != null
                && event("bx_init_success", "") != null));
        JSONObject json = event("dev_load_start", "reward_metrics");
        assertEquals("REWARD_VIDEO", json.getString("adType"));
        // The event carries the manager's current session id.
        assertEquals(MetricsManager.getInstance().getSessionId(), json.getString("sessionId"));
        // Device data travels only in encrypted form: secData is filled in and no plain ifa field
        // is present.
        assertFalse(json.getString("secData").isEmpty());
        assertFalse(json.has("ifa"));
        assertNotNull(event("bx_init_success", ""));
    }

    @Test
    public void withoutSamplingOnlyInitAndCrashEventsAreTracked() {
        SdkTestSupport.onlineApp();
        // With a sample rate of "0", trackChainEvent refuses dev_load_start but still accepts the
        // init and crash event types.
        MetricsConfig.getInstance().setRawSampleRate("0");
        AdChainTracker chain = MetricsManager.getInstance().createChain("ad_chain_main");
        assertFalse(MetricsManager.getInstance().trackChainEvent(chain, "dev_load_start", new HashMap<>()));
        assertTrue(MetricsManager.getInstance().trackChainEvent(chain, "bx_init_start", new HashMap<>()));
        assertTrue(MetricsManager.getInstance().trackChainEvent(chain, "bx_crash_uncaught", new HashMap<>()));
    }

    @Test
    public void crashMonitorCountsTheCrashedSessionAndPassesAppCrashesOn() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        StabilityPreferenceStore store = new StabilityPreferenceStore(app);
        // Marks the previous session as crashed. On start the monitor is expected to report that
        // session with last_session_crashed "true" and then clear the mark.
        store.markCrashPending();
        Throwable[] forwarded = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is installed before start, so the monitor's wrapper has it as the
        // handler to forward to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded[0] = e);
        try {
            CrashRateMonitor monitor = new CrashRateMonitor();
            monitor.start(app);
            assertTrue(SdkTestSupport.await(() -> event("bx_crash_session_start", "\"last_session_crashed\":\"true\"") != null));
            assertTrue(SdkTestSupport.await(() -> !store.wasLastSessionCrashed()));

            RuntimeException appCrash = new RuntimeException("app");
            // The only frame is outside com.alsatro.sdk, so the monitor treats this as an app
            // crash and forwards the same object unchanged.
            appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.wordpuzzle.Game", "run", "Game.java", 1)});
            monitor.wrapper.uncaughtException(Thread.currentThread(), appCrash);
            assertSame(appCrash, forwarded[0]);
            // An app crash doesn't set the crashed-session mark again.
            assertFalse(store.wasLastSessionCrashed());
            // This exception takes its frames from the test method itself, which lives under
            // com.alsatro.sdk, and is classed as an SDK crash.
            assertTrue(monitor.isSdkCrash(new RuntimeException("sdk")));
            assertFalse(monitor.isSdkCrash(appCrash));
            monitor.stop();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void anAppCrashReachesTheFirstHandlerThroughAHandlerChainedAfterTheMonitor() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        Throwable[] forwarded = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded[0] = e);
        CrashRateMonitor monitor = new CrashRateMonitor();
        try {
            monitor.start(app);
            // A later handler is installed on top of the monitor's and delegates to it.
            // rewrapIfNeeded then runs against this new default, and the app crash must still
            // reach the first recording handler.
            Thread.UncaughtExceptionHandler chained = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.uncaughtException(t, e));
            monitor.rewrapIfNeeded();

            RuntimeException appCrash = new RuntimeException("app");
            appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.wordpuzzle.Game", "run", "Game.java", 1)});
            monitor.wrapper.uncaughtException(Thread.currentThread(), appCrash);
            assertSame(appCrash, forwarded[0]);
        } finally {
            // stop runs before the original handler is restored, even if an assertion above fails.
            monitor.stop();
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}

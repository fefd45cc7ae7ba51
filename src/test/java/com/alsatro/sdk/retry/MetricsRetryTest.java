/*
 * Tests RetryManager and its SelfContainedRetryTask against one upload URL. computeDelay is
 * checked as a function of the task's attempt count and the policy's interval alone. The second
 * test runs two managers, each on its own single-thread scheduler. One runs while the shadow
 * connectivity reports no network capabilities and one runs after onlineApp, and the test checks
 * what the stub metrics handler received from each.
 */
package com.alsatro.sdk.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.config2.MonitorConfig;
import com.alsatro.sdk.http.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

import stub.server.MetricsHandler;
import stub.server.StubRunner;

import static org.robolectric.Shadows.shadowOf;

/** A metrics upload that fails is retried with a doubling delay (five minutes at most) until it lands or the attempts run out. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class MetricsRetryTest {
    private static final String URL = "https://track.metrics.example/track/request_flow";

    @Test
    public void delayDoublesFromTheIntervalUpToFiveMinutes() {
        // With a 1000 ms interval the delay is 1000 at attempt 0 and 2000 after one increment.
        // After 11 increments the doubling reaches 2,048,000 ms, so the 300,000 ms cap applies.
        MonitorConfig policy = MonitorConfig.builder().setIntervalMs(1000).build();
        SelfContainedRetryTask task = new SelfContainedRetryTask("t", new JSONObject(), "e", URL, null);
        assertEquals(1000, task.computeDelay(policy));
        task.incrementAttempt();
        assertEquals(2000, task.computeDelay(policy));
        for (int i = 0; i < 10; i++) task.incrementAttempt();
        assertEquals(300_000, task.computeDelay(policy));
    }

    @Test
    public void failedUploadIsRetriedUntilItLandsOrTheAttemptsRunOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpClient.InstanceHolder.getInstance().init(app);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Null capabilities make the active network count as unavailable, so every upload attempt
        // by the first manager fails.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);

        RetryManager offline = new RetryManager(Executors.newSingleThreadScheduledExecutor());
        // A 20 ms interval keeps the retries fast. With the network down the task has to leave the
        // queue without any upload landing.
        offline.start(MonitorConfig.builder().setIntervalMs(20).setMaxEvents(3).build(), URL);
        offline.scheduleRetry(new JSONObject().put("typeKey", "retry_offline"), "retry_offline");
        assertEquals(1, offline.getTaskCount());
        assertTrue(SdkTestSupport.await(() -> offline.getTaskCount() == 0));

        // Online from here on; the second manager's task should upload on a retry and then be
        // removed.
        SdkTestSupport.onlineApp();
        RetryManager online = new RetryManager(Executors.newSingleThreadScheduledExecutor());
        online.start(MonitorConfig.builder().setIntervalMs(20).setMaxEvents(3).build(), URL);
        online.scheduleRetry(new JSONObject().put("typeKey", "retry_online"), "retry_online");
        assertTrue(SdkTestSupport.await(() -> MetricsHandler.EVENTS.stream().anyMatch(e -> e.contains("retry_online"))));
        assertTrue(SdkTestSupport.await(() -> online.getTaskCount() == 0));
        // The offline payload never reached the handler, even after the network came back.
        assertTrue(MetricsHandler.EVENTS.stream().noneMatch(e -> e.contains("retry_offline")));
        // Both schedulers run on their own threads and are stopped here.
        offline.stop();
        online.stop();
    }
}

/*
 * Checks the sampled event groups under SampledUser, whose stored ratio is 5. Each ratio is set
 * through the stub config server and fetched before the filter is asked. trackEvent returns
 * whether the event goes out.
 */
package app.ads.bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import app.onlineconfig.AnalyticsJobsTest;
import stub.server.StubRunner;

import static app.onlineconfig.AnalyticsJobsTest.serverParam;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UI and game-behaviour events go out only for users whose stored ratio (here 5) is within the online ratio; 0 turns them off. */
@RunWith(StubRunner.class)
@Config(application = AnalyticsJobsTest.SampledUser.class)
public class StatisticSamplingTest {

    @Test
    public void sampledEventsFollowTheUsersRatioAgainstTheOnlineRatio() throws Exception {
        StatisticFilter filter = StatisticFilter.getInstance();
        serverParam("UIAndElementRatio", "5");
        serverParam("GameBehaviorRatio", "4");
        // 5 is within the UI ratio of 5, so the event is sent.
        assertTrue(filter.trackEvent("ui_open", new HashMap<>()));
        // A behaviour ratio of 4 is below the stored 5, so the event is dropped.
        assertFalse(filter.trackEvent("game_behavior", new HashMap<>()));
        serverParam("UIAndElementRatio", "0");
        // Ratio 0 drops the whole group, even though "element_use" differs from the "ui_open" name
        // used above.
        assertFalse(filter.trackEvent("element_use", new HashMap<>()));
        // "level_done" is in no sampled group, so it is sent whatever the ratios are.
        assertTrue("other events are not sampled", filter.trackEvent("level_done", new HashMap<>()));
    }
}

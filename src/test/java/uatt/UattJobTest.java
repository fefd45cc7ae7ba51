/*
 * Checks that the attribution config is first requested once 15 s of main-looper time have passed,
 * is asked again every uatt_interval until the stub answers on the second request, and is then
 * passed to the callback and stored under UATT_CONFIG.
 */
package uatt;

import android.os.Looper;

import com.common.common.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import stub.server.AttributionHandler;
import stub.server.StubRunner;

import static app.onlineconfig.AnalyticsJobsTest.await;
import static app.onlineconfig.AnalyticsJobsTest.serverParam;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The attribution config is asked for 15 s after start, retried at the online interval until the server has it, stored and called back. */
@RunWith(StubRunner.class)
public class UattJobTest {

    @Test
    public void attributionIsRetriedUntilTheServerHasItThenStoredAndCalledBack() throws Exception {
        // The stub holds back its answer until the second request, so exactly two requests are
        // expected.
        System.setProperty("stub.uatt.after", "2");
        serverParam("uatt_interval", "1");
        String[] got = new String[1];
        UattHelper.setSupportUatt(true);
        UattHelper.registerCallback(config -> got[0] = config);
        // Moves the looper's clock 15 s ahead to reach the first request without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> got[0] != null);
        System.clearProperty("stub.uatt.after");
        assertEquals(2, AttributionHandler.REQUESTS.size());
        assertEquals("organic", new JSONObject(got[0]).getString("media_source"));
        assertEquals(got[0], SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", ""));
    }
}

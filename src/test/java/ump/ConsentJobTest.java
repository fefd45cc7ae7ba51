/*
 * Shows that where consent is asked for, the form appears as an AlertDialog. Pressing its negative
 * button completes the request with "onConsentFormDismissed", marks the location as EU and consent
 * as not given, and sends a gdpr_ump_result event with result 0 to the stats server.
 */
package ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.ads.bridge.StatisticHelper2;
import stub.server.StubRunner;

import static app.onlineconfig.AnalyticsJobsTest.await;
import static app.onlineconfig.AnalyticsJobsTest.ndsProps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent form shows where consent is asked for; the answer sets the flags, reaches the stats server and completes the request. */
@RunWith(StubRunner.class)
public class ConsentJobTest {

    @Test
    public void refusedConsentIsKeptReportedAndCompletesTheRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> completed = new ArrayList<>();
        // The callback records only the message, which must be "onConsentFormDismissed" after
        // refusal.
        UmpConsentHelper.getInstance().requestConsentIfNeeded(activity, (requestCode, code, msg) -> completed.add(msg));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the looper so the handlers queued by the click finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onConsentFormDismissed"), completed);
        assertTrue(UmpConsentHelper.getInstance().isEuLocation(activity));
        assertFalse(UmpConsentHelper.getInstance().hasUserConsent(activity));
        // Events are batched, so each poll flushes the queue before searching the props the stats
        // server received.
        await(() -> {
            StatisticHelper2.flushEvents();
            return ndsProps("gdpr_ump_result").stream().anyMatch(p -> p.has("result") && "0".equals(p.get("result").getAsString()));
        });
    }
}

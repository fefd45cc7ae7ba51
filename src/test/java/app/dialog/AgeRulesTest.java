/*
 * Tests for the age dialog rules. ask makes a new AgeDialogProvider and reports whether a new
 * AgeDialog opened; the callback's age and selected flag are recorded as "age selected". store
 * puts the stored age and the last showing time straight into shared preferences. Online settings
 * are set inside try blocks and put back to "0" in finally.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.FreshUserApp;
import com.wordpuzzle.chengyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.view.AgeDialog;
import sdk.bridge.Online;
import stub.server.StubRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules: the age dialog shows for the configured age_control when no age is known ("0", "3",
 * "4"), at most daily when age_dialog_interval is 1, and for a known age ("1", "2") once its retry
 * interval has passed; the answer is stored under IS_AGE_ABOVE_13.
 */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class AgeRulesTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each callback is recorded as age and flag, for example "0 false" when no dialog was shown.
     */
    private final List<String> answers = new ArrayList<>();

    /** A fresh provider (it reads age_control once) asked with ageControl; true when the dialog opened. */
    private boolean ask(String ageControl) {
        // A dialog left over from an earlier call counts as "not opened" unless a different one
        // takes its place.
        Dialog before = ShadowDialog.getLatestDialog();
        new AgeDialogProvider().showAge(page, ageControl, (age, selected) -> answers.add(age + " " + selected));
        // The dialog is shown from a posted task, so the main looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after instanceof AgeDialog && after.isShowing();
    }

    private static void store(String age, int daysAgo) {
        SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", age);
        // Sets the last showing time daysAgo days back; 8 gives now − 691,200,000 ms.
        SharedPreferencesUtil.getInstance().setLong("show_dialog_time", System.currentTimeMillis() - daysAgo * 86400000L);
    }

    @Test
    public void unknownAgeIsAskedAndTheAnswerStored() {
        // With age_control "1" and no known age, no dialog opens and the callback gets age "0".
        assertFalse(ask("1"));
        assertEquals("0 false", answers.get(0));
        assertTrue(ask("0"));
        // While the question is open the stored age is "4", so a start that is left unanswered
        // still counts as asked.
        assertEquals("4", SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", ""));
        // Choosing the "above" button answers "1 true", and a new provider then reads "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.age_above).performClick();
        assertEquals("1 true", answers.get(1));
        assertEquals("1", new AgeDialogProvider().getAgeValue());
    }

    @Test
    public void knownAgeIsAskedAgainOnlyAfterItsRetryInterval() throws Exception {
        store("1", 8);
        // With both retry intervals at "0", a known age of "1" shown 8 days ago is not asked
        // again.
        assertFalse(ask("0"));
        assertEquals("1 false", answers.get(0));
        try {
            Online.set("adult_retry_interval", "7");
            Online.set("child_retry_interval", "9");
            // Age "1" is checked against the 7-day adult interval, and 8 days have passed.
            assertTrue(ask("0"));
            store("1", 3);
            // 3 days is less than 7, so there is no dialog.
            assertFalse(ask("0"));
            store("2", 8);
            // Age "2" is checked against the 9-day child interval, and 8 days is not enough.
            assertFalse(ask("0"));
        } finally {
            // Put back so the Online settings do not carry over into other tests.
            Online.set("adult_retry_interval", "0");
            Online.set("child_retry_interval", "0");
        }
    }

    @Test
    public void unansweredAgeIsAskedAtMostDailyWhenTheIntervalIsOne() throws Exception {
        store("4", 0);
        // When age_dialog_interval is left at "0", an unanswered age is asked again the same day.
        assertTrue(ask("0"));
        store("3", 0);
        try {
            Online.set("age_dialog_interval", "1");
            // An interval of 1 stops a second question on the day it was last shown.
            assertFalse(ask("0"));
            store("3", 1);
            // One day later the question is asked again.
            assertTrue(ask("0"));
        } finally {
            Online.set("age_dialog_interval", "0");
        }
    }
}

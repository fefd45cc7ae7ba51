/*
 * Drives bridge methods that open screens, dialogs or sign-in flows in a Robolectric app whose
 * servers are stubs, then checks what reached the screen, which intents were started or what state
 * was kept. Most tests first build the game page, which also attaches that Activity to
 * UserAppHelper. Online parameters are switched with Online.set, which waits until the app has
 * fetched the new value, and are set back in finally blocks so later tests start from the default.
 * Asynchronous results are awaited with Online.until, which idles the main looper between polls.
 */
package sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.activity.FeedbackActivity;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.BaseAgentAct;
import com.common.game.FreshUserApp;
import com.google.android.gms.games.StubGamesActivity;
import com.tallara.dbtlogin.LoginManager;
import com.wordpuzzle.chengyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import app.privacy.PrivacyRecallActivity;
import app.view.AgeDialog;
import app.view.ForceUpdateDialog;
import stub.server.StubRunner;
import stub.signin.StubSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridges that open a screen or act for the player. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class ScreenBridgesTest {
    /**
     * The Robolectric application; its shadow records Activities started with the application
     * context, which the shortcut and privacy recall tests read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The game's page: the launcher Activity, with the context MainGameActivity attaches. */
    static Activity gamePage() {
        // setup() runs create, start and resume, so bridges get a live foreground Activity;
        // ServerBridgesTest uses this same method.
        Activity page = Robolectric.buildActivity(BaseAgentAct.class).setup().get();
        UserAppHelper.getInstance().attachContext(page);
        return page;
    }

    @Test
    public void feedbackShortcutOpensTheFeedbackScreenAndShortcutsFollowTheConfig() throws Exception {
        gamePage();
        // An action other than "feedback" must start nothing, so the started-activity queue stays
        // empty and the shadow returns null.
        ShortcutBridge.judgeFeedbackIntent(new Intent().putExtra("ShortcutAction", "retention"), "cold_start");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The "feedback" action starts FeedbackActivity and passes the launcher type through
        // unchanged as the LauncherType extra.
        ShortcutBridge.judgeFeedbackIntent(new Intent().putExtra("ShortcutAction", "feedback"), "cold_start");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("cold_start", started.getStringExtra("LauncherType"));

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinned-shortcut support is switched on in the shadow before the config turns shortcuts
        // on.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        // With enable_shortcut at 1, initShortcut publishes two dynamic shortcuts with sc_feedback
        // first; the wait is needed because they appear only after looper work.
        Online.set("enable_shortcut", "1");
        try {
            ShortcutBridge.initShortcut();
            Online.until(() -> shortcuts.getDynamicShortcuts().size() == 2);
            assertEquals("sc_feedback", shortcuts.getDynamicShortcuts().get(0).getId());
        } finally {
            // Reset in finally so that a failed assertion still leaves shortcuts off; setting 0
            // also removes the published shortcuts, as the wait after the block shows.
            Online.set("enable_shortcut", "0");
        }
        Online.until(() -> shortcuts.getDynamicShortcuts().isEmpty());
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void forceUpdateShowsItsDialogWhenPlayHasAnUpdateAndLeadsToTheStore() throws Exception {
        Activity page = gamePage();
        InAppUpgradeRulesTest.newProcess();
        // The stub update source reads this property as the version code Play offers, so an update
        // is available.
        System.setProperty("stub.update.versionCode", "999");
        Online.set("ForceUpgrade", "1");
        try {
            // The state callback is ignored; the test judges by the dialog instead.
            ForceUpdateBridge.checkForceUpdate(page, state -> { });
            Online.until(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.force_update_confirm).performClick();
            Online.idle();
            assertFalse(dialog.isShowing());
            assertEquals("market://details?id=" + app.getPackageName(),
                    String.valueOf(shadowOf(page).getNextStartedActivity().getData()));
        } finally {
            // Both the param and the property are cleared even on failure, so later update checks
            // see no update.
            Online.set("ForceUpgrade", "0");
            System.clearProperty("stub.update.versionCode");
        }
    }

    @Test
    public void eligibleAgeAlertAsksTheAgeOnceAndGivesTheLimitLevel() throws Exception {
        Activity page = gamePage();
        List<String> dismissed = new ArrayList<>();
        // The limit level is 0 until the player has answered.
        assertEquals(0, EligibleAgeHelper.getUnderAgeLimitLevel());
        EligibleAgeHelper.showEligibleAgeAlertWithListener(page, () -> dismissed.add("dismissed"));
        Online.until(() -> ShadowDialog.getLatestDialog() instanceof AgeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the below-age option dismisses the dialog, which calls the listener once, and
        // sets the limit level to 1.
        dialog.findViewById(R.id.age_below).performClick();
        assertEquals(List.of("dismissed"), dismissed);
        assertEquals(1, EligibleAgeHelper.getUnderAgeLimitLevel());

        // Once answered, no new dialog is made: the listener is called straight away, since its
        // effect is checked without idling, and the latest dialog is still the old one.
        EligibleAgeHelper.showEligibleAgeAlertWithListener(page, () -> dismissed.add("again"));
        assertEquals(List.of("dismissed", "again"), dismissed);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playGamesSignsInSubmitsScoresAndShowsTheLeaderboard() throws Exception {
        // Installs a Play Games package in the shadow package manager, so the bridge finds the
        // games app on the device.
        PackageInfo games = new PackageInfo();
        games.packageName = "com.google.android.play.games";
        games.versionCode = 1;
        games.applicationInfo = new ApplicationInfo();
        games.applicationInfo.packageName = games.packageName;
        shadowOf(app.getPackageManager()).installPackage(games);
        Activity page = gamePage();
        // The stub sign-in screen returns this account; cleared in finally.
        System.setProperty("stub.signin.account", "player-1");
        try {
            GoogleGamesBridge.initGames(page);
            List<String> signIns = new ArrayList<>();
            GoogleGamesBridge.signIn((code, message) -> signIns.add(code + " " + message));
            // Sign-in starts a screen for result; the test builds that screen from the captured
            // intent and hands its result code and data back, as the game's activity would from
            // onActivityResult.
            ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
            Activity signInPage = Robolectric.buildActivity(StubSignIn.StubSignInActivity.class, request.intent).setup().get();
            GoogleGamesBridge.handleActivityResult(request.requestCode, shadowOf(signInPage).getResultCode(),
                    shadowOf(signInPage).getResultIntent());
            // User info is filled in only after the result has been handled on the looper, so the
            // test waits for it before checking.
            Online.until(() -> !GoogleGamesBridge.getUserInfo().isEmpty());
            assertEquals(List.of("1 success"), signIns);
            assertEquals(1, GoogleGamesBridge.getAccountStatus());
            assertTrue(GoogleGamesBridge.getUserInfo(), GoogleGamesBridge.getUserInfo().contains("player-1"));

            // Two scores go to the same board; the screen shows the best, so 120 and not 80.
            GoogleGamesBridge.updateScore("1", 120);
            GoogleGamesBridge.updateScore("1", 80);
            GoogleGamesBridge.showLeaderboards("1", 0);
            // A condition that never holds runs all 250 rounds of 20 ms, about 5 s, so every
            // queued step finishes before the leaderboard intent is read.
            Online.until(() -> false);
            Intent board = shadowOf(page).getNextStartedActivityForResult().intent;
            StubGamesActivity screen = Robolectric.buildActivity(StubGamesActivity.class, board).setup().get();
            String text = texts(screen);
            // texts gathers every TextView's text, so the board name and the best score can be
            // found anywhere on the screen.
            assertTrue(text, text.contains("leaderboard_levels") && text.contains("Your best: 120"));
        } finally {
            System.clearProperty("stub.signin.account");
        }
    }

    @Test
    public void certificationAsksNameAndValidIdOnceAndTellsAdulthood() throws Exception {
        Activity page = gamePage();
        List<String> results = new ArrayList<>();
        // With false as the second argument the callback answers "false false" at once and no
        // dialog is shown.
        CertificationBridge.checkCertificationForResult(page, false, (ok, adult) -> results.add(ok + " " + adult));
        assertEquals(List.of("false false"), results);

        CertificationBridge.checkCertificationForResult(page, true, (ok, adult) -> results.add(ok + " " + adult));
        // Passing true asks for certification; the dialog only appears after looper work.
        Online.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.certification_name)).setText("Zhang San");
        ((EditText) dialog.findViewById(R.id.certification_id)).setText("110105194912310021");
        // The first id number is rejected: the dialog stays up and shows the id error string.
        dialog.findViewById(R.id.certification_submit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.certification_id_error),
                ((TextView) dialog.findViewById(R.id.certification_error)).getText().toString());
        ((EditText) dialog.findViewById(R.id.certification_id)).setText("11010519491231002X");
        // The second number, differing only in its last character, is accepted; the dialog closes
        // and the callback gets "true true", certified and adult.
        dialog.findViewById(R.id.certification_submit).performClick();
        assertFalse(dialog.isShowing());

        // Once certified, a later call answers "true true" at once, as the list is checked without
        // waiting.
        CertificationBridge.checkCertificationForResult(page, true, (ok, adult) -> results.add(ok + " " + adult));
        assertEquals(List.of("false false", "true true", "true true"), results);
    }

    @Test
    public void licenceNumberIsShownInGameAndInADialog() throws Exception {
        Activity page = gamePage();
        assertEquals(app.getString(R.string.banhao_info), BanhaoHelper.getBanhaoInGame(page));
        BanhaoHelper.showBanhao(page);
        // The dialog only shows after looper work, so the test waits until the latest dialog is an
        // AlertDialog.
        Online.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privacyRecallOpensItsScreen() throws Exception {
        gamePage();
        assertTrue(PrivacyRecallBridge.shouldShowPrivacyRecall());
        PrivacyRecallBridge.openPrivacyRecall();
        Intent started = shadowOf(app).getNextStartedActivity();
        PrivacyRecallActivity screen = Robolectric.buildActivity(PrivacyRecallActivity.class, started).setup().get();
        // Cancelling only finishes the screen; shouldShowPrivacyRecall stays true afterwards, so
        // the recall is not counted as done.
        screen.findViewById(R.id.privacy_recall_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(PrivacyRecallBridge.shouldShowPrivacyRecall());
    }

    @Test
    public void payEventsReachGravityEngineAndApplog() throws Exception {
        // The reporters print each event to standard out, so the test swaps in a capturing stream
        // with autoflush and reads what was printed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GravityEngineBridge.getInstance().reportPayEvent(600, "USD", "o1", "6.00", "coins");
            ApplogHelper.getInstance().eventPurchase("o1", "coins", "USD", 1, "google", true, 6f);
            ApplogHelper.getInstance().eventOnlineTime(3);
        } finally {
            // Restored in finally so a failure doesn't leave later output captured.
            System.setOut(out);
        }
        String text = printed.toString();
        // Only the start of each printed JSON is matched, so the key order up to the order id
        // matters and later fields don't.
        assertTrue(text, text.contains("[GravityEngine] $PayEvent {\"$pay_amount\":600,\"$pay_type\":\"USD\",\"$order_id\":\"o1\""));
        assertTrue(text, text.contains("[Applog] purchase {\"order_id\":\"o1\",\"content_id\":\"coins\""));
        assertTrue(text, text.contains("[Applog] online_time {\"online_time_num\":3}"));
    }

    @Test
    public void logOffAsksFirstAndOnSuccessForgetsTheLoginUser() throws Exception {
        Activity page = gamePage();
        // Log-off first asks in an AlertDialog, which appears after looper work.
        BasePlatformInitManager.startLogOff();
        Online.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only closes the dialog; the login user is forgotten only by
        // onLogOffSuccess below.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Online.until(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());

        // A user is stored from JSON so that there is one to forget.
        LoginManager.getInstance().overrideUserInfo(page, "{\"userId\":\"u1\",\"type\":\"GOOGLE\"}");
        assertEquals("u1", LoginManager.getInstance().getUserInfo(page).userId);
        BasePlatformInitManager.onLogOffSuccess();
        assertNull(LoginManager.getInstance().getUserInfo(page));
    }

    /**
     * Returns the text of every TextView in the window, one per line, depth first from the decor
     * view.
     */
    private static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the view tree recursively, appending each TextView's text before visiting any
     * children.
     */
    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

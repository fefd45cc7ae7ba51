/*
 * Presses back in the launched game and reads Robolectric's record of the latest dialog to check
 * the outcome. The first two tests press the exit dialog's confirm or cancel button. The cancel
 * test then sets the game's forbidden-back flag and checks that back shows nothing. The third test
 * points PayConstantReader's static constantsClass field at a nested class whose exit-interstitial
 * flag is true, and expects back to show no dialog and leave the Activity running.
 */
package com.common.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.common.common.PayConstantReader;

import java.lang.reflect.Field;

import dialogs.ExitDialog;
import stub.server.StubRunner;

/** Back asks the game's exit choice; the exit dialog's confirm ends the game, cancel keeps it. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class ExitGameTest {

    @Test
    public void backShowsTheExitDialogAndConfirmEndsTheGame() throws Exception {
        GameRun run = GameRun.start();
        // key sends both the down and the up event and then drains the main looper, so the dialog
        // is already showing when it is read below.
        run.key(KeyEvent.KEYCODE_BACK);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_dialog_confirm).performClick();

        assertFalse(dialog.isShowing());
        // Confirm finishes the launched Activity itself, so its finishing flag is what shows that
        // the game ended.
        assertTrue(run.host.isFinishing());
    }

    @Test
    public void cancelKeepsTheGameAndForbiddenBackShowsNothing() throws Exception {
        GameRun run = GameRun.start();
        run.key(KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exit_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(run.host.isFinishing());

        // Clears the recorded dialog; without this, getLatestDialog would still return the
        // cancelled one and the null check below could never pass.
        ShadowDialog.reset();
        // game() reaches the MainGameActivity through the ActDelegate singleton, not through
        // run.host.
        run.game().setForbiddenBackPress(true);
        run.key(KeyEvent.KEYCODE_BACK);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The app's constants class, as the build would give it. */
    public static class ExitConstants {
        public static final boolean ShowExitInterstitialAd = true;
    }

    @Test
    public void exitInterstitialConfigTakesThePlaceOfTheDialog() throws Exception {
        GameRun run = GameRun.start();
        Field constants = PayConstantReader.class.getDeclaredField("constantsClass");
        constants.setAccessible(true);
        // The field is static, so null is passed as the target object.
        constants.set(null, ExitConstants.class);
        // Any dialog recorded while starting is dropped, so the null check below sees only what
        // the back press produces.
        ShadowDialog.reset();

        run.key(KeyEvent.KEYCODE_BACK);

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(run.host.isFinishing());
    }
}

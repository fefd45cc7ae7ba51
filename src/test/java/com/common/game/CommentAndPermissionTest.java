/*
 * From a started game, checks three things. The rate prompt starts a market view Intent for the
 * app's package and raises COM_comment_shown_count by one, and feedback starts FeedbackActivity.
 * checkCameraAlbumPermission answers true at once when WRITE_EXTERNAL_STORAGE is already granted.
 * When it is denied, the answer is false only after the permission result, and a dialog with a
 * Settings button follows.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.common.activity.FeedbackActivity;
import com.common.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubRunner;

/** The rate page opens the store and is recorded, feedback opens its screen; the album permission answers the game. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class CommentAndPermissionTest {

    @Test
    public void commentOpensTheStorePageAndIsRecordedFeedbackItsScreen() throws Exception {
        GameRun run = GameRun.start();
        // Read first because the preferences may already hold a count from earlier runs.
        int shown = SharedPreferencesUtil.getInstance().getInt("COM_comment_shown_count", 0);

        MainGameActivity.showCommentForResult(run.host);

        // The store page is started from the host Activity, while feedback is looked up on the
        // application's shadow.
        Intent market = shadowOf(run.host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.wordpuzzle.chengyu", market.getDataString());
        assertEquals(shown + 1, SharedPreferencesUtil.getInstance().getInt("COM_comment_shown_count", 0));

        MainGameActivity.showFeedback(run.host);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(run.host.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumPermissionGrantedAnswersTrue() throws Exception {
        GameRun run = GameRun.start();
        // Granting before the check lets the answer come without any permission result.
        shadowOf(run.host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Boolean> answers = new ArrayList<>();

        run.game().checkCameraAlbumPermission(answers::add);

        assertEquals(List.of(true), answers);
    }

    @Test
    public void albumPermissionDeniedAnswersFalseAndOffersSettings() throws Exception {
        GameRun run = GameRun.start();
        List<Boolean> answers = new ArrayList<>();

        run.game().checkCameraAlbumPermission(answers::add);
        // Without the permission the game gets no answer until a permission result arrives.
        assertTrue(answers.isEmpty());
        // Robolectric shows no permission prompt, so a denial is delivered to the host directly
        // under request code 9911.
        run.host.onRequestPermissionsResult(9911, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the work still pending so that the answer and the dialog are in place before the
        // checks.
        GameRun.idle(0);

        assertEquals(List.of(false), answers);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog's positive button is labelled Settings.
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}

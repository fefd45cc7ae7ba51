/*
 * Launches the game through GameRun and inspects the content view of the launched Activity. The
 * first test checks that the game object, the helper singleton and the first content child are in
 * place. It also checks that a welcome ImageView sits last until 300 ms of looper time pass. The
 * second test adds the welcome image twice after loading and checks that one removal leaves no
 * ImageView at all.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.common.UserAppHelper;
import com.wordpuzzle.chengyu.GameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stub.server.StubRunner;

/** The launcher Activity reaches a loaded GameAct whose MainGameActivity.onCreate ran. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class StartTest {

    @Test
    public void launcherLoadsTheGameAndItsWelcomeGoesOnceLoaded() throws Exception {
        GameRun run = GameRun.start();

        assertTrue(run.game() instanceof GameAct);
        // The game object wraps the launched Activity rather than being it, so getAct must return
        // that same instance.
        assertSame(run.host, run.game().getAct());
        assertTrue(UserAppHelper.getInstance().isStarted());
        assertSame(run.host, UserAppHelper.getInstance().getContext());
        ViewGroup content = run.host.findViewById(android.R.id.content);
        assertEquals("成语 game", ((TextView) content.getChildAt(0)).getText().toString());

        // The welcome image lies on top of the game's views, so it is looked for as the last child
        // of the content view.
        assertTrue("welcome image shown while loading", content.getChildAt(content.getChildCount() - 1) instanceof ImageView);

        // After 300 ms of looper time, no child of any position may be an ImageView.
        GameRun.idle(300);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            assertTrue("welcome image still shown", !(v instanceof ImageView));
        }
    }

    @Test
    public void aWelcomeShownAgainAfterLoadingGoesWhenRemoved() throws Exception {
        GameRun run = GameRun.start();
        GameRun.idle(300);
        // Two adds followed by a single removeWeclomeBg call: the loop below passes only if
        // neither copy is left.
        run.game().addWelcomeImageView();
        run.game().addWelcomeImageView();
        GameRun.idle(300);
        run.game().removeWeclomeBg();
        GameRun.idle(300);

        ViewGroup content = run.host.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertTrue("welcome image still shown", !(content.getChildAt(i) instanceof ImageView));
        }
    }
}

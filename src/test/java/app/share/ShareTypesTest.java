/*
 * Tests app sharing. shared calls ShareBridge.shareApp, lets Online finish any pending work, and
 * takes the next activity started from the page. That activity must be the system chooser, and the
 * inner intent it carries is what gets checked. Text shares add the store page after the filled
 * text. Image and file shares send a content URI, which is read back through the page's resolver.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsatro.sdk.ads.ShowSupport;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.BaseAgentAct;
import com.common.game.FreshUserApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import sdk.bridge.Online;
import sdk.bridge.ShareBridge;
import stub.server.StubRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing and its rules: share type 0 text, 1 link (the last argument's {…} part Base64'd onto the
 * store page), 2 image, 4 file, through the system chooser; other types share nothing. Each
 * template is filled from the arguments in order.
 */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class ShareTypesTest {
    private Activity page;
    private String store;

    @Before
    public void setUp() {
        // A BaseAgentAct is set as the app's context, so the chooser is started from this page and
        // can be read from it.
        page = Robolectric.buildActivity(BaseAgentAct.class).setup().get();
        UserAppHelper.getInstance().attachContext(page);
        // The Play Store details address for the test app's package, which text shares add at the
        // end.
        store = "https://play.google.com/store/apps/details?id=" + page.getPackageName();
    }

    /** The intent the chooser offers, or null when nothing was shared. */
    private Intent shared(int type, String title, String text, String image, String... args) {
        ShareBridge.shareApp(type, title, text, image, args);
        // Lets pending share work run before the started activity is read.
        Online.idle();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // Nothing was started, so nothing was shared.
        if (chooser == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void textShareFillsTheTemplatesAndAddsTheStorePage() {
        // Each template takes arguments from the start of the list, so both take "3" and "20" is
        // never used.
        Intent text = shared(0, "Level %s done", "I solved %s idioms", "", "3", "20");
        assertEquals("text/plain", text.getType());
        assertEquals("Level 3 done", text.getStringExtra(Intent.EXTRA_SUBJECT));
        // The store page follows the filled text after a single space.
        assertEquals("I solved 3 idioms " + store, text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkShareCarriesTheLastArgumentsDataInTheLink() {
        Intent link = shared(1, "Invite", "Play with me", "", "7", "ref={\"u\":1}");
        // The link text is the filled text, a space, then the store page with the last argument
        // added straight after it; the braces part is replaced by its Base64 form.
        assertEquals("Play with me " + store + "ref=eyJ1IjoxfQ==", link.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageAndFileShareTheStream() throws Exception {
        ShowSupport.forgetFileRoots();
        File board = new File(page.getFilesDir(), "board.png");
        // Three known bytes, so the content read back can be compared exactly.
        Files.write(board.toPath(), new byte[]{1, 2, 3});
        Intent image = shared(2, "Look", "My board", board.getPath());
        assertEquals("image/*", image.getType());
        // from Android 7 on, the system refuses to start a chooser that hands out a file:// URI
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = page.getContentResolver().openInputStream(stream)) {
            // Reading the shared URI through the page's resolver must give back the file's exact
            // bytes.
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // An image share still carries the text with the store page.
        assertEquals("My board " + store, image.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("*/*", shared(4, "Save", "", board.getPath()).getType());
    }

    @Test
    public void otherTypesShareNothing() {
        // Type 3 is not one of the share types, so no chooser starts and shared returns null.
        assertNull(shared(3, "x", "y", ""));
    }

    @Test
    public void inviteSharesItsTextAsIs() {
        // The invite share is checked straight after the call, with no idling.
        ShareBridge.shareInvite("Join me %s", "https://invite.example/7");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The "%s" is left unfilled and the text is the link alone, with no store page added.
        assertEquals("Join me %s", invite.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://invite.example/7", invite.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Checks bridges whose answers come from servers that StubRunner stands up and answers. Each test
 * sets what the stub should answer, through system properties or online params, calls the bridge,
 * waits on the main looper with Online.until and then checks the callback, the dialog shown or
 * what the stub recorded (OssHandler.OBJECTS, ApiHandler.FEEDBACK and the requests StubServer
 * received). Properties and params are set back in finally blocks so that they don't leak into
 * other tests.
 */
package sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.activity.FeedbackActivity;
import com.common.common.utils.DevicesUtils;
import com.common.game.FreshUserApp;
import com.tallara.dbtlogin.DBTLoginActivity;
import com.weltaria.common.login.ISyncInfoCallback;
import com.weltaria.common.login.SyncInfoManagerImp;
import com.wordpuzzle.chengyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.fenrirex.FenriRexHelper;
import dialog.ImageAnnouncementDialog;
import dialog.TextAnnouncementDialog;
import stub.server.ApiHandler;
import stub.server.OssHandler;
import stub.server.StubRunner;
import stub.server.StubServer;
import stub.signin.StubSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridges whose work is a server's. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class ServerBridgesTest {
    /**
     * The Robolectric application; its files dir holds the files to upload and its shadow records
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses ScreenBridgesTest's page setup, which also attaches the page to UserAppHelper.
     */
    private static Activity gamePage() {
        return ScreenBridgesTest.gamePage();
    }

    /**
     * Native graphics mode lets Robolectric decode the announcement image for real, so its
     * intrinsic height can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void announcementOfTheServerShowsOnceWhenEnabled() throws Exception {
        Activity page = gamePage();
        // The stub server answers with this announcement text.
        System.setProperty("stub.announcement.text", "Maintenance at 3:00");
        try {
            // With enable_announcement at its default the server's announcement must not show; the
            // full 5 s wait would catch a dialog that came late.
            AnnouncementBridge.initAfterFirstSceneLoad(page);
            Online.until(() -> false);
            assertFalse(ShadowDialog.getLatestDialog() instanceof TextAnnouncementDialog);

            // Once enabled, the same call shows a text announcement with the server's content, and
            // the close button dismisses it.
            Online.set("enable_announcement", "1");
            AnnouncementBridge.initAfterFirstSceneLoad(page);
            Online.until(() -> ShadowDialog.getLatestDialog() instanceof TextAnnouncementDialog);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals("Maintenance at 3:00", ((TextView) shown.findViewById(R.id.announcement_content)).getText().toString());
            shown.findViewById(R.id.announcement_close).performClick();
            assertFalse(shown.isShowing());

            // An announcement already closed is not shown again: the latest dialog is still the
            // closed one.
            AnnouncementBridge.initAfterFirstSceneLoad(page);
            Online.until(() -> false);
            assertEquals(shown, ShadowDialog.getLatestDialog());

            // A new id with type 2 brings an image announcement instead of a text one.
            System.setProperty("stub.announcement.id", "2");
            System.setProperty("stub.announcement.type", "2");
            AnnouncementBridge.initAfterFirstSceneLoad(page);
            Online.until(() -> ShadowDialog.getLatestDialog() instanceof ImageAnnouncementDialog);
            ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.announcement_image);
            // The height checked is that of the image the stub server sends.
            assertEquals(720, picture.getDrawable().getIntrinsicHeight());
        } finally {
            Online.set("enable_announcement", "0");
            System.clearProperty("stub.announcement.text");
            System.clearProperty("stub.announcement.id");
            System.clearProperty("stub.announcement.type");
        }
    }

    @Test
    public void givenGiftsAreQueriedWhenEnabledAndReportedAsSent() throws Exception {
        // The stub server answers with these two gifts, each a product id and a quantity.
        System.setProperty("stub.gifts", "coin100:2;gem5:1");
        try {
            List<List<Map<String, String>>> answers = new ArrayList<>();
            // With given_gift off the callback runs at once with an empty list, as it is read
            // without waiting.
            GivenGiftHelper.queryGivenGift(answers::add);
            assertEquals(0, answers.get(0).size());

            Online.set("given_gift", "1");
            // Once enabled the query reaches the server, and the second answer holds both gifts in
            // the stub's order with the quantity as a string.
            GivenGiftHelper.queryGivenGift(answers::add);
            Online.until(() -> answers.size() == 2);
            List<Map<String, String>> gifts = answers.get(1);
            assertEquals(2, gifts.size());
            assertEquals("coin100", gifts.get(0).get("prodId"));
            assertEquals("2", gifts.get(0).get("quantity"));

            // Reporting a gift as sent posts its order number; sent looks for it in the requests
            // the stub server received.
            String order = gifts.get(0).get("orderNo");
            GivenGiftHelper.upSendGivenGiftResult(order);
            Online.until(() -> sent("/PayServer/givenGift/upSendGivenGiftResult", order));
            assertTrue(sent("/PayServer/givenGift/upSendGivenGiftResult", order));
        } finally {
            Online.set("given_gift", "0");
            System.clearProperty("stub.gifts");
        }
    }

    @Test
    public void sensitiveWordCheckAnswersFromTheServer() throws Exception {
        gamePage();
        System.setProperty("stub.sensitive.words", "badword");
        try {
            List<String> results = new ArrayList<>();
            // Three checks: one with the stub's banned word, one clean, one with type 3.
            SensitiveWordHelper.checkSensitiveInfo(1, "this has badword in it", "chat", results::add);
            SensitiveWordHelper.checkSensitiveInfo(1, "all fine", "chat", results::add);
            SensitiveWordHelper.checkSensitiveInfo(3, "unknown type", "chat", results::add);
            // The type 3 check answers "{}" and arrives first; the two server answers may come in
            // either order, so they are matched with anyMatch.
            Online.until(() -> results.size() == 3);
            assertEquals("{}", results.get(0));
            assertTrue(results.toString(), results.stream().anyMatch(r -> r.contains("\"levelFlag\":true")));
            assertTrue(results.toString(), results.stream().anyMatch(r -> r.contains("\"levelFlag\":false")));
        } finally {
            System.clearProperty("stub.sensitive.words");
        }
    }

    @Test
    public void ossUploadPutsTheFileOrFails() throws Exception {
        File log = new File(app.getFilesDir(), "crash.log");
        Files.write(log.toPath(), "stack".getBytes());
        List<String> results = new ArrayList<>();
        // All three calls report back before returning, as results is read without waiting: a
        // plain upload, a zipped one stored under the name plus .zip, and a missing file that
        // fails.
        OssUploadBridge.uploadFile("bugly", "ApmLog", "crash.log", log.getPath(), false, listener(results));
        OssUploadBridge.uploadFile("bugly", "ApmLog", "crash.log", log.getPath(), true, listener(results));
        OssUploadBridge.uploadFile("bugly", "ApmLog", "gone.log", new File(app.getFilesDir(), "gone.log").getPath(), false, listener(results));
        assertEquals(List.of("ok", "ok", "failed"), results);
        // The plain upload keeps the file's bytes under /bucket/folder/name.
        assertEquals("stack", new String(OssHandler.OBJECTS.get("/bugly/ApmLog/crash.log")));
        assertTrue(OssHandler.OBJECTS.containsKey("/bugly/ApmLog/crash.log.zip"));
    }

    @Test
    public void feedAdsLoadAndShowInTheGamesRectangle() throws Exception {
        // Gives the active network validated internet, so the feed loader finds a connection.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Activity page = gamePage();
        FeedNativeHelper feed = FeedNativeHelper.getInstance();
        // The status goes 0 before loading, 2 once loaded, 3 while shown and back to 0 on removal.
        assertEquals(0, feed.getFeedStatus(1, 7));
        assertTrue(feed.loadFeedNative(1, 7, 1));
        Online.until(() -> feed.getFeedStatus(1, 7) == 2);
        assertEquals(2, feed.getFeedStatus(1, 7));

        int[] left = new int[1];
        // Of the four placement values (40, 100, 600, 200), the second becomes the ad view's top
        // margin of 100, as checked below.
        assertEquals(1, feed.showFeed(1, 7, null, left, null, null, new int[]{40, 100, 600, 200}, null));
        assertEquals(3, feed.getFeedStatus(1, 7));
        assertEquals(0, left[0]);
        ViewGroup content = page.findViewById(android.R.id.content);
        // The ad view is the last child added to the page's content view.
        View shown = content.getChildAt(content.getChildCount() - 1);
        assertEquals(100, ((ViewGroup.MarginLayoutParams) shown.getLayoutParams()).topMargin);
        // Hiding sets the view GONE; removing it detaches it from its parent and resets the
        // status.
        feed.setFeedVisible(1, false);
        assertEquals(View.GONE, shown.getVisibility());
        feed.removeFeedWidget(7);
        assertEquals(0, feed.getFeedStatus(1, 7));
        assertEquals(null, shown.getParent());
    }

    @Test
    public void cloudSaveUploadsFetchesAndDeletes() throws Exception {
        List<String> results = new ArrayList<>();
        // Each call waits for its callback before the next, so the four answers come in order; a
        // fetch after the delete still succeeds but reports empty data.
        FenriRexHelper.uploadData("save1", "{\"level\":3}", (code, msg, key) -> results.add(code + " " + msg));
        Online.until(() -> results.size() == 1);
        FenriRexHelper.fetchData("save1", (code, msg, key, value) -> results.add(code + " " + msg));
        Online.until(() -> results.size() == 2);
        FenriRexHelper.deleteData("save1", (code, msg, key) -> results.add(code + " " + msg));
        Online.until(() -> results.size() == 3);
        FenriRexHelper.fetchData("save1", (code, msg, key, value) -> results.add(code + " " + msg));
        Online.until(() -> results.size() == 4);
        assertEquals(List.of("1 upload cloud archive success", "1 get cloud archive success",
                "1 delete cloud archive success", "1 get cloud archive success,data empty"), results);
    }

    @Test
    public void syncKeepsTheLoggedInUsersData() throws Exception {
        Activity page = gamePage();
        SyncInfoManagerImp sync = new SyncInfoManagerImp();
        List<String> results = new ArrayList<>();
        ISyncInfoCallback callback = (code, key, info) -> results.add(code + " " + key + " " + info);
        // Before login the state is 0 and an upload fails at once with code 0 and empty info.
        assertEquals(0, sync.getLoginState());
        sync.uploadInfo("progress", "lv3", callback);
        assertEquals("0 progress ", results.get(0));

        System.setProperty("stub.signin.account", "u1");
        try {
            List<Integer> logins = new ArrayList<>();
            // Login opens DBTLoginActivity, which starts the stub sign-in for result; the test
            // builds both screens and hands the sign-in result back to the login screen.
            sync.login((code, user) -> logins.add(code));
            Activity login = Robolectric.buildActivity(DBTLoginActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
            Activity signIn = Robolectric.buildActivity(StubSignIn.StubSignInActivity.class, request.intent).setup().get();
            shadowOf(login).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            assertEquals(List.of(1), logins);
        } finally {
            System.clearProperty("stub.signin.account");
        }
        // After login, upload and download reach the server, and the download returns the value
        // just uploaded.
        assertEquals(1, sync.getLoginState());
        sync.uploadInfo("progress", "lv3", callback);
        Online.until(() -> results.size() == 2);
        sync.downloadInfo("progress", callback);
        Online.until(() -> results.size() == 3);
        assertEquals(List.of("1 progress lv3", "1 progress lv3"), results.subList(1, 3));
    }

    @Test
    public void gameLogIsUploadedPerDevice() throws Exception {
        File zip = new File(app.getFilesDir(), "game_log.zip");
        Files.write(zip.toPath(), new byte[]{1, 2, 3});
        GameLogBridge.reportGameLogPath(zip.getPath(), "after crash");
        // The OSS key contains the device id, so each device's log goes under its own folder.
        String key = "/gamelog/" + DevicesUtils.getDeviceId() + "/game_log.zip";
        Online.until(() -> OssHandler.OBJECTS.containsKey(key));
        // All three bytes of the file arrive.
        assertEquals(3, OssHandler.OBJECTS.get(key).length);
    }

    @Test
    public void feedbackScreenSendsTheTextWithTheGamesInfo() throws Exception {
        Activity page = gamePage();
        FeedbackBridge.setGameInfo("level=3");
        FeedbackBridge.showFeedback2(page);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        assertTrue(FeedbackBridge.isFeedbackShowing());

        // Submitting empty text keeps the screen open and sends nothing.
        screen.findViewById(R.id.feedback_submit).performClick();
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("Level 3 freezes");
        // The count is taken before submitting, so the test reads only this feedback even if
        // earlier tests sent some.
        int before = ApiHandler.FEEDBACK.size();
        screen.findViewById(R.id.feedback_submit).performClick();
        Online.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        String sent = ApiHandler.FEEDBACK.get(before);
        // The sent JSON must carry both the typed text and the game info set earlier.
        assertTrue(sent, sent.contains("\"content\":\"Level 3 freezes\"") && sent.contains("\"gameinfo\":\"level=3\""));
    }

    /**
     * True when any request the stub server received went to the path with a body containing the
     * text.
     */
    private static boolean sent(String path, String text) {
        return StubServer.start().received.stream().anyMatch(r -> r.path.equals(path) && r.bodyText().contains(text));
    }

    /**
     * Records "ok" or "failed" per upload, in the order the callbacks come.
     */
    private static com.common.route.oss.OSSProvider.OnUploadListener listener(List<String> results) {
        return new com.common.route.oss.OSSProvider.OnUploadListener() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailed(Exception e) {
                results.add("failed");
            }
        };
    }
}

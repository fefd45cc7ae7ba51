/*
 * Drives third-party login end to end under Robolectric. Each test picks a channel with
 * LoginManager.setChannelType, calls login or switchLogin on the DBTLoginManagerImp built in
 * start, and then runs signIn. signIn plays out the game opening DBTLoginActivity, that page
 * starting the stub sign-in for a result, and the result being handed back. The stub sign-in
 * answers with the account and name that start puts in system properties and signedOut clears.
 * Every callback appends "result msg" to results, which the tests compare in order.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.game.FreshUserApp;
import com.common.game.GameRun;
import com.weltaria.common.login.DBTLoginManagerImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubRunner;

/** Third-party login through DBTLoginActivity and a channel's sign-in page; the user-info JSON it gives. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class LoginTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;
    private DBTLoginManagerImp login;

    @Before
    public void start() throws Exception {
        // GameRun.start gives the host activity that the login page is started from; signIn reads
        // the next started activity off it.
        game = GameRun.start().host;
        login = new DBTLoginManagerImp();
        login.init();
        // These are the values the stub sign-in answers with: 1001 comes back as openId and
        // userId, and Ann as nickName in the expected JSON.
        System.setProperty("stub.signin.account", "1001");
        System.setProperty("stub.signin.name", "Ann");
    }

    @After
    public void signedOut() {
        // System properties outlive the test instance, so they are cleared here to keep one test's
        // account from leaking into the next.
        System.clearProperty("stub.signin.account");
        System.clearProperty("stub.signin.name");
    }

    @Test
    public void lineLoginGivesTheUserInfoJsonAndKeepsIt() {
        LoginManager.setChannelType("line");
        login.login(game, (result, msg) -> results.add(result + " " + msg), null);
        signIn();
        assertEquals(List.of("success {\"nickName\":\"Ann\",\"openId\":\"1001\",\"userId\":\"1001\",\"type\":\"LINE\"}"), results);
        // After a success the manager keeps the user, so both getters return what the JSON
        // carried.
        assertEquals("1001", login.getUserInfo(game).openId);
        assertEquals("Ann", login.getCurrentUserInfo(game).nickName);
    }

    @Test
    public void eachChannelGivesItsOwnUserInfoJson() {
        LoginManager.setChannelType("google");
        login.login(game, (result, msg) -> results.add(result + " " + msg), null);
        signIn();
        LoginManager.setChannelType("fb");
        login.login(game, (result, msg) -> results.add(result + " " + msg), null);
        signIn();
        // The fb JSON carries more than the google one: an icon built from the openId, plus
        // userName and unionId.
        assertEquals(List.of("success {\"nickName\":\"Ann\",\"openId\":\"1001\",\"userId\":\"1001\",\"type\":\"GOOGLE\"}",
                "success {\"nickName\":\"Ann\",\"icon\":\"http://graph.facebook.com/1001/picture?type=large\",\"openId\":\"1001\","
                        + "\"userName\":\"Ann\",\"userId\":\"1001\",\"unionId\":\"1001\"}"), results);
    }

    @Test
    public void cancelledSignInFailsAndSwitchingAccountForgetsTheUser() {
        LoginManager.setChannelType("line");
        login.login(game, (result, msg) -> results.add(result + " " + msg), null);
        signIn();
        // With no account the stub sign-in answers as cancelled, so the fb login below reports
        // "cancel user cancel" and leaves the line user in place.
        System.clearProperty("stub.signin.account");
        LoginManager.setChannelType("fb");
        login.login(game, (result, msg) -> results.add(result + " " + msg), null);
        signIn();
        assertEquals("1001", login.getUserInfo(game).openId);
        LoginManager.setChannelType("line");
        // switchLogin drops the kept user before signing in again, and this sign-in still has no
        // account, so it fails and no user is left.
        login.switchLogin(game, (result, msg) -> results.add(result + " " + msg), null);
        signIn();
        // Index 0 is the first line success, so subList(1, 3) takes the cancel and the fail that
        // follow it.
        assertEquals(List.of("cancel user cancel", "fail LINE Login Canceled by user."), results.subList(1, 3));
        assertNull(login.getUserInfo(game));
    }

    /** The login page the game opened, and the sign-in page it opened for a result, handing the result back. */
    private void signIn() {
        Intent page = shadowOf(game).getNextStartedActivity();
        Activity loginPage = Robolectric.buildActivity(DBTLoginActivity.class, page).setup().get();
        // The login page starts the stub sign-in for a result. Its intent builds that page, and
        // the page's result code and data are passed back to the login page by hand through
        // receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(loginPage).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(stub.signin.StubSignIn.StubSignInActivity.class, asked.intent).setup().get();
        shadowOf(loginPage).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // GameRun.idle(0) lets queued work run, so the login callback has reached results before
        // the test asserts.
        GameRun.idle(0);
    }
}

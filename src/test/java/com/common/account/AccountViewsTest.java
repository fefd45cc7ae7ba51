/*
 * Robolectric tests, on a plain Application, of the account module's views and its login proxy
 * page Login3Activity. setUp prepares the static state each test relies on: the user-app
 * environment, an AppForegroundWatcher made anew for this Application, and a bare resumed host
 * Activity. The icon test lays out a RecyclerView by hand so its rows exist. The unbind test finds
 * the dialog's text and buttons by walking the content view with texts and button. The login test
 * builds the sign-in Activity from the Intent the proxy started and hands its result back.
 */
package com.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.activity.Login3Activity;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginMainOtherTypeAdapter;
import com.common.account.view.UnbindConfirmView;
import com.common.common.utils.AppForegroundWatcher;
import com.tallara.dbtlogin.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.UnbindListener;
import stub.signin.StubSignIn;

import static org.robolectric.Shadows.shadowOf;

/** The login proxy page and the account views — login-type icons and the unbind confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountViewsTest {
    /**
     * Built anew in setUp for each test; setup() takes it through create, start and resume.
     */
    private Activity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        com.common.UserAppEnv.initStaticLibrary(app);
        // each test has an Application of its own: the watcher of the Activities is made anew for it
        java.lang.reflect.Field watcher = AppForegroundWatcher.class.getDeclaredField("instance");
        watcher.setAccessible(true);
        // Nulling the static field is what lets the getInstance call below build a new watcher for
        // this test's Application.
        watcher.set(null, null);
        AppForegroundWatcher.getInstance(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginTypeIconsBindAndAClickGivesItsType() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Three types: two LoginFormat types and "unknown", which has no icon of its own.
        LoginMainOtherTypeAdapter adapter = new LoginMainOtherTypeAdapter(activity,
                Arrays.asList(LoginFormat.FB.getLoginType(), LoginFormat.LINE.getLoginType(), "unknown"));
        List<String> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((parent, view, position, data) -> clicked.add(position + ":" + data));
        list.setAdapter(adapter);
        // A RecyclerView makes its rows only during layout; measuring and laying it out at exactly
        // 400 by 800 gives all three rows room, so getChildCount counts them.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals(3, list.getChildCount());
        ImageView fb = list.getChildAt(0).findViewById(com.wordpuzzle.chengyu.R.id.login_other_type_img);
        assertNotNull(fb.getDrawable());
        ImageView unknown = list.getChildAt(2).findViewById(com.wordpuzzle.chengyu.R.id.login_other_type_img);
        // An unknown type still binds a row, just with no drawable.
        assertNull(unknown.getDrawable());
        // Clicking the second row's image reports position 1 with its type, which the assertion
        // shows is "line".
        list.getChildAt(1).findViewById(com.wordpuzzle.chengyu.R.id.login_other_type_img).performClick();
        assertEquals(Arrays.asList("1:line"), clicked);
    }

    @Test
    public void unbindConfirmTellsTheListenerAndCancelCloses() {
        List<String> events = new ArrayList<>();
        UnbindConfirmView view = new UnbindConfirmView(activity, "unbind");
        view.setListener(new UnbindListener() {
            @Override
            public String unbindImg() {
                return "login_google";
            }

            @Override
            public void onDisMiss() {
                events.add("dismiss");
            }

            @Override
            public void onConfirm() {
                events.add("confirm");
            }
        });
        // show puts the dialog into the Activity's content frame, where texts and button search
        // for it.
        view.show("Google: player");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(texts(content).contains("确定解除绑定？"));
        assertFalse(view.isDismissed());

        // Confirm only reports to the listener and leaves the dialog open; only cancel closes it,
        // calls onDisMiss and removes its text.
        button(content, "确认").performClick();
        assertEquals(Arrays.asList("confirm"), events);
        assertFalse(view.isDismissed());

        button(content, "取消").performClick();
        assertEquals(Arrays.asList("confirm", "dismiss"), events);
        assertTrue(view.isDismissed());
        assertFalse(texts(content).contains("确定解除绑定？"));
    }

    @Test
    public void loginProxyPageSignsInWithItsTypeAndCloses() {
        // The account id the test expects back as the signed-in user's openId; it is cleared in
        // finally so later tests don't see it.
        System.setProperty("stub.signin.account", "1002");
        try {
            ActivityController<Login3Activity> proxy = Robolectric.buildActivity(Login3Activity.class,
                    new Intent().putExtra("login_type", LoginFormat.LINE.getLoginType())).setup();
            // The proxy asks for sign-in with startActivityForResult; Robolectric only records
            // that, so the test builds the sign-in page from the recorded Intent and feeds its
            // result code and data back through receiveResult.
            ShadowActivity.IntentForResult asked = shadowOf(proxy.get()).getNextStartedActivityForResult();
            ActivityController<StubSignIn.StubSignInActivity> signIn = Robolectric.buildActivity(StubSignIn.StubSignInActivity.class, asked.intent).setup();
            shadowOf(proxy.get()).receiveResult(asked.intent, shadowOf(signIn.get()).getResultCode(), shadowOf(signIn.get()).getResultIntent());
            // Once the result arrives the proxy finishes itself, and LoginManager holds the
            // returned user.
            assertTrue(proxy.get().isFinishing());
            assertEquals("1002", LoginManager.getInstance().getUserInfo(proxy.get()).openId);
            signIn.destroy();
            proxy.destroy();
        } finally {
            System.clearProperty("stub.signin.account");
        }
        // With no login_type extra the page finishes during setup.
        ActivityController<Login3Activity> noType = Robolectric.buildActivity(Login3Activity.class, new Intent()).setup();
        assertTrue(noType.get().isFinishing());
        noType.destroy();
    }

    /**
     * Depth-first collection of every TextView's text; Buttons are TextViews, so their labels are
     * included too.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first Button, depth-first, whose text equals the given one, or null; a missing
     * button then fails the test at performClick with a NullPointerException.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}

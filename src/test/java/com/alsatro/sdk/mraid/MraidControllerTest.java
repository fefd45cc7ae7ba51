/*
 * Exercises MraidController through its MraidJsBridge, calling the bridge the way mraid.js would.
 * A 320x50 WebView inside a FrameLayout slot serves as the inline container. attach() builds a
 * fresh activity for each test, wraps a plain WebViewClient with the controller's own and calls
 * onPageFinished before any command. The host stub records each request it receives as a string in
 * host. Bridge commands are followed by idle(), which runs the tasks queued on the main looper,
 * before the state or the WebView's parent is read.
 */
package com.alsatro.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alsatro.sdk.ads.mraid.MraidJsBridge;
import com.alsatro.sdk.ads.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The commands mraid.js sends through the jsBridge drive the controller's states and its host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MraidControllerTest {
    /**
     * Host requests as strings, such as "close" or "customClose true", in arrival order.
     */
    private final List<String> host = new ArrayList<>();
    private Activity activity;
    private FrameLayout slot;
    private WebView webView;
    private MraidController controller;
    private MraidJsBridge bridge;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        slot = new FrameLayout(activity);
        activity.setContentView(slot);
        webView = new WebView(activity);
        slot.addView(webView, new FrameLayout.LayoutParams(320, 50));
        // The host allows both expand and resize and offers the slot as the container the ad
        // returns to after a close.
        controller = new MraidController(activity, new MraidHost() {
            @Override public void requestClose() { host.add("close"); }
            @Override public void setCustomCloseEnabled(boolean enabled) { host.add("customClose " + enabled); }
            @Override public void requestOrientation(int orientation) { host.add("orientation " + orientation); }
            @Override public boolean canExpand() { return true; }
            @Override public boolean canResize() { return true; }
            @Override public ViewGroup getContainerView() { return slot; }
            @Override public void onMraidControllerDestroy() { host.add("destroyed"); }
        }, PlacementType.INLINE);
        // attachWebView wraps the given client, and the client it returns is the one installed on
        // the WebView.
        webView.setWebViewClient(controller.attachWebView(webView, new WebViewClient()));
        bridge = controller.getJsBridge();
        // Marks the page as loaded, which moves the inline ad into its default state before any
        // command arrives.
        controller.onPageFinished();
    }

    private void idle() {
        // Runs everything posted to the main looper, including layout changes a bridge command
        // scheduled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sizeChangeIsSentWithPlainDigitsUnderAnArabicLocale() {
        Locale before = Locale.getDefault();
        // Locale-aware number formatting can give non-ASCII digits under this locale. The
        // dispatched script must still contain 320 and 50 in plain digits.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            new MraidJsDispatcher(webView).onSizeChange(320, 50);
            assertEquals("window.mraid.onSizeChange(320, 50);", shadowOf(webView).getLastEvaluatedJavascript());
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even if the
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void pageReadyPutsAnInlineAdInTheDefaultState() {
        assertEquals(ViewState.DEFAULT, controller.get_state());
        assertEquals("inline", bridge.getPlacementType());
        assertTrue(bridge.getScreenSize(), bridge.getScreenSize().startsWith("{\"width\":"));
    }

    @Test
    public void resizeMovesTheAdIntoAnOverlayAndCloseBringsItBack() {
        // The height is acceptable but the width is too small, and that alone keeps the ad in
        // place.
        bridge.resize("{\"width\":30,\"height\":200}");
        idle();
        assertEquals("below the 50 dp minimum", ViewState.DEFAULT, controller.get_state());

        // A valid resize moves the WebView out of the slot into an overlay whose size and margins
        // are converted from dp to pixels.
        bridge.resize("{\"width\":300,\"height\":250,\"offsetX\":10,\"offsetY\":20}");
        idle();
        assertEquals(ViewState.RESIZED, controller.get_state());
        assertNotSame(slot, webView.getParent());
        FrameLayout.LayoutParams overlay = (FrameLayout.LayoutParams) ((FrameLayout) webView.getParent()).getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // Values are cast down after multiplying. At density 1.5, for example, width 300 becomes
        // 450 px and offsetY 20 becomes a top margin of 30 px.
        assertEquals((int) (300 * density), overlay.width);
        assertEquals((int) (20 * density), overlay.topMargin);

        // Closing a resized ad returns it to DEFAULT and puts the WebView back into the slot.
        bridge.close();
        idle();
        assertEquals(ViewState.DEFAULT, controller.get_state());
        assertSame(slot, webView.getParent());
    }

    @Test
    public void expandInPlaceThenCloseAndUnload() {
        // Expand without a URL reparents the WebView in this activity instead of starting another.
        bridge.expand();
        idle();
        assertEquals(ViewState.EXPANDED, controller.get_state());
        assertNotSame(slot, webView.getParent());

        bridge.close();
        idle();
        assertEquals(ViewState.DEFAULT, controller.get_state());
        assertSame(slot, webView.getParent());

        // Unload hides the ad and is the only step that asks the host to close; expand and close
        // in between sent the host nothing.
        bridge.unload();
        idle();
        assertEquals(ViewState.HIDDEN, controller.get_state());
        assertEquals(List.of("close"), host);
    }

    @Test
    public void expandWithAUrlOpensTheExpandPageWhichCollapsesOnClose() {
        // Expand with a URL starts MraidExpandActivity with the URL as EXTRA_URL, and the
        // controller already counts as EXPANDED.
        bridge.expand("https://creative.example/expanded.html");
        idle();
        assertEquals(ViewState.EXPANDED, controller.get_state());
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MraidExpandActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://creative.example/expanded.html", next.getStringExtra(MraidExpandActivity.EXTRA_URL));

        // Builds that page from the captured intent, so it loads exactly the URL the controller
        // passed.
        org.robolectric.android.controller.ActivityController<MraidExpandActivity> page =
                Robolectric.buildActivity(MraidExpandActivity.class, next).setup();
        assertEquals("https://creative.example/expanded.html", shadowOf(page.get().webView).getLastLoadedUrl());
        page.get().closeButton.performClick();
        // The controller is back in DEFAULT once the page's close button is clicked and the
        // activity has gone through its teardown.
        page.pause().stop().destroy();
        assertEquals(ViewState.DEFAULT, controller.get_state());
    }

    @Test
    public void openCustomCloseAndOrientationReachTheirTargets() {
        // open starts WebViewActivity, as the assertions below on the next started activity show.
        bridge.open("https://advertiser.example/landing");
        bridge.shouldUseCustomClose(true);
        bridge.onOrientationPropertiesChanged("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        bridge.expand();
        idle();
        // The intent from open is the one taken here, because expand without a URL started nothing
        // after it.
        Intent landing = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("https://advertiser.example/landing", landing.getStringExtra("web_url"));
        // the inline ad only keeps the orientation until it is expanded
        assertEquals(List.of("customClose true"), host);
        // The parsed orientation properties stay on the controller, and "landscape" maps to
        // SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals("landscape", controller.orientationProperties.forceOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.orientationProperties.toActivityOrientation());
    }
}

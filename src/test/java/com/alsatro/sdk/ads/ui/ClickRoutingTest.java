/*
 * Checks how AdClickUtils.dispatchAdClick routes a click URL: web links open WebViewActivity,
 * store links open an installed store app, and other schemes open the app whose intent filter
 * accepts them. The handler is a dynamic proxy of AdEventHandler that records each call as its
 * method name plus any String first argument into reported. The stop callback records the URL into
 * stopped. click dispatches with media type 0 and response id response-1, idles the main looper,
 * and returns the next started Activity's intent or null. Jumps out of the app pass only after
 * userClicked registers a click map for response-1, and forgetClicks clears every map after each
 * test.
 */
package com.alsatro.sdk.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.ClickMapRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad click goes by its URL to the in-app page, the store or the app the deep link names;
 * jumps out of the app need a user click on the creative first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickRoutingTest {
    private final List<String> reported = new ArrayList<>();
    private final List<String> stopped = new ArrayList<>();
    private Activity activity;
    private AdEventHandler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = (AdEventHandler) Proxy.newProxyInstance(AdEventHandler.class.getClassLoader(), new Class<?>[]{AdEventHandler.class},
                (proxy, method, args) -> {
                    // Keeps a String first argument, so a call such as
                    // onErrorWithReason("deeplink") is recorded as "onErrorWithReason deeplink".
                    reported.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                    return null;
                });
    }

    private Intent click(String url) {
        // Media type 0 with response id response-1; the stop callback records which URL stopped
        // the ad.
        AdClickUtils.dispatchAdClick(activity, url, () -> stopped.add(url), handler, 0, "response-1");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An app on the device that opens the intent's scheme (and host). */
    private static void install(String packageName, String scheme, String host) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        // Registers the app's Activity and then a VIEW filter with the DEFAULT category for the
        // scheme; when host is null, the filter accepts any host for that scheme.
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (host != null) {
            filter.addDataAuthority(host, null);
        }
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void webLinkOpensTheInAppPage() {
        // A web link needs no user click: it opens the in-app page with the URL in the web_url
        // extra, stops the ad once and reports onMessage once.
        Intent page = click("https://advertiser.example/landing?id=7");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://advertiser.example/landing?id=7", page.getStringExtra("web_url"));
        assertEquals(List.of("https://advertiser.example/landing?id=7"), stopped);
        assertEquals(List.of("onMessage https://advertiser.example/landing?id=7"), reported);

        // Creating the page from that intent must load the web_url extra into its WebView.
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("https://advertiser.example/landing?id=7", shadowOf(shown.webView).getLastLoadedUrl());
    }

    /** The creative of response-1 has been clicked by the user (its click map marks it). */
    private static void userClicked() {
        java.util.Map<String, Boolean> clicks = new java.util.concurrent.ConcurrentHashMap<>();
        clicks.put("response-1", true);
        ClickMapRegistry.register("response-1", clicks);
    }

    @After
    public void forgetClicks() {
        ClickMapRegistry.clearAll();
    }

    @Test
    public void storeAndAppJumpsWithoutAUserClickAreBlocked() {
        // Without a click map for response-1, neither the store link nor the deep link starts
        // anything, and the handler and stop callback are never called.
        assertNull(click("https://play.google.com/store/apps/details?id=com.advertiser.game"));
        assertNull(click("advertisergame://level/3"));
        assertEquals(List.of(), reported);
        assertEquals(List.of(), stopped);
    }

    @Test
    public void storeLinkGoesToTheStoreAppWhenThereIsOne() throws Exception {
        userClicked();
        String store = "https://play.google.com/store/apps/details?id=com.advertiser.game";
        // With no app able to open the store link, nothing starts and the first report is the
        // google_play error.
        Intent none = click(store);
        assertNull(none);
        assertEquals("onErrorWithReason google_play", reported.get(0));

        // Once an app accepts https links for play.google.com, the same URL opens as a VIEW intent
        // on that app.
        install("com.android.vending", "https", "play.google.com");
        Intent opened = click(store);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(store), opened.getData());
    }

    /** The ads' own clicks (media type 1: the native link, the ClickThrough) need no click record. */
    @Test
    public void anAdsOwnClickOnAStoreLinkGoesToTheStore() throws Exception {
        // Media type 1 with an empty response id and no stop callback: the store link opens even
        // though no click map is registered, and onMessage is the only report.
        install("com.android.vending", "https", "play.google.com");
        String store = "https://play.google.com/store/apps/details?id=com.example.advertiser";
        AdClickUtils.dispatchAdClick(activity, store, null, handler, 1, "");
        assertEquals(Uri.parse(store), shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        assertEquals(List.of("onMessage " + store), reported);
    }

    @Test
    public void otherSchemesAreDeepLinksToTheAppThatTakesThem() throws Exception {
        userClicked();
        Intent none = click("advertisergame://level/3");
        // With no app for the advertisergame scheme, nothing starts and the deeplink error is
        // reported.
        assertNull(none);
        assertEquals(List.of("onErrorWithReason deeplink"), reported);

        install("com.advertiser.game", "advertisergame", null);
        Intent opened = click("advertisergame://level/3");
        // After install, the deep link opens in a new task; index 1 is read because the earlier
        // error is still in reported.
        assertEquals(Uri.parse("advertisergame://level/3"), opened.getData());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("onMessage advertisergame://level/3", reported.get(1));
    }
}

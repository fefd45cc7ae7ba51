/*
 * Checks the native feed ad end to end. The test loads an ad through the BlueXSdk singleton and
 * reads the text and image fields of its material. It then builds its own view from that material,
 * registers the view for interaction, and drives the looper to collect impression and click
 * callbacks. The load listener and the interaction listener write to the same calls list, so each
 * assertion on it checks both the order and the count of events. ShowSupport.start supplies the
 * host activity everything else uses, and clear resets ShowSupport after each test.
 */
package com.alsatro.sdk.adtypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.ads.ui.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** A native feed ad loads through BlueXSdk; the game draws its material and registers the views. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class NativeFeedAdTest {
    /**
     * Copy-on-write, so the await lambdas can read the list while listener callbacks add to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Set only by onSuccess, so it stays null until a load succeeds.
     */
    private BXNativeAd ad;

    @After
    public void clear() {
        // Resets ShowSupport's settings so one test's setup does not carry into the next.
        ShowSupport.clearSettings();
    }

    @Test
    public void materialShowsOnceAndClicksOnceOpeningTheLandingPage() throws Exception {
        Activity host = ShowSupport.start("vast", 0);
        BlueXSdk.getInstance().loadFeedNativeAd(host, new BXAdConfig().setCodeId("native_1"), new BXNativeAdListener() {
            @Override public void onSuccess(BXNativeAd a) { ad = a; }
            @Override public void onFailed(int code, String message) { calls.add("failed " + message); }
        });
        // Waits for either outcome, a loaded ad or a failure entry; false means neither arrived in
        // time.
        assertTrue(SdkTestSupport.await(() -> ad != null || !calls.isEmpty()));
        // Passes calls as the message, so a failed load shows its failure text.
        assertNotNull(calls.toString(), ad);
        assertTrue(ad.isReady());
        BXFeedMaterial material = ad.getNativeResponse();
        assertTrue(material.getTitle(), material.getTitle().startsWith("Stand-in native"));
        assertEquals("A stand-in native ad", material.getDesc());
        assertEquals("Open", material.getAdWords());
        assertEquals("BlueX stand-in", material.getAdSource());
        assertTrue(material.getImgUrl().endsWith(".png"));

        FrameLayout adView = new FrameLayout(host);
        TextView title = new TextView(host);
        title.setText(material.getTitle());
        adView.addView(title);
        // Attaches adView to the activity so it is laid out when ShowSupport.run drives the
        // looper.
        host.setContentView(adView);
        ad.registerNativeAdInteraction(host, adView, Collections.singletonList(title), new BXNativeAd.NativeAdListener() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdClick() { calls.add("click"); }
        });
        // After 500 ms of looper time the impression must have been reported exactly once.
        ShowSupport.run(500, adView);
        assertEquals(List.of("show"), calls);

        // Two clicks in a row, but the expected list holds one click, so the second tap must not
        // be reported.
        adView.performClick();
        adView.performClick();
        ShowSupport.run(200, adView);
        assertEquals(List.of("show", "click"), calls);
        // The click must start WebViewActivity with the landing URL in the web_url extra.
        Intent landing = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        String url = landing.getStringExtra("web_url");
        assertTrue(url, url.contains("/landing?id="));
        // Takes everything after "id=": for .../landing?id=42 this gives 42, which is matched
        // against the tracking requests.
        String id = url.substring(url.indexOf("id=") + 3);
        // Tracking is awaited because it reaches the server asynchronously; both an /imp and a
        // /click request with that id must arrive.
        assertTrue(SdkTestSupport.await(() -> ShowSupport.received("/imp").stream().anyMatch(r -> r.query.equals("id=" + id))
                && ShowSupport.received("/click").stream().anyMatch(r -> r.query.equals("id=" + id))));
        // Exactly one impression and one click request per id, despite the double click.
        assertEquals(1, ShowSupport.received("/imp").stream().filter(r -> r.query.equals("id=" + id)).count());
        assertEquals(1, ShowSupport.received("/click").stream().filter(r -> r.query.equals("id=" + id)).count());
    }
}

/*
 * Loads a banner through StubMediation in the launched game Activity, with system properties
 * naming BigoAdapter and its placement. Each banner callback is appended to the events list, so
 * the order of loaded, impression and clicked can be asserted. The title view of the rendered
 * banner is then clicked to check that the click reaches the listener. The After method clears
 * both properties.
 */
package com.google.ads.mediation.bigoads.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.game.FreshUserApp;
import com.common.game.GameRun;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StubMediation;
import com.jh.view.NativeBannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubRunner;

/** AdMob loads BigoAdapter for a banner: Bigo's native ad rendered as a NativeBannerView, shown, seen and clicked. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class BigoAdapterTest {
    private final List<String> events = new ArrayList<>();

    @After
    public void clear() {
        System.clearProperty("stub.ads.adapter.admob");
        System.clearProperty("stub.ads.placement.admob");
    }

    @Test
    public void admobShowsABigoNativeAdAsABanner() throws Exception {
        System.setProperty("stub.ads.adapter.admob", BigoAdapter.class.getName());
        System.setProperty("stub.ads.placement.admob", "10001-slot7");
        // The banner is loaded into the launched game Activity, whose window the view must end up
        // attached to.
        Activity activity = GameRun.start().host;
        View[] shown = new View[1];
        StubMediation.loadBanner(activity, "admob-banner", new StubMediation.BannerEvents() {
            @Override public void onAdLoaded(View view) { shown[0] = view; events.add("loaded"); }
            @Override public void onAdFailedToLoad(LoadAdError error) { events.add("failed " + error.getMessage()); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdClosed() { events.add("closed"); }
        });
        // One drain of the main looper delivers both the load and the impression.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "impression"), events);
        assertTrue(shown[0] instanceof NativeBannerView);
        // The impression counts only because the returned view really is attached to a window.
        assertTrue(shown[0].isAttachedToWindow());

        // findViewWithTag compares with equals, so the autoboxed Integer 2 must match the tag on
        // the title view.
        TextView title = shown[0].findViewWithTag(2);
        assertEquals("Bigo native ad", title.getText().toString());
        title.performClick();
        // The click is reported after the impression, and no closed event comes with it.
        assertEquals(List.of("loaded", "impression", "clicked"), events);
    }
}

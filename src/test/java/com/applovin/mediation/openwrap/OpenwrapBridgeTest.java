/*
 * Checks, under Robolectric, that MAX loads an OpenWrap ad through the adapter and placement named
 * in two system properties and relays the ad's events to the app's MAX listener. Each test starts
 * the game for a host Activity and records each listener call as a short string in events. It
 * compares the whole list, so an extra, missing or reordered callback fails. Showing an ad starts
 * StubAdActivity; the test builds that page from the started Intent, finishes it as a close would,
 * then drains the main looper so the later callbacks arrive.
 */
package com.applovin.mediation.openwrap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapters.PubmaticCustomAdapter;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.common.game.FreshUserApp;
import com.common.game.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.ads.StubAdActivity;
import stub.server.StubRunner;

/** MAX loads the OpenWrap adapter, whose Rewarded bridge hands the OpenWrap ad's events to MAX. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class OpenwrapBridgeTest {
    /**
     * Listener calls in arrival order; JUnit makes a new test instance per method, so each test
     * starts from an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Runs after every test, passed or failed, because system properties are JVM-wide and would
     * otherwise stay set for later tests.
     */
    @After
    public void clear() {
        System.clearProperty("stub.ads.adapter.max");
        System.clearProperty("stub.ads.placement.max");
    }

    @Test
    public void maxShowsAnOpenWrapRewardedAdAndRewards() throws Exception {
        // The adapter class MAX is told to load, and below it the network placement; the loaded
        // event later echoes both.
        System.setProperty("stub.ads.adapter.max", PubmaticCustomAdapter.class.getName());
        System.setProperty("stub.ads.placement.max", "openwrap-unit");
        // Creates or fetches the SDK for the application before the game run starts.
        AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = GameRun.start().host;
        MaxRewardedAd ad = MaxRewardedAd.getInstance("max-unit");
        ad.setListener(new MaxRewardedAdListener() {
            @Override public void onUserRewarded(MaxAd maxAd, MaxReward reward) { events.add("rewarded " + reward.getAmount() + " " + reward.getLabel()); }
            @Override public void onAdLoaded(MaxAd maxAd) { events.add("loaded " + maxAd.getNetworkName() + " " + maxAd.getNetworkPlacement()); }
            @Override public void onAdDisplayed(MaxAd maxAd) { events.add("shown"); }
            @Override public void onAdHidden(MaxAd maxAd) { events.add("hidden"); }
            @Override public void onAdClicked(MaxAd maxAd) { events.add("clicked"); }
            @Override public void onAdLoadFailed(String unit, MaxError error) { events.add("failed " + error.getMessage()); }
            @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { events.add("show failed " + error.getMessage()); }
        });
        // The callbacks are checked only after the main looper is idled, so any that loadAd posts
        // there run before the assertion.
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the load has happened so far; the event names the adapter's simple class name and
        // the placement set above.
        assertEquals(List.of("loaded PubmaticCustomAdapter openwrap-unit"), events);

        ad.showAd(activity);
        // Robolectric records a started Activity without launching it, so the test takes the
        // Intent from the application's shadow and builds the ad page itself.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StubAdActivity page = Robolectric.buildActivity(StubAdActivity.class, shown).setup().get();
        page.finish(); // its Close button
        shadowOf(Looper.getMainLooper()).idle();
        // Closing yields shown, then the reward of amount 1 labelled "reward", then hidden, so the
        // reward is reported before the ad is hidden.
        assertEquals(List.of("loaded PubmaticCustomAdapter openwrap-unit", "shown", "rewarded 1 reward", "hidden"), events);
    }

    @Test
    public void anInterstitialClosedAtOnceIsDisplayedBeforeHidden() throws Exception {
        System.setProperty("stub.ads.adapter.max", PubmaticCustomAdapter.class.getName());
        System.setProperty("stub.ads.placement.max", "openwrap-unit");
        // Nulling the static field below makes the getInstance call build a new SDK for this
        // test's application and Activity.
        Field sdk = AppLovinSdk.class.getDeclaredField("instance"); // made in an earlier test, with its Activity
        sdk.setAccessible(true);
        sdk.set(null, null);
        AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = GameRun.start().host;
        // The interstitial listener has no reward callback, so only load, show and hide can
        // appear.
        MaxInterstitialAd ad = new MaxInterstitialAd("max-inter-unit");
        ad.setListener(new MaxAdListener() {
            @Override public void onAdLoaded(MaxAd maxAd) { events.add("loaded"); }
            @Override public void onAdDisplayed(MaxAd maxAd) { events.add("shown"); }
            @Override public void onAdHidden(MaxAd maxAd) { events.add("hidden"); }
            @Override public void onAdClicked(MaxAd maxAd) { events.add("clicked"); }
            @Override public void onAdLoadFailed(String unit, MaxError error) { events.add("failed " + error.getMessage()); }
            @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { events.add("show failed " + error.getMessage()); }
        });
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        ad.showAd(activity);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup and finish run with no looper time in between, so the ad is closed before anything
        // posted to the looper has run.
        Robolectric.buildActivity(StubAdActivity.class, shown).setup().get().finish(); // closed within the second
        shadowOf(Looper.getMainLooper()).idle();
        // Even with that immediate close, shown is still reported before hidden, and nothing is
        // clicked.
        assertEquals(List.of("loaded", "shown", "hidden"), events);
    }
}

/*
 * Loads a rewarded ad through the AdMob API, with system properties naming the waterfall adapter
 * and its placement parameter. It then shows the ad and follows the full-screen callbacks. load
 * puts either the loaded ad in its return value or a failure message in the events list. The ad
 * page is built from the Intent that show starts, and finishing that page ends the show. A second
 * load with a bid price under the deal price checks that the refusal reaches AdMob as a load
 * failure. The After method clears the three properties.
 */
package com.google.ads.mediation.bidmachine.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.ads.StubAdActivity;

/** AdMob loads BidMachine's waterfall adapter, which builds the request, checks the deal and shows the ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BidMachineWaterfallTest {
    private final List<String> events = new ArrayList<>();

    @After
    public void clear() {
        System.clearProperty("stub.ads.adapter.admob");
        System.clearProperty("stub.ads.placement.admob");
        System.clearProperty("stub.ads.price.bidmachine");
    }

    /**
     * Returns null when loading fails; the one-element array lets the callback hand the ad out,
     * and the looper drain runs the callbacks before it is read.
     */
    private RewardedAd load(Activity activity) {
        RewardedAd[] loaded = new RewardedAd[1];
        RewardedAd.load(activity, "admob-unit", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                events.add("failed " + error.getMessage());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return loaded[0];
    }

    @Test
    public void rewardedAdOfAWaterfallLineLoadsShowsAndRewards() {
        System.setProperty("stub.ads.adapter.admob", BidMachineWaterfallAdapter.class.getName());
        // The parameter "77,12" is split at the comma into the two parts of the placement id, as
        // WaterfallRulesTest checks for each format.
        System.setProperty("stub.ads.placement.admob", "77,12");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RewardedAd ad = load(activity);
        // The events list is the assertion message, so a failure's text shows if no ad came back.
        assertNotNull(events.toString(), ad);
        // Confirms that the ad came through the adapter named in the property.
        assertEquals(BidMachineWaterfallAdapter.class.getName(), ad.getResponseInfo().getMediationAdapterClassName());
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                events.add("shown");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                events.add("closed");
            }
        });
        ad.show(activity, reward -> events.add("rewarded"));
        // show starts the ad page as an Activity; Robolectric only records the Intent, so the page
        // is built from it here.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        StubAdActivity page = Robolectric.buildActivity(StubAdActivity.class, shown).setup().get();
        page.finish(); // its Close button
        // Drains the looper so the callbacks queued when the page finishes run before the list is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The reward arrives between shown and closed.
        assertEquals(List.of("shown", "rewarded", "closed"), events);

        // a bid under the deal price does not reach AdMob
        System.setProperty("stub.ads.price.bidmachine", "0.5");
        events.clear();
        ad = load(activity);
        assertEquals(null, ad);
        // The refusal's text reaches AdMob's load error unchanged.
        assertEquals(List.of("failed Ad price is lower than deal price."), events);
    }
}

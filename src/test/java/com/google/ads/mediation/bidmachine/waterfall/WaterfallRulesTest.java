/*
 * Calls the waterfall's three request builder factories and its auction result handler directly,
 * with no ad load around them. Each factory reads the placement id from the "parameter" extra. It
 * hands the built request to a callback, whose toString is matched against expected fragments. The
 * handler gets prices checked against the deal price carried in the result's third argument and
 * reports passed or refused. It is used both in the form with a failure callback and in the form
 * without one.
 */
package com.google.ads.mediation.bidmachine.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;
import com.google.ads.mediation.bidmachine.waterfall.auction.WaterfallAuctionResultHandler;
import com.google.ads.mediation.bidmachine.waterfall.request.BannerAdRequestBuilderFactory;
import com.google.ads.mediation.bidmachine.waterfall.request.InterstitialAdRequestBuilderFactory;
import com.google.ads.mediation.bidmachine.waterfall.request.RewardedAdRequestBuilderFactory;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.models.AuctionResult;

/** The rules the waterfall rests on: the placement id of each format, and the deal-price check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterfallRulesTest {

    /**
     * Builds the server extras that a factory reads: one string under the key "parameter".
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    @Test
    public void placementIdJoinsTheParameterPartsWithTheFormatInfix() {
        List<String> requests = new ArrayList<>();
        // The banner factory gets a real configuration with the standard banner size; the
        // interstitial and rewarded factories are passed null.
        MediationBannerAdConfiguration banner = new MediationBannerAdConfiguration(
                RuntimeEnvironment.getApplication(), new Bundle(), new Bundle(), AdSize.BANNER);
        new BannerAdRequestBuilderFactory().create(banner, parameter("12,34"), r -> requests.add(r.toString()));
        new InterstitialAdRequestBuilderFactory().create(null, parameter("12,34"), r -> requests.add(r.toString()));
        new RewardedAdRequestBuilderFactory().create(null, parameter("12,34"), r -> requests.add(r.toString()));
        // No parameter at all: the rewarded request is still built, with an empty placement id.
        new RewardedAdRequestBuilderFactory().create(null, new Bundle(), r -> requests.add(r.toString()));

        // For "12,34" each format puts its own two digits after the first part, 00 for banner, 01
        // for interstitial and 04 for rewarded, giving 1200_34, 1201_34 and 1204_34.
        assertTrue(requests.get(0), requests.get(0).contains("banner Banner, 1200_34,"));
        assertTrue(requests.get(1), requests.get(1).contains("interstitial, 1201_34,"));
        assertTrue(requests.get(2), requests.get(2).contains("rewarded, 1204_34,"));
        assertTrue(requests.get(3), requests.get(3).contains("rewarded, ,"));
    }

    @Test
    public void aParameterWithoutACommaStillCompletesTheRequest() {
        List<String> requests = new ArrayList<>();
        MediationBannerAdConfiguration banner = new MediationBannerAdConfiguration(
                RuntimeEnvironment.getApplication(), new Bundle(), new Bundle(), AdSize.BANNER);
        // Without a comma the factories still call back, three calls in all.
        new BannerAdRequestBuilderFactory().create(banner, parameter("12"), r -> requests.add(r.toString()));
        new InterstitialAdRequestBuilderFactory().create(null, parameter("12"), r -> requests.add(r.toString()));
        new RewardedAdRequestBuilderFactory().create(null, parameter("12"), r -> requests.add(r.toString()));

        assertEquals(3, requests.size());
        // The rewarded id is then empty, as with no parameter.
        assertTrue(requests.get(2), requests.get(2).contains("rewarded, ,"));
    }

    /**
     * Runs the four-argument onHandle and turns its outcome into a string: "passed" with the ad,
     * "refused" with the error's ntn() and Jprh() values, or "none" if neither callback ran.
     */
    private static String handle(AuctionResult result) {
        String[] outcome = {"none"};
        new WaterfallAuctionResultHandler().onHandle("ad", result,
                ad -> outcome[0] = "passed " + ad,
                error -> outcome[0] = "refused " + error.ntn() + " " + error.Jprh());
        return outcome[0];
    }

    @Test
    public void onlyAPriceAtLeastTheDealPricePasses() {
        // The rule is price at least the deal price: against "d:1.5", 2.0 and 1.5 pass while 1.4
        // is refused with code 204.
        assertEquals("passed ad", handle(new AuctionResult(2.0, "c", "d:1.5")));
        assertEquals("passed ad", handle(new AuctionResult(1.5, "c", "d:1.5")));
        assertEquals("refused 204 Ad price is lower than deal price.", handle(new AuctionResult(1.4, "c", "d:1.5")));
        // no deal, no deal price, or one that is no number: refused as well
        assertEquals("refused 204 Ad price is lower than deal price.", handle(new AuctionResult(9, "c", null)));
        assertEquals("refused 204 Ad price is lower than deal price.", handle(new AuctionResult(9, "c", "d")));
        assertEquals("refused 204 Ad price is lower than deal price.", handle(new AuctionResult(9, "c", "d:x")));
        // A null result gets its own message and code 0.
        assertEquals("refused 0 Auction result is null.", handle(null));

        // the three-argument form has no failure callback: a refusal is silent
        List<String> passed = new ArrayList<>();
        AuctionResultHandler handler = new WaterfallAuctionResultHandler();
        // 1.4 against 1.5 is refused and adds nothing, so only the 1.6 call reaches the list.
        handler.onHandle("ad", new AuctionResult(1.4, "c", "d:1.5"), ad -> passed.add(String.valueOf(ad)));
        handler.onHandle("ad", new AuctionResult(1.6, "c", "d:1.5"), ad -> passed.add(String.valueOf(ad)));
        assertEquals(List.of("ad"), passed);
    }
}

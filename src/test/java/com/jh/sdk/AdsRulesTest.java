/*
 * Checks the ad layer's serving rules against the stubbed servers. Each test first calls
 * AdsRun.start for a fresh run, may serve an edited slot config with serveEdited, then drives a
 * slot through AdzManager and reads the shared log that the rec listener proxies fill. The stub's
 * behaviour is steered with system properties such as stub.ads.fill and stub.ads.price.bid, which
 * AdsRun.start clears again for the next test. A show is judged by shownBy, and an opened ad
 * screen is closed with opened().finish() followed by an idle so the close callbacks run.
 */
package com.jh.sdk;

import static com.jh.sdk.AdsRun.log;
import static com.jh.sdk.AdsRun.logged;
import static com.jh.sdk.AdsRun.opened;
import static com.jh.sdk.AdsRun.rec;
import static com.jh.sdk.AdsRun.serveEdited;
import static com.jh.sdk.AdsRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.common.game.FreshUserApp;
import com.common.game.GameRun;
import com.google.gson.JsonArray;
import com.jh.adquality.AdQualityCalculator;
import com.jh.adquality.AdQualityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import adlistener.AdListener2;
import stub.server.BiddingHandler;
import stub.server.StubRunner;

/**
 * The rules the formats rest on: the show takes the dearest fill (waterfall price against bid,
 * the cluster waterfall's tiers), a fill is kept until it shows, quality weights, the interstitial
 * spacing and the show limit.
 */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class AdsRulesTest {
    /**
     * Quality config for one slot: an abnormal rate below 20 keeps a 100 percent weight, and a
     * rate of 20 or more drops it to 10 percent.
     */
    private static final String WEIGHTS = "{\"monitorWindowValue\":60,\"monitorRules\":[{\"ruleKey\":\"platformStopAd\",\"enabled\":true}],"
            + "\"degradeRules\":[{\"abnormalRateTo\":20,\"qualityWeightPercent\":100},{\"abnormalRateFrom\":20,\"qualityWeightPercent\":10}]}";

    /** INTERSTITAL (rule 777, the cluster waterfall, when asked) loaded with the bid at the given price. */
    private static AdsRun loadInterstitial(String bidPrice, boolean cluster) throws Exception {
        AdsRun r = AdsRun.start();
        // Set after start, because start clears this property; the stub bidder then answers at
        // this price.
        System.setProperty("stub.ads.price.bid", bidPrice);
        if (cluster) {
            serveEdited("cluster", adz -> {
                if ("INTERSTITAL".equals(adz.get("zkey").getAsString())) {
                    adz.addProperty("reqOpzRule", 777);
                }
            });
        }
        AdzManager m = AdzManager.getInstance();
        m.initInterstitial(r.run.host, rec(AdListener2.class));
        m.loadInterstitial();
        // Without the cluster rule the test waits for four load callbacks on the slot, and with
        // rule 777 it waits for one.
        long fills = cluster ? 1 : 4;
        // Counts exact "onAdLoad[INTERSTITAL]" entries, the form rec writes for onAdLoad called
        // with the slot code.
        until(() -> log.stream().filter("onAdLoad[INTERSTITAL]"::equals).count() >= fills, 15000);
        return r;
    }

    private static boolean shownBy(String platId) {
        return shownBy("INTERSTITAL", platId);
    }

    private static boolean shownBy(String adzCode, String platId) {
        // The id must sit between two other arguments, so ", 760," matches "760" but not "7600",
        // and the prefix ties the entry to one slot.
        return log.stream().anyMatch(e -> e.startsWith("onTryShowSuccess[" + adzCode + ",") && e.contains(", " + platId + ","));
    }

    /**
     * INTERSTITAL4 is a cluster waterfall (777) whose tiers are all in the first group
     * (initBidGroup): on a first launch it asks the lowest tier and explores upwards, so every tier
     * fills; each show then takes the dearest ad held.
     */
    @Test
    public void theClusterWaterfallReachesEveryTierAndShowsTheDearestFirst() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        m.initInterstitial(r.run.host, rec(AdListener2.class));
        m.loadInterstitial4();
        // Waits for exactly three load callbacks, one for each tier, with up to 20 s of looper
        // time.
        until(() -> log.stream().filter("onAdLoad[INTERSTITAL4]"::equals).count() == 3, 20000);
        // Turning fill off means no new ad can arrive, so every show in the loop must use one that
        // is already held.
        System.setProperty("stub.ads.fill", "false");
        // Expected order of the shows, dearest first, one held ad used up per show.
        for (String platId : new String[]{"760", "734", "111"}) {
            // Cleared so that shownBy sees only this round's show.
            log.clear();
            m.showInterstitial4(rec(AdListener2.AdShowListener.class));
            assertTrue(log.toString(), shownBy("INTERSTITAL4", platId));
            opened().finish();
            // Runs the callbacks posted by the close before the next show.
            GameRun.idle(0);
        }
    }

    /**
     * The repeat rule (832) asks the video platforms one after another in priority order: MAX
     * (priority 1) has no fill, Mintegral (2) fills, and Unity (3) is not asked.
     */
    @Test
    public void theRepeatRuleAsksTheNextPlatformOnlyAfterAFailure() throws Exception {
        AdsRun r = AdsRun.start();
        serveEdited("repeat", adz -> {
            if ("VIDEO".equals(adz.get("zkey").getAsString())) {
                adz.addProperty("reqOpzRule", 832);
            }
        });
        // Only the priority-1 platform is denied fill, so the request must move on to the next
        // one.
        System.setProperty("stub.ads.fill.max", "false");
        AdzManager m = AdzManager.getInstance();
        m.initVideo(r.run.host, rec(AdListener2.class));
        m.loadVideo();
        until(() -> logged("onAdLoad[VIDEO]"), 10000);
        // Gives the rule three more seconds to ask another platform. The count below then proves
        // that no second load happened.
        GameRun.idle(3000);
        assertEquals(log.toString(), 1, log.stream().filter("onAdLoad[VIDEO]"::equals).count());
        m.showVideo("VIDEO", rec(AdListener2.AdShowListener.class));
        assertTrue(log.toString(), shownBy("VIDEO", "661"));
    }

    @Test
    public void aBidBelowTheWaterfallPriceLosesTheShow() throws Exception {
        // The bid at price 2 must lose to the waterfall ad from platform 760.
        loadInterstitial("2", false);
        AdzManager.getInstance().showInterstitial("INTERSTITAL", rec(AdListener2.AdShowListener.class));
        assertTrue(log.toString(), shownBy("760"));
    }

    @Test
    public void abnormalShowsOfAPlatformLowerItsQualityWeight() throws Exception {
        AdsRun.start();
        serveEdited("weights", adz -> {
            if ("INTERSTITAL".equals(adz.get("zkey").getAsString())) {
                adz.addProperty("adQualityWeightConfig", WEIGHTS);
            }
        });
        // Before any event the weight is the full 100.
        assertEquals(100.0, AdQualityCalculator.getWeightPercent(760, 1), 0);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 0);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 0);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 0);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 0);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 0);
        // Five events with code 0 leave the weight unchanged.
        assertEquals(100.0, AdQualityCalculator.getWeightPercent(760, 1), 0);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 3);
        AdQualityStore.getInstance().safeRecordEvent(760, 1, 3);
        // The test expects code 3 to count as abnormal: 2 of 7 events is about 29 percent, at or
        // above abnormalRateFrom 20, so the weight becomes 10.
        assertEquals(10.0, AdQualityCalculator.getWeightPercent(760, 1), 0);
        // A platform with no recorded events keeps 100.
        assertEquals(100.0, AdQualityCalculator.getWeightPercent(3, 1), 0);
    }

    @Test
    public void aFillIsKeptUntilItShowsAndTheSlotAsksAgainAfterTheShow() throws Exception {
        loadInterstitial("5", true);
        // Number of auctions so far, used as the baseline below.
        int auctions = BiddingHandler.REQUESTS.size();
        AdzManager.getInstance().loadInterstitial();
        GameRun.idle(1000);
        // The held fill means a second load must not start an auction.
        assertEquals(auctions, BiddingHandler.REQUESTS.size());

        AdzManager.getInstance().showInterstitial("INTERSTITAL", rec(AdListener2.AdShowListener.class));
        // Here the bid at price 5 wins the show, against the 2 that lost above.
        assertTrue(log.toString(), shownBy("3"));
        opened().finish();
        // Closing the shown ad lets the slot ask again, which shows up as a new auction.
        until(() -> BiddingHandler.REQUESTS.size() > auctions, 5000);
        assertTrue(BiddingHandler.REQUESTS.size() > auctions);
    }

    @Test
    public void anInterstitialWaitsItsSpaceTimeAfterAShow() throws Exception {
        AdsRun r = AdsRun.start();
        serveEdited("space", adz -> {
            if ("INTERSTITAL".equals(adz.get("zkey").getAsString())) {
                adz.addProperty("spaceTime", 2);
            }
        });
        AdzManager m = AdzManager.getInstance();
        m.initInterstitial(r.run.host, rec(AdListener2.class));
        m.loadInterstitial();
        until(() -> logged("onAdLoad[INTERSTITAL]"), 10000);
        // Before any show nothing blocks the slot.
        assertTrue(m.canShowIntertitial(r.run.host, "0", "0"));
        m.showInterstitial("INTERSTITAL", rec(AdListener2.AdShowListener.class));
        opened().finish();
        GameRun.idle(0);
        // Records the close, which starts the 2 s spaceTime.
        m.setIntersClose("0", "0");
        assertFalse(m.canShowIntertitial(r.run.host, "0", "0"));
        // Real time, just past the 2 s spaceTime set above.
        Thread.sleep(2100);
        assertTrue(m.canShowIntertitial(r.run.host, "0", "0"));
    }

    @Test
    public void theShowLimitStopsTheSlotAfterItsShows() throws Exception {
        AdsRun r = AdsRun.start();
        serveEdited("limit", adz -> {
            // Edits every slot, not just VIDEO: each gets mediation type 3 and an id made from its
            // lower-cased zkey, with a one-show limit.
            adz.addProperty("jhType", 3);
            adz.addProperty("jhId", "max-" + adz.get("zkey").getAsString().toLowerCase());
            adz.addProperty("timesLimit", "0,0,1,0");
        });
        AdzManager m = AdzManager.getInstance();
        m.initVideo(r.run.host, rec(AdListener2.class));
        m.loadVideo();
        until(() -> logged("onAdLoad[VIDEO]"), 10000);
        assertTrue(m.isVideoReady());
        m.showVideo("VIDEO", rec(AdListener2.AdShowListener.class));
        opened().finish();
        // Two seconds is long enough for a reload, so a still-ready slot here would mean the limit
        // was not applied.
        GameRun.idle(2000);
        assertFalse(log.toString(), m.isVideoReady());
    }

    /** The own mediation counts under the keys its limits read: a slot's requests (VIDEO3, 2) and a platform's shows (1). */
    @Test
    public void theOwnMediationStopsASlotAndAPlatformAtTheirLimits() throws Exception {
        AdsRun r = AdsRun.start();
        serveEdited("limits", adz -> {
            if ("VIDEO3".equals(adz.get("zkey").getAsString())) {
                // The limit's first field caps this slot at two requests.
                adz.addProperty("timesLimit", "2,0,0,0");
            } else if ("VIDEO".equals(adz.get("zkey").getAsString())) {
                JsonArray max = new JsonArray();
                // VIDEO keeps only its first platform, and that entry gets its own one-show limit.
                max.add(adz.getAsJsonArray("idsInfo").get(0));
                max.get(0).getAsJsonObject().addProperty("timesLimit", "0,0,1,0");
                adz.add("idsInfo", max);
            }
        });
        AdzManager m = AdzManager.getInstance();
        m.initVideo(r.run.host, rec(AdListener2.class));
        m.initCustomVideo(r.run.host, rec(AdListener2.class));
        m.loadVideo();
        m.loadCustomVideo();
        // Both slots must be ready before either is shown.
        until(() -> m.isVideoReady() && m.isCustomVideoReady(), 10000);
        m.showVideo("VIDEO", rec(AdListener2.AdShowListener.class));
        opened().finish();
        m.showCustomVideo(rec(AdListener2.AdShowListener.class));
        opened().finish();
        // The condition never holds, so this always runs the full 4000 ms of looper time.
        until(() -> false, 4000); // the slots would load again by now
        assertFalse(log.toString(), m.isVideoReady());
        assertFalse(log.toString(), m.isCustomVideoReady());
    }
}

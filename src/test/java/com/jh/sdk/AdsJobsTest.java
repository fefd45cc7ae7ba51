/*
 * Drives AdzManager for each ad format as the game calls it, with AdsRun starting the app and
 * listener calls recorded in one log. A test inits and loads a slot, then waits with until for a
 * logged callback or a readiness check. It shows the ad, takes the Activity that opened and
 * finishes it, then drains the main looper so the close and reward callbacks arrive.
 * AdzConfigHandler and BiddingHandler record the requests that reach the server, and the config
 * can be replaced or edited per test. System properties set fill and bid prices. shown searches a
 * view tree for a text.
 */
package com.jh.sdk;

import static com.jh.sdk.AdsRun.log;
import static com.jh.sdk.AdsRun.logged;
import static com.jh.sdk.AdsRun.opened;
import static com.jh.sdk.AdsRun.rec;
import static com.jh.sdk.AdsRun.roundEnded;
import static com.jh.sdk.AdsRun.serveEdited;
import static com.jh.sdk.AdsRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adv.ortb.video.VideoAct;
import com.common.game.FreshUserApp;
import com.common.game.GameRun;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jh.view.NativeAdContainer;
import com.synovan.adapters.MintegralSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;

import adlistener.AdListener2;
import adlistener.BannerListener;
import adlistener.HotSplashListener;
import adlistener.IconListener;
import adlistener.SplashAdListener;
import adlistener.VideoListener;
import stub.ads.StubAdActivity;
import stub.server.AdzConfigHandler;
import stub.server.BiddingHandler;
import stub.server.StubRunner;

/** Each format through AdzManager as the game calls it, on the stand-ins. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class AdsJobsTest {
    /**
     * A net config whose slots use union type 3, served by two tests.
     */
    private static final String MAX_UNION = "src/test/resources/adzconfig/max_union.json";

    @Test
    public void startReadsTheAssetsConfigKeepsItAndTakesANewerNetConfig() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        // The app id and the first interstitial platform come from the config in the app's assets,
        // read during start.
        assertEquals("chengyu-demo", m.appId);
        assertEquals(760, m.getIntersConfig(1, 0).adPlatDistribConfigs.get(0).platId);
        // Start also keeps a copy of the config in the app's files dir.
        assertTrue(new File(r.run.host.getFilesDir(), "adz_config.json").exists());
        // The config request is sent in the background, so the test waits up to 5 s for the server
        // to log it.
        until(() -> !AdzConfigHandler.REQUESTS.isEmpty(), 5000);
        assertTrue(AdzConfigHandler.REQUESTS.get(0).contains("chengyu-demo"));

        AdzConfigHandler.serve(MAX_UNION);
        m.requestConfig();
        // Serving the max-union file and asking again replaces the config; the new one is told
        // apart by union type 3 and config version "2".
        until(() -> m.getBannerConfig(0, 0).adzUnionType == 3, 5000);
        assertEquals(3, m.getBannerConfig(0, 0).adzUnionType);
        assertEquals("2", m.cfgVer);
    }

    /** The net config sends the interstitial's delay request config with escaped quotes. */
    @Test
    public void theEscapedDelayRequestConfigOfTheNetConfigIsRead() throws Exception {
        AdsRun.start();
        serveEdited("delay", adz -> {
            if ("INTERSTITAL".equals(adz.get("zkey").getAsString())) {
                // Java escaping yields the text [{\"delay\":3}], so the value holds
                // backslash-escaped quotes; it has to be read as one entry for the size check
                // below to pass.
                adz.addProperty("delayReqConfig", "[{\\\"delay\\\":3}]");
            }
        });
        assertEquals(1, AdzManager.getInstance().getIntersModeConfig().size());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        // Listener calls are looked up in log by name and arguments, as in onAdLoad[INTERSTITAL].
        m.initInterstitial(r.run.host, rec(AdListener2.class));
        m.loadInterstitial();
        until(() -> logged("onAdLoad[INTERSTITAL]"), 10000);
        assertTrue(m.isInterstitialReady("0", "0"));

        m.showInterstitial("INTERSTITAL", rec(AdListener2.AdShowListener.class));
        Activity ad = opened();
        assertTrue(ad instanceof StubAdActivity);
        assertTrue(logged("onShowAd[INTERSTITAL]"));
        // Finishing the ad page and draining the looper delivers the close callback.
        ad.finish();
        GameRun.idle(0);
        assertTrue(logged("onCloseAd[INTERSTITAL]"));
    }

    @Test
    public void rewardedVideoRetriesAfterNoFillAndRewardsThroughTheUnifiedShow() throws Exception {
        AdsRun r = AdsRun.start();
        // With fill off, the load fails and the failure is logged with the No fill message.
        System.setProperty("stub.ads.fill", "false");
        AdzManager m = AdzManager.getInstance();
        m.initVideo(r.run.host, rec(AdListener2.class));
        m.loadVideo();
        until(() -> logged("onAdLoadFailed[VIDEO, No fill]"), 10000);
        assertTrue(logged("onAdLoadFailed[VIDEO, No fill]"));

        System.setProperty("stub.ads.fill", "true");
        // 61 s of looper time pass, so the slot's next load attempt comes due, now with fill on.
        GameRun.idle(61000);
        until(() -> logged("onAdLoad[VIDEO]"), 5000);
        assertTrue(m.isVideoReady());
        // Shown through DauShowAdsManager rather than AdzManager.showVideo; the show, reward and
        // close still reach the video listener.
        DauShowAdsManager.getInstance().show("VIDEO");
        Activity ad = opened();
        assertTrue(logged("onShowAd[VIDEO]"));
        ad.finish();
        GameRun.idle(0);
        // The reward is logged with an empty second argument.
        assertTrue(log.toString(), logged("onVideoRewarded[VIDEO, ]"));
        assertTrue(logged("onCloseAd[VIDEO]"));
    }

    /** A C2S bid above the video's waterfall price shows through the video's pool, also after the bid's deadline. */
    @Test
    public void theUnifiedShowTakesTheDearerBidOfTheVideosPool() throws Exception {
        AdsRun r = AdsRun.start();
        // A bid price of 9, above the video waterfall's price, as the test's comment says.
        System.setProperty("stub.ads.price.bidmachine", "9");
        serveEdited("pool", adz -> {
            if ("INTERSTITAL".equals(adz.get("zkey").getAsString())) {
                // The interstitial keeps no waterfall ids and one bidding line, and the video slot
                // shares the interstitial's cache pool, so a bid won there can serve the video.
                adz.add("idsInfo", new JsonArray());
                adz.add("bidIdsInfos", JsonParser.parseString("[{\"platformId\":870,\"adzPlat\":870,\"idVals\":\"bm\",\"percent\":100}]"));
            } else if ("VIDEO".equals(adz.get("zkey").getAsString())) {
                adz.addProperty("sharedCachePoolCode", "INTERSTITAL");
            }
        });
        AdzManager m = AdzManager.getInstance();
        m.initInterstitial(r.run.host, rec(AdListener2.class));
        m.initVideo(r.run.host, rec(AdListener2.class));
        // At most two rounds, stopping as soon as the interstitial has loaded.
        for (int round = 0; round < 2 && !logged("onAdLoad[INTERSTITAL]"); round++) {
            until(roundEnded("interstitialFallbackController"), 5000); // a load while a round runs asks no new one
            m.loadInterstitial1(); // the first round starts BidMachine's SDK, which bids from the next one
            // the bid may answer on the main looper before the round's thread has set its deadline
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            until(() -> logged("onAdLoad[INTERSTITAL]"), 3000);
        }
        m.loadVideo();
        until(() -> m.getAdzCodeBestPrice("VIDEO") > 0, 10000);
        // Once the pool holds a priced ad for VIDEO, 9 s of looper time pass before the show, so
        // the show happens after the bid's deadline.
        GameRun.idle(9000);
        DauShowAdsManager.getInstance().show("VIDEO");
        // Passes only if the opened page shows the text of the bid's ad.
        assertTrue(log.toString(), shown(opened().getWindow().getDecorView(), "BidMachine interstitial") != null);
    }

    @Test
    public void bannersShowInTheBannerContainerAndHideWhenTheGameHidesThem() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        m.initBanner(r.run.host, rec(BannerListener.class));
        m.loadBanner();
        m.initBanner3(r.run.host, rec(BannerListener.class));
        m.initCollaspBanner(r.run.host, rec(BannerListener.class));
        // Only the first banner gets a loadBanner call; the test still waits up to 10 s for the
        // other two to report ready.
        until(() -> m.isBanner3Ready() && m.isCollaspBannerReady(), 10000);
        m.showBanner3(1, true, 30);
        GameRun.idle(0);
        assertTrue(logged("onShowAd"));

        m.showCollaspBanner(1, true, 0);
        GameRun.idle(0);
        // The log is cleared after both shows, so any onShowAd after hiddenBanner would mean a
        // banner showed again.
        log.clear();
        m.hiddenBanner();
        GameRun.idle(0);
        assertFalse(log.toString(), logged("onShowAd"));
    }

    @Test
    public void hotAndColdSplashShow() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        // The hot splash loads as part of its init, so success is awaited straight away.
        m.initAndLoadHotSplash(r.run.host, rec(HotSplashListener.class));
        until(() -> logged("onReceiveAdSuccess"), 10000);
        m.ShowHotSplash(r.run.host, null);
        Activity ad = opened();
        assertTrue(logged("onShowAd"));
        ad.finish();
        GameRun.idle(0);
        assertTrue(logged("onCloseAd"));

        log.clear();
        // The cold splash is given a new container that is attached to nothing.
        m.requestColdSplash(new FrameLayout(r.run.host), r.run.host, rec(SplashAdListener.class));
        until(() -> logged("onReceiveAdSuccess"), 10000);
        // Must return true once the cold splash has loaded.
        assertTrue(log.toString(), m.showColdSplash());
        opened();
        assertTrue(log.toString(), logged("onShowAd"));
    }

    @Test
    public void inGameNativeShowsAMintegralBidWhereTheGameAsksAndTakesItsClick() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        m.initNatGameAd(r.run.host, rec(VideoListener.class));
        m.loadNatGameAd();
        until(() -> MintegralSdkManager.getInstance().isInit(), 5000);
        until(roundEnded("natGameAdController"), 5000); // the first bid round, which had no bid before the SDK started, ends
        // Loads again only after the SDK has started and the first round has ended, so this round
        // can get a bid.
        m.loadNatGameAd();
        NativeAdContainer.AdShowParams where = new NativeAdContainer.AdShowParams(0, 300, 320, 120);
        // Each try shows again and then searches the window for the ad's text, for up to 8 s.
        until(() -> {
            m.showNatGameAd(where);
            return shown(r.run.host.getWindow().getDecorView(), "Mintegral native ad") != null;
        }, 8000);
        View ad = shown(r.run.host.getWindow().getDecorView(), "Mintegral native ad");
        // Climbs from the text view to the nearest ancestor with a click listener, the view that
        // takes the ad's click.
        while (ad != null && !ad.hasOnClickListeners()) {
            ad = (View) ad.getParent();
        }
        ad.performClick();
        // A click time above zero shows that the click was counted.
        assertTrue(m.getLastNatGameOrBanner1ClickTime() > 0);
    }

    /** A native ad rendered again before its delayed close button appears gets one close button. */
    @Test
    public void aNativeAdRenderedTwiceWithinTheCloseDelayHasOneCloseButton() throws Exception {
        AdsRun r = AdsRun.start();
        RelativeLayout layout = new RelativeLayout(r.run.host);
        NativeAdContainer ad = new NativeAdContainer.NativeAdContainerBuilder().setNativeAdLayout(layout)
                .setImageView(new View(r.run.host)).setDelayAddCloseButton(true).build();
        FrameLayout root = r.run.host.findViewById(android.R.id.content);
        ad.render(r.run.host, null, null, root);
        // Rendered again at once, before the delayed close button of the first render has been
        // added.
        ad.render(r.run.host, null, null, root);
        // 2 s of looper time let every delayed addition run, so the count covers all Button
        // children of the layout.
        GameRun.idle(2000);
        int closes = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            closes += layout.getChildAt(i) instanceof Button ? 1 : 0;
        }
        assertEquals(1, closes);
    }

    @Test
    public void iconSlotLoadsAndShowsItsAdWhenTheGameAsks() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        m.initIconAds(r.run.host, rec(IconListener.class));
        m.loadIconAds();
        until(() -> logged("onReceiveAdSuccess"), 10000);
        assertTrue(m.isIconReady());
        m.showIconAds();
        Activity ad = opened();
        assertTrue(log.toString(), logged("onShowAd"));
        ad.finish();
        GameRun.idle(0);
        assertTrue(logged("onCloseAd"));

        until(m::isIconReady, 10000); // the slot loads again, and its next show is told too
        m.showIconAds();
        opened();
        // The log was not cleared, so both shows count and exactly two onShowAd entries are
        // expected.
        assertEquals(log.toString(), 2, log.stream().filter("onShowAd"::equals).count());
    }

    /**
     * Depth-first search for a TextView whose text equals the given text, returning the first
     * match in child order, or null.
     */
    private static View shown(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        // The instanceof check in the condition makes the loop run zero times for a plain View.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = shown(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void maxUnionTypeRunsTheVideoSlotOnMax() throws Exception {
        AdsRun r = AdsRun.start();
        AdzManager m = AdzManager.getInstance();
        AdzConfigHandler.serve(MAX_UNION);
        m.requestConfig();
        // Waits for the new config to switch the video slot to union type 3 before the slot is set
        // up and loaded.
        until(() -> m.getVideoConfig(4, 0).adzUnionType == 3, 5000);
        m.initVideo(r.run.host, rec(AdListener2.class));
        m.loadVideo();
        until(() -> logged("onAdLoad[VIDEO]"), 10000);
        m.showVideo("VIDEO", rec(AdListener2.AdShowListener.class));
        // Finished at once; the reward is still expected after the looper drain.
        opened().finish();
        GameRun.idle(0);
        assertTrue(log.toString(), logged("onVideoRewarded[VIDEO, ]"));
    }

    @Test
    public void remoteVastBidWinsDownloadsAndPlaysWithItsTrackers() throws Exception {
        AdsRun r = AdsRun.start();
        // A bid price of 5 for the remote bid; the show below must report 5.0.
        System.setProperty("stub.ads.price.bid", "5");
        AdzManager m = AdzManager.getInstance();
        m.initInterstitial(r.run.host, rec(AdListener2.class));
        m.loadInterstitial();
        // Four interstitial load callbacks are awaited before the show.
        until(() -> log.stream().filter("onAdLoad[INTERSTITAL]"::equals).count() == 4, 15000);
        assertTrue(BiddingHandler.REQUESTS.get(0).contains("\"adzTag\":\"3\""));

        m.showInterstitial("INTERSTITAL", rec(AdListener2.AdShowListener.class));
        // The logged show success carries the winning price 5.0 followed by 3, matching the adzTag
        // of the bidding request.
        assertTrue(log.toString(), log.stream().anyMatch(e -> e.startsWith("onTryShowSuccess[INTERSTITAL, 5.0, 3,")));
        Activity ad = opened();
        // The winning bid plays in VideoAct rather than in the ad page of the other formats.
        assertTrue(ad instanceof VideoAct);
        ad.finish();
        // The start and complete notices reach the server in the background, so both are awaited
        // before they are asserted.
        until(() -> BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("start"))
                && BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("complete")), 5000);
        assertTrue(BiddingHandler.NOTICES.toString(), BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("start")));
        assertTrue(BiddingHandler.NOTICES.toString(), BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("complete")));
        assertTrue(logged("onCloseAd[INTERSTITAL]"));
    }
}

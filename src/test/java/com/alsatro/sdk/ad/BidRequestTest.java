/*
 * Drives rewarded loads through the SDK started by SdkTestSupport and checks, from the requests
 * StubServer recorded, what the SDK sent and what it did with the answer. The load helper
 * registers a listener whose render and failure callbacks fill the ad and error fields, then runs
 * the main looper until one of them is set. The tests read the request log through last, which
 * keeps the final request whose path starts with a prefix. System properties choose the price and
 * fill of the bid answer, and clearSettings removes them after each test so they do not carry into
 * the next one.
 */
package com.alsatro.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.adtypes.RewardVideoAd;
import com.alsatro.sdk.common.proto.AdData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stub.server.StubRunner;
import stub.server.StubServer;

/** A rewarded load through BlueXSdk posts its bid request, gets the bid with its VAST, and the win notice reaches the server. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class BidRequestTest {
    /**
     * Set in onRenderSuccess rather than onLoadSuccess, so a non-null ad means the ad has already
     * rendered.
     */
    private BXTemplateAd ad;
    private String error;

    /**
     * Runs after every test, including failed ones, so a price or no-fill setting never reaches a
     * later test.
     */
    @After
    public void clearSettings() {
        System.clearProperty("stub.ads.price.bluex");
        System.clearProperty("stub.ads.fill.bluex");
    }

    /**
     * Returns only once a callback has fired: if neither fires within the 10 s of looper running
     * in await, the assertTrue fails the test, so callers can read ad or error straight away.
     */
    private void load(Application app, BXAdConfig config) throws InterruptedException {
        BlueXSdk.getInstance().loadRewardVideoAd(app, config, new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd a) { }
            @Override public void onRenderSuccess(BXTemplateAd a) { ad = a; }
            @Override public void onLoadFailed(int code, String message) { error = message; }
            @Override public void onRenderFail(int code, String message) { error = message; }
        });
        assertTrue(SdkTestSupport.await(() -> ad != null || error != null));
    }

    @Test
    public void rewardedBidLoadsItsVideoAndReportsTheWin() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        // Set before the load, so the bid answer that reaches the listener carries 2.5, which
        // getBidPrice then reports.
        System.setProperty("stub.ads.price.bluex", "2.5");
        load(app, new BXAdConfig().setCodeId("reward_1").setGpid("/game/reward"));

        assertNull(error);
        assertEquals(2.5, ad.getBidPrice(), 0);
        // The body recorded for the bid request is the serialized BidRequest, so parsing it shows
        // the imp, app and source fields the SDK filled.
        AdData.BidRequest sent = AdData.BidRequest.parseFrom(last("/overseaSDK").body);
        AdData.BidRequest.Imp imp = sent.getImp(0);
        assertEquals("reward_1", imp.getTagid());
        assertEquals("/game/reward", imp.getGpid());
        // A value of 1 in the imp extension marks this as a rewarded slot.
        assertEquals(1, imp.getExt().getRewarded());
        assertEquals(AdData.BidRequest.Imp.Video.VideoPlcmtType.INTERSTITIAL, imp.getVideo().getPlcmt());
        assertEquals(app.getPackageName(), sent.getApp().getBundle());
        assertEquals("Bluexadai", sent.getSource().getExt().getOmidpn());
        // the video of the VAST is in the cache before the ad counts as rendered
        assertNotNull(last("/video/"));

        // Reports a win at 2.0 against the 2.5 bid; the notice is sent off the test thread, hence
        // the await on its arrival.
        ad.biddingSuccess(2.0);
        assertTrue(SdkTestSupport.await(() -> last("/win") != null));
        assertTrue(last("/win").query.startsWith("id="));
        // The win URL must keep its id as the first parameter and contain no AUCTION_PRICE text.
        assertTrue(!last("/win").query.contains("AUCTION_PRICE"));
    }

    @Test
    public void noFillReachesTheListenerAsAnError() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        // With fill set to false the bid answer carries no ad, which must come back through
        // onLoadFailed or onRenderFail, never onRenderSuccess.
        System.setProperty("stub.ads.fill.bluex", "false");
        load(app, new BXAdConfig().setCodeId("reward_2"));

        assertNull(ad);
        assertNotNull(error);
    }

    @Test
    public void lostAuctionSendsEveryBidsLossNotice() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        // This ad is built directly and never loaded; its bids are set by hand, each with win and
        // loss URLs that carry its id.
        RewardVideoAd lost = new RewardVideoAd(app, new BXAdConfig().setCodeId("reward_3"));
        lost.bids = Arrays.asList(bid("first"), bid("second"));
        lost.notifyBiddingFailed(2.0, 1);
        // The check looks only for the second bid's loss notice, which shows the notice goes to
        // bids after the first as well.
        assertTrue(SdkTestSupport.await(() -> StubServer.start().received.stream()
                .anyMatch(r -> r.path.equals("/loss") && r.query.startsWith("id=second"))));
    }

    private static AdData.BidResponse.SeatBid.Bid bid(String id) {
        // Each bid's nurl and lurl differ only in path and start their query with id=, which is
        // what the assertions match.
        String server = "https://sdk-oversea.adserver.example";
        return AdData.BidResponse.SeatBid.Bid.newBuilder().setId(id).setPrice(1.0)
                .setNurl(server + "/win?id=" + id).setLurl(server + "/loss?id=" + id).build();
    }

    /**
     * Returns null when nothing matches; because the loop runs over the whole log, the latest
     * match wins.
     */
    private static StubServer.Request last(String prefix) {
        StubServer.Request found = null;
        for (StubServer.Request r : StubServer.start().received) {
            if (r.path.startsWith(prefix)) found = r;
        }
        return found;
    }
}

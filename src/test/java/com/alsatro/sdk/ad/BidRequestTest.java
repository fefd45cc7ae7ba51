package com.alsatro.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.tracking.AdRequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.server.StubRunner;
import stub.server.StubServer;

/** X2: a rewarded request goes to the ad server, its bids come back, the VAST loads, and the win notice reaches the server. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class BidRequestTest {
    private List<AdData.BidResponse.SeatBid.Bid> bids;
    private InnerError error;
    private List<VAST.Ad.InLine> inLines;

    @After
    public void clearSettings() {
        System.clearProperty("stub.ads.price.bluex");
        System.clearProperty("stub.ads.fill.bluex");
    }

    private BaseAd3 request(Application app, BXAdConfig config) {
        BaseAd3 ad = new BaseAd3(app, config) {
            @Override public void onDisplayReady(LoadedAd loadedAd) { }
            @Override public void clearResources() { }
            @Override public void onShowError(InnerError e) { error = e; }
            @Override public void onRenderError(InnerError e) { error = e; }
            @Override public void onRenderMessage(String message) { }
        };
        AdData.BidRequest.Imp imp = AdRequestBuilder.getInstance().buildRewardedImp(app, config);
        ad.requestAd(app, imp, config, new BidLoadListener() {
            @Override public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> received) { bids = received; }
            @Override public void onError(InnerError e) { error = e; }
        });
        return ad;
    }

    @Test
    public void rewardedBidLoadsItsVideoAndReportsTheWin() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        System.setProperty("stub.ads.price.bluex", "2.5");
        BaseAd3 ad = request(app, new BXAdConfig().setCodeId("reward_1").setGpid("/game/reward"));

        assertTrue(SdkTestSupport.await(() -> bids != null || error != null));
        assertEquals(null, error);
        AdData.BidResponse.SeatBid.Bid bid = bids.get(0);
        assertEquals(2.5, bid.getPrice(), 0);
        assertTrue(bid.getAdm().contains("<VAST"));

        AdData.BidRequest sent = AdData.BidRequest.parseFrom(last("/overseaSDK").body);
        AdData.BidRequest.Imp imp = sent.getImp(0);
        assertEquals("reward_1", imp.getTagid());
        assertEquals("/game/reward", imp.getGpid());
        assertEquals(1, imp.getExt().getRewarded());
        assertEquals(AdData.BidRequest.Imp.Video.VideoPlcmtType.INTERSTITIAL, imp.getVideo().getPlcmt());
        assertEquals(app.getPackageName(), sent.getApp().getBundle());
        assertEquals("Bluexadai", sent.getSource().getExt().getOmidpn());

        ad.loadCreatives(bids, new VastLoadListener() {
            @Override public void onLoadStart() { }
            @Override public void onAdReceived(VAST.Ad.InLine vast) { }
            @Override public void onError(InnerError e) { error = e; }
            @Override public void onAdsReceived(List<VAST.Ad.InLine> received) { inLines = received; }
        });
        assertTrue(SdkTestSupport.await(() -> inLines != null || error != null));
        assertEquals(1, inLines.size());

        LoadedAd handle = ad.createDisplay(null);
        assertEquals(2.5, handle.getBidPrice(), 0);
        handle.biddingSuccess(2.0);
        assertTrue(SdkTestSupport.await(() -> last("/win") != null));
        assertTrue(last("/win").query.startsWith("id=" + bid.getId() + "&price="));
        assertTrue(!last("/win").query.contains("AUCTION_PRICE"));
    }

    @Test
    public void noFillReachesTheListenerAsAnError() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        System.setProperty("stub.ads.fill.bluex", "false");
        request(app, new BXAdConfig().setCodeId("reward_2"));

        assertTrue(SdkTestSupport.await(() -> bids != null || error != null));
        assertEquals(null, bids);
        assertNotNull(error);
    }

    private static StubServer.Request last(String path) {
        StubServer.Request found = null;
        for (StubServer.Request r : StubServer.start().received) {
            if (r.path.equals(path)) found = r;
        }
        return found;
    }
}

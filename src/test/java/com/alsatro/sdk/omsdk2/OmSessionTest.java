package com.alsatro.sdk.omsdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.omsdk.VerificationParams;
import com.alsatro.sdk.vast.VastParser;
import com.iab.omid.library.bluexadai.Omid;
import com.iab.omid.library.bluexadai.adsession.AdSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** X13: an Open Measurement session starts and finishes around each ad, HTML and video, for bids that support OMID. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmSessionTest {
    private static AdData.BidResponse.SeatBid.Bid bid(boolean omid) {
        AdData.BidResponse.SeatBid.Bid.Builder b = AdData.BidResponse.SeatBid.Bid.newBuilder().setId("b1").setAdm("<div>ad</div>");
        if (omid) b.addApi(AdData.APIFramework.OMID_1);
        return b.build();
    }

    @Test
    public void htmlSessionRunsAroundTheAdOnlyForOmidBids() {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(app);
        assertNull(OMSDKManager.createSessionForBid(app, webView, bid(false), "t"));

        OmidAdSession session = OMSDKManager.createSessionForBid(app, webView, bid(true), "t");
        assertTrue(Omid.isActive());
        AdSession adSession = session.adSession;
        session.reportLoaded();
        session.reportImpression();
        OMSDKManager.endSession(session);
        assertEquals(Arrays.asList("start", "loaded", "impression", "finish"), adSession.events);
        assertFalse(session.isSessionValid());
    }

    @Test
    public void videoSessionWithTheVastVerificationReportsPlaybackBetweenStartAndFinish() {
        Application app = RuntimeEnvironment.getApplication();
        VAST vast = VastParser.getInstance().parseVast("<VAST version=\"4.1\"><Ad id=\"v\"><InLine><AdSystem>s</AdSystem>"
                + "<AdVerifications><Verification vendor=\"verifier\"><JavaScriptResource apiFramework=\"omid\">"
                + "<![CDATA[https://verifier.example/v.js]]></JavaScriptResource><VerificationParameters><![CDATA[k=1]]></VerificationParameters>"
                + "</Verification></AdVerifications><Creatives><Creative><Linear><Duration>00:00:15</Duration></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>");
        VerificationParams params = OMSDKManager.extractParamsFromLine(vast.getAd().getInLine());
        assertNull(OMSDKManager.createVideoSession(app, new View(app), null, "t"));
        OmidAdSession session = OMSDKManager.createVideoSession(app, new View(app), params, "t");
        AdSession adSession = session.adSession;
        assertEquals("verifier", adSession.context.verificationScriptResources.get(0).vendorKey);
        session.reportVideoStart2(15000);
        session.reportVideoComplete2();
        session.finishSession();
        assertEquals("start", adSession.events.get(0));
        assertTrue(adSession.events.contains("media:start"));
        assertTrue(adSession.events.indexOf("media:complete") > adSession.events.indexOf("media:start"));
        assertEquals("finish", adSession.events.get(adSession.events.size() - 1));
    }

    @Test
    public void omScriptIsInjectedIntoTheCreativePage() {
        String html = OMSDKManager.injectOmJs(RuntimeEnvironment.getApplication(), "<html><head></head><body>ad</body></html>");
        assertTrue(html.startsWith("<html><head><script"));
        assertTrue(html.contains("omidBridgeStandIn"));
    }
}

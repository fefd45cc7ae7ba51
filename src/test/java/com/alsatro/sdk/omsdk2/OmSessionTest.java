/*
 * Checks Open Measurement bookkeeping through the omid AdSession class. Its static SESSIONS list
 * and each session's events list record what the SDK called. The first test shows a VAST
 * interstitial to the end and closes it, then inspects the one session added during show. The
 * second drives OmidAdSession directly with progress reports against a session built by hand.
 * clear() resets the ShowSupport settings after each test.
 */
package com.alsatro.sdk.omsdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.iab.omid.library.bluexadai.adsession.AdSession;
import com.iab.omid.library.bluexadai.adsession.AdSessionConfiguration;
import com.iab.omid.library.bluexadai.adsession.AdSessionContext;
import com.iab.omid.library.bluexadai.adsession.CreativeType;
import com.iab.omid.library.bluexadai.adsession.ImpressionType;
import com.iab.omid.library.bluexadai.adsession.Owner;
import com.iab.omid.library.bluexadai.adsession.Partner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stub.server.StubRunner;

/** The Open Measurement session the own SDK keeps for an ad that shows, from its start to the ad's close. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class OmSessionTest {
    /**
     * Set when rendering succeeds; the first test waits on it before showing.
     */
    private BXTemplateAd ad;

    @After
    public void clear() {
        ShowSupport.clearSettings();
    }

    @Test
    public void aVideoAdThatShowsIsMeasuredWithItsVastVerificationUntilItCloses() throws Exception {
        Activity host = ShowSupport.start("vast", 15000);
        BlueXSdk.getInstance().loadInteractionAd(host, new BXAdConfig().setCodeId("inter_1"), new BXInteractionAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd a) { }
            @Override public void onRenderSuccess(BXTemplateAd a) { ad = a; }
            @Override public void onLoadFailed(int code, String message) { }
            @Override public void onRenderFailed(int code, String message) { }
        });
        assertTrue(SdkTestSupport.await(() -> ad != null));
        // Counted after loading, so the assertion below sees exactly one session added by showing
        // the ad.
        int before = AdSession.SESSIONS.size();
        ad.showInteractionAd(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The run advances 20000 ms before the close button is tapped.
        ShowSupport.run(20000, root);
        ShowSupport.tap(root, dialog.findViewById(R.id.bx_ads_reward_video_close));

        assertEquals(before + 1, AdSession.SESSIONS.size());
        AdSession session = AdSession.SESSIONS.get(before);
        // The first verification resource carries the vendor key given in the ad's verification
        // data.
        assertEquals("stand-in-verifier", session.context.verificationScriptResources.get(0).vendorKey);
        // Obstruction events are filtered out, so the list holds only lifecycle and media events.
        // The player state goes to FULLSCREEN at start and back to NORMAL before finish.
        assertEquals(List.of("start", "loaded:STANDALONE", "impression", "media:start", "media:playerState:FULLSCREEN",
                        "media:firstQuartile", "media:midpoint", "media:thirdQuartile", "media:complete", "media:playerState:NORMAL", "finish"),
                session.events.stream().filter(e -> !e.startsWith("obstruction:")).collect(Collectors.toList()));
    }

    @Test
    public void aShortVideoReportsEachQuartileOnceAtItsTime() {
        // A native video session built from plain factory calls, so OmidAdSession is tested
        // without showing an ad.
        AdSession session = AdSession.createAdSession(
                AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false),
                AdSessionContext.createNativeAdSessionContext(Partner.createPartner("test", "1"), "", null, null, null));
        OmidAdSession om = new OmidAdSession(session, OmidAdSession.CreativeType2.VIDEO, "test");
        // 500 of 3000 ms is below the first quartile at 750 ms, so nothing is reported yet.
        om.reportVideoProgress(500, 3000);
        assertEquals(List.of(), session.events);
        // Reports come in 250 ms steps up to 3000. Each quartile (750, 1500, 2250) is reported
        // once even though later reports pass it again, and progress alone adds no complete event.
        for (int ms = 750; ms <= 3000; ms += 250) {
            om.reportVideoProgress(ms, 3000);
        }
        assertEquals(List.of("media:firstQuartile", "media:midpoint", "media:thirdQuartile"), session.events);
    }
}

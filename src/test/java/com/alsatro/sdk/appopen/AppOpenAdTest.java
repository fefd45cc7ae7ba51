/*
 * Tests the app-open ad. load registers one listener that records load errors and display events
 * in calls, but keeps a successful ad in the ad field. show() starts a host, loads, reports a bid,
 * and shows the ad in a fresh FrameLayout; it then returns the skip view for a test to read or
 * tap. The close reason is checked as a number: 2 when the countdown runs out and 1 after a skip
 * tap. clear empties SplashAd.LAST_REQUEST_TIMES so a load in one test is not refused because of
 * another test.
 */
package com.alsatro.sdk.appopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** An app-open ad loads through BlueXSdk, counts down with a skip, and tells why it closed. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class AppOpenAdTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private BXTemplateAd ad;
    private FrameLayout box;

    @After
    public void clear() {
        ShowSupport.clearSettings();
        // Request times live in a static map, and two tests load splash_html; without this the
        // second of them could be refused as too frequent.
        com.alsatro.sdk.adtypes.SplashAd.LAST_REQUEST_TIMES.clear();
    }

    private void load(Activity host, String codeId) {
        BlueXSdk.getInstance().loadAppOpenAd(host, new BXAdConfig().setCodeId(codeId), new BXAppOpenAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd a) { ad = a; }
            @Override public void onError(int code, String message) { calls.add("error " + code); }
            // Both error overloads write the same entry, so a test sees the code whichever one the
            // SDK calls.
            @Override public void onError(BxError error) { calls.add("error " + error.getErrorCode()); }
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdClick() { calls.add("click"); }
            @Override public void onAdClose(int reason) { calls.add("close " + reason); }
        });
    }

    private View show(String creative, int videoMs) throws Exception {
        Activity host = ShowSupport.start(creative, videoMs);
        // The code id comes from the creative: html gives splash_html.
        load(host, "splash_" + creative);
        assertTrue(SdkTestSupport.await(() -> ad != null || !calls.isEmpty()));
        assertNotNull(calls.toString(), ad);
        box = new FrameLayout(host);
        host.setContentView(box);
        // Each test reports the bid result, at 1.0, before calling show.
        ad.biddingSuccess(1.0);
        ad.show(host, box);
        // After one second only show may have fired, with no close yet.
        ShowSupport.run(1000, box);
        assertEquals(List.of("show"), calls);
        return box.findViewById(R.id.bx_ads_app_open_skip);
    }

    @Test
    public void htmlCountdownEndsWithTheTimeoutReason() throws Exception {
        TextView skip = (TextView) show("html", 0);
        // The skip label must end with "s | Skip", with the seconds count in front of it.
        assertTrue(skip.getText().toString(), skip.getText().toString().endsWith("s | Skip"));
        // Five more seconds must end the countdown and close with reason 2.
        ShowSupport.run(5000, box);
        assertEquals(List.of("show", "close 2"), calls);
    }

    @Test
    public void htmlSkipTapClosesWithTheSkipReason() throws Exception {
        View skip = show("html", 0);
        ShowSupport.tap(box.getRootView(), skip);
        // A skip tap closes with reason 1, and no click or other event is recorded.
        assertEquals(List.of("show", "close 1"), calls);
    }

    @Test
    public void videoSkipTapClosesWithTheSkipReason() throws Exception {
        // The video lasts 15 s, so it is still playing at the one-second mark; this checks a skip
        // during playback.
        View skip = show("vast", 15000);
        ShowSupport.tap(box.getRootView(), skip);
        assertEquals(List.of("show", "close 1"), calls);
    }

    @Test
    public void secondLoadWithinSixSecondsIsRefused() throws Exception {
        Activity host = ShowSupport.start("html", 0);
        // The same code id is loaded twice back to back. The first success only sets ad, so calls
        // can hold nothing but the refusal code.
        load(host, "splash_again");
        load(host, "splash_again");
        assertTrue(SdkTestSupport.await(() -> !calls.isEmpty()));
        assertEquals(List.of("error " + BxErrorCode.AD_REQUEST_TOO_FREQUENT.getCode()), calls);
    }
}

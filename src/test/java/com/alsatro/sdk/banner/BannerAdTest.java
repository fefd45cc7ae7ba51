/*
 * Checks that a banner loads and shows on both load paths the served config can select.
 * showAndClose sets the path through a system property, starts the host again, and waits until the
 * applied config reports the same flag. It then loads the banner, checks the class name of the
 * returned ad, and attaches its template view, expecting a show and then a close. Each test makes
 * two rounds, one with an HTML creative and one with VAST: the load path decides the ad's class,
 * and the creative decides the view ids.
 */
package com.alsatro.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.config4.ConfigRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** A banner loads through BlueXSdk on either load path and shows its HTML page or its video. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class BannerAdTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @After
    public void clear() {
        ShowSupport.clearSettings();
    }

    /** Loads one banner on the given path, puts its view on screen, then closes it. */
    private void showAndClose(String creative, boolean refactorPath, String expectedHandle, int parentId, int closeId) throws Exception {
        // Cleared because each test runs two rounds, and the assertions expect only this round's
        // events.
        calls.clear();
        // the load path comes from the served config, so the copy of it that a second start applies on
        // the SDK's executor says the same
        System.setProperty("stub.bluex.bannerRefactor", String.valueOf(refactorPath));
        // The second argument is the video length in ms, which outlasts the 1.5 s run below.
        Activity host = ShowSupport.start(creative, 10000);
        // Waits for the applied flag to match, so loadBannerAd takes the intended path and not one
        // left from an earlier config.
        assertTrue(SdkTestSupport.await(
                () -> ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().isBannerLoadRefactorEnabled() == refactorPath));
        // A one-element array lets the anonymous listener store the result, since a captured local
        // must be effectively final.
        BXTemplateAd[] ad = new BXTemplateAd[1];
        BlueXSdk.getInstance().loadBannerAd(host, new BXAdConfig().setCodeId("banner_1"), new BXBannerAdListener() {
            @Override public void onSuccess(BXTemplateAd a) { ad[0] = a; }
            @Override public void onFailed(int code, String message) { calls.add("failed " + message); }
        });
        assertTrue(SdkTestSupport.await(() -> ad[0] != null || !calls.isEmpty()));
        assertNotNull(calls.toString(), ad[0]);
        // The class name prefix shows which path built the ad, e.g.
        // com.alsatro.sdk.banner2.VideoBidListener for a refactored video banner.
        assertTrue(ad[0].getClass().getName(), ad[0].getClass().getName().startsWith(expectedHandle));
        ad[0].setTemplateAdListener(new BXTemplateAd.AdListener() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdClick() { calls.add("click"); }
        });

        View banner = ad[0].getTemplateView();
        // The root id tells HTML from video: bx_ads_banner_parent or bx_ads_banner_video_parent.
        assertEquals(parentId, banner.getId());
        FrameLayout box = new FrameLayout(host);
        host.setContentView(box);
        // A fixed 320 by 50 size so the banner gets laid out inside the box.
        box.addView(banner, new FrameLayout.LayoutParams(320, 50));
        // After 1.5 s of looper time, show must have been reported exactly once.
        ShowSupport.run(1500, box);
        assertEquals(List.of("show"), calls);

        // No looper run comes before the next assert, so the close button must report onAdClose at
        // once.
        banner.findViewById(closeId).performClick();
        assertEquals(List.of("show", "close"), calls);
    }

    @Test
    public void legacyPathShowsHtmlAndVideo() throws Exception {
        showAndClose("html", false, "com.alsatro.sdk.adtypes.BannerAd2", R.id.bx_ads_banner_parent, R.id.bx_ads_banner_close);
        showAndClose("vast", false, "com.alsatro.sdk.adtypes.BannerAd2", R.id.bx_ads_banner_video_parent, R.id.bx_ads_banner_video_close);
    }

    @Test
    public void refactoredPathShowsHtmlAndVideo() throws Exception {
        showAndClose("html", true, "com.alsatro.sdk.banner2.ImageBidListener", R.id.bx_ads_banner_parent, R.id.bx_ads_banner_close);
        showAndClose("vast", true, "com.alsatro.sdk.banner2.VideoBidListener", R.id.bx_ads_banner_video_parent, R.id.bx_ads_banner_video_close);
    }
}

/*
 * Checks the overlays on a rewarded video. With the ERID data and the CTA banner turned on, the
 * test loads a rewarded ad, shows it, and works inside the RewardVideoPlayActivity it starts. It
 * checks the disclaimer text and opens the advertiser popup from the icon. It then checks the CTA
 * banner's button and title, and that a tap reports one click and opens WebViewActivity. Only
 * clicks and load or render failures are recorded in calls, and clear resets the settings
 * afterwards.
 */
package com.alsatro.sdk.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.adtype.reward.ui.RewardVideoPlayActivity;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** The ERID disclaimer and advertiser popup, and the CTA banner over a playing video. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class AdOverlaysTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private BXTemplateAd ad;

    @After
    public void clear() {
        ShowSupport.clearSettings();
    }

    @Test
    public void disclaimerAdvertiserPopupAndCtaBanner() throws Exception {
        // Both flags are set before ShowSupport.start so the ad answer carries the ERID data and
        // the CTA banner.
        System.setProperty("stub.bluex.erid", "true");
        System.setProperty("stub.bluex.ctaBanner", "true");
        // A 20 s video, still playing after the 2 s run below.
        Activity host = ShowSupport.start("vast", 20000);
        BlueXSdk.getInstance().loadRewardVideoAd(host, new BXAdConfig().setCodeId("reward_erid"), new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd a) { }
            // The ad is kept only once it has rendered, since showRewardVideoAd is called on it.
            @Override public void onRenderSuccess(BXTemplateAd a) { ad = a; }
            @Override public void onLoadFailed(int code, String message) { calls.add("failed"); }
            @Override public void onRenderFail(int code, String message) { calls.add("failed"); }
        });
        assertTrue(SdkTestSupport.await(() -> ad != null || !calls.isEmpty()));
        assertNotNull(ad);
        ad.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
            @Override public void onAdShow() { }
            @Override public void onAdClose() { }
            @Override public void onAdClick() { calls.add("click"); }
            @Override public void onVideoError() { }
            @Override public void onAdVideoStart() { }
            @Override public void onAdVideoEnd() { }
            @Override public void onRewardArrived(boolean verified, Bundle extra) { }
        });
        ad.showRewardVideoAd(host);
        // showRewardVideoAd starts the player activity, and ShowSupport.started gives the launched
        // instance.
        RewardVideoPlayActivity page = ShowSupport.started(RewardVideoPlayActivity.class).get();
        View root = ShowSupport.root(page);
        // Two seconds of looper time let the video start and the overlays appear.
        ShowSupport.run(2000, root);

        TextView disclaimer = page.findViewById(R.id.bx_ads_erid_text);
        assertTrue(disclaimer.isShown());
        assertTrue(disclaimer.getText().toString(), disclaimer.getText().toString().startsWith("Ad. Stand-in advertiser, ERID"));
        // Tapping the icon opens a PopupWindow, read back as the latest one the application shadow
        // recorded.
        page.findViewById(R.id.bx_ads_erid_icon).performClick();
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView info = popup.getContentView().findViewById(R.id.bx_ads_erid_info);
        assertTrue(info.getText().toString().startsWith("Stand-in advertiser, ERID"));
        // Dismissed before the CTA checks.
        popup.dismiss();

        View cta = page.findViewById(R.id.bx_ads_cta_banner_btn);
        assertNotNull("the CTA banner shows once the video plays", cta);
        assertEquals("INSTALL", ((TextView) cta).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.bx_ads_cta_banner_title)).getText().toString().startsWith("Stand-in video"));
        // One tap on the CTA must report exactly one click and start WebViewActivity.
        cta.performClick();
        ShowSupport.run(200, root);
        assertEquals(List.of("click"), calls);
        Intent landing = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
    }
}

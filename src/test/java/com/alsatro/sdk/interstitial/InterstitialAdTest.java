/*
 * Drives one interstitial from load to close against the stub server. show() loads an ad for code
 * id inter_1 and waits until it renders or fails. It then attaches a listener that appends each
 * callback's name to calls, shows the ad on the host activity and returns the newest dialog. Each
 * test then moves time forward with ShowSupport.run on that dialog's decor view, checks the order
 * of the recorded callbacks and which views are visible, and checks the activity started on a
 * click. ShowSupport.start is given the creative kind, "vast" or "html", and clear() resets the
 * settings it leaves behind.
 */
package com.alsatro.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** An interstitial loads through BlueXSdk and shows in its dialog: video with skip, or an HTML page. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class InterstitialAdTest {
    /**
     * Callback names in arrival order. The await predicate reads this list while callbacks add to
     * it, and the assertions compare it for equality with List.of.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Set only by onRenderSuccess. If the load succeeds but rendering never does, this stays null
     * and show() fails at its assertNotNull.
     */
    private BXTemplateAd ad;

    @After
    public void clear() {
        // Resets the settings that ShowSupport.start stored, so the next test starts from a clean
        // state.
        ShowSupport.clearSettings();
    }

    /**
     * The dialog returned is whichever one ShadowDialog recorded last when showInteractionAd
     * returns.
     */
    private Dialog show(Activity host) throws InterruptedException {
        BlueXSdk.getInstance().loadInteractionAd(host, new BXAdConfig().setCodeId("inter_1"), new BXInteractionAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd a) { calls.add("loaded"); }
            @Override public void onRenderSuccess(BXTemplateAd a) { ad = a; }
            // Both failure callbacks record an entry starting with "failed ", so the await below
            // stops on either kind of failure instead of waiting out its timeout.
            @Override public void onLoadFailed(int code, String message) { calls.add("failed " + message); }
            @Override public void onRenderFailed(int code, String message) { calls.add("failed " + message); }
        });
        assertTrue(SdkTestSupport.await(() -> ad != null || calls.stream().anyMatch(c -> c.startsWith("failed"))));
        // The message is the calls list, so a failure shows which callbacks did arrive.
        assertNotNull(calls.toString(), ad);
        // The listener is attached before showInteractionAd, so onAdShow and onAdVideoStart land
        // in calls.
        ad.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdClick() { calls.add("click"); }
            @Override public void onVideoError() { calls.add("error"); }
            @Override public void onAdVideoStart() { calls.add("start"); }
            @Override public void onAdVideoEnd() { calls.add("end"); }
        });
        ad.showInteractionAd(host);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoSkipsAfterTheDelayAndOpensTheLandingPageOnClick() throws Exception {
        Dialog dialog = show(ShowSupport.start("vast", 20000));
        // A "vast" host produces the video dialog.
        assertTrue(dialog instanceof RewardVideoDialog);
        View root = dialog.getWindow().getDecorView();
        View skip = dialog.findViewById(R.id.bx_ads_skip_fl);

        ShowSupport.run(3000, root);
        // After 3 s only loaded, show and start are recorded; onRenderSuccess adds no entry of its
        // own.
        assertEquals(List.of("loaded", "show", "start"), calls);
        assertFalse(skip.isShown());
        // skip is offered once the video has played 5 s and the configured delay (5 s) has passed
        ShowSupport.run(8000, root);
        // The two runs advance 11 s in total, which is past the point named above, so the skip
        // control is now visible.
        assertTrue(skip.isShown());

        // A click on the video area reports click and starts WebViewActivity, with the landing URL
        // in the "web_url" extra.
        dialog.findViewById(R.id.bx_ads_reward_video_parent).performClick();
        assertTrue(calls.toString(), calls.contains("click"));
        Intent landing = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("web_url").contains("/landing?id="));

        // Skipping doesn't close the dialog. The close button only becomes visible after a further
        // 4 s.
        ShowSupport.tap(root, skip);
        ShowSupport.run(4000, root);
        View close = dialog.findViewById(R.id.bx_ads_reward_video_close);
        assertTrue(close.isShown());
        ShowSupport.tap(root, close);
        // Closing reports close and dismisses the dialog.
        assertTrue(calls.toString(), calls.contains("close"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void htmlPageShowsAndCloses() throws Exception {
        // An "html" host produces InterstitialImgDialog instead of the video dialog.
        Dialog dialog = show(ShowSupport.start("html", 6000));
        assertTrue(dialog instanceof InterstitialImgDialog);
        ShowSupport.run(6000, dialog.getWindow().getDecorView());
        // show is recorded only after the page has had 6 s to run.
        assertTrue(calls.toString(), calls.contains("show"));

        dialog.findViewById(R.id.bx_ads_reward_img_close).performClick();
        assertTrue(calls.toString(), calls.contains("close"));
        assertFalse(dialog.isShowing());
    }
}

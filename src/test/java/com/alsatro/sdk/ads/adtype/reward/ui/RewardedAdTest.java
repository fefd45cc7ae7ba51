/*
 * Loads a rewarded ad through BlueXSdk, shows it and checks the listener calls and page lifecycle
 * for VAST video and HTML creatives. The load helper records load results into calls, keeps the
 * rendered ad, and then sets a RewardAdListener that records show, video, reward and close in the
 * order they arrive. Tests show the ad with showRewardVideoAd, take the started page from
 * ShowSupport.started, advance time with ShowSupport.run, and close with a tap or click. The end
 * card test builds a SingleNativeEndCard directly, with no load. clear removes the ShowSupport
 * properties after each test.
 */
package com.alsatro.sdk.ads.adtype.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.endcard.SingleNativeEndCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** A rewarded ad loads through BlueXSdk, shows on its page, and rewards on close. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class RewardedAdTest {
    /**
     * Thread-safe because callbacks can come from other threads. Several tests assert the exact
     * order of its entries.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private BXTemplateAd ad;

    @After
    public void clear() {
        ShowSupport.clearSettings();
    }

    /**
     * Fails the test, printing calls, when no ad renders. The reward listener is set only after
     * rendering, so during load calls holds only loaded or failed entries.
     */
    private void load(Activity host) throws InterruptedException {
        BlueXSdk.getInstance().loadRewardVideoAd(host, new BXAdConfig().setCodeId("reward_1"), new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd a) { calls.add("loaded"); }
            @Override public void onRenderSuccess(BXTemplateAd a) { ad = a; }
            @Override public void onLoadFailed(int code, String message) { calls.add("failed " + message); }
            @Override public void onRenderFail(int code, String message) { calls.add("failed " + message); }
        });
        assertTrue(SdkTestSupport.await(() -> ad != null || calls.stream().anyMatch(c -> c.startsWith("failed"))));
        assertNotNull(calls.toString(), ad);
        ad.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdClick() { calls.add("click"); }
            @Override public void onVideoError() { calls.add("error"); }
            @Override public void onAdVideoStart() { calls.add("start"); }
            @Override public void onAdVideoEnd() { calls.add("end"); }
            @Override public void onRewardArrived(boolean verified, Bundle extra) { calls.add("reward " + verified); }
        });
    }

    @Test
    public void videoPlaysThenRewardsOnClose() throws Exception {
        // A VAST creative whose video plays for 6000 ms.
        Activity host = ShowSupport.start("vast", 6000);
        load(host);
        ad.showRewardVideoAd(host);
        RewardVideoPlayActivity page = ShowSupport.started(RewardVideoPlayActivity.class).get();

        // 12000 ms covers the 6000 ms video; the exact list that follows shows no reward is given
        // before the close.
        ShowSupport.run(12000, ShowSupport.root(page));
        assertEquals(List.of("loaded", "show", "start", "end"), calls);
        // The complete tracker goes out as a /track request whose query ends in e=complete; it is
        // sent off the main thread, hence the await.
        assertTrue(SdkTestSupport.await(() -> ShowSupport.received("/track").stream().anyMatch(r -> r.query.endsWith("e=complete"))));
        // the end card follows the video
        assertTrue(page.endCardView.getChildCount() > 0);

        // The tap adds the verified reward and then the close, in that order, and finishes the
        // page.
        ShowSupport.tap(ShowSupport.root(page), page.closeButton);
        assertEquals(List.of("loaded", "show", "start", "end", "reward true", "close"), calls);
        assertTrue(page.isFinishing());
    }

    @Test
    public void endCardSendsEveryCreativeViewTracker() throws Exception {
        Activity host = ShowSupport.start("vast", 6000);
        // an end card companion with a creativeView tracker for each of two measurement parties
        List<Companion.TrackingEvents.Tracking> trackers = new ArrayList<>();
        // Two trackers that differ only in their party parameter, so each one is a separate /track
        // request.
        for (String party : new String[]{"a", "b"}) {
            Companion.TrackingEvents.Tracking tracking = new Companion.TrackingEvents.Tracking();
            tracking.setEvent("creativeView");
            tracking.setUrl("https://sdk-oversea.adserver.example/track?id=endcard&e=creativeView&party=" + party);
            trackers.add(tracking);
        }
        Companion companion = new Companion();
        companion.setTrackingEvents(new Companion.TrackingEvents());
        companion.getTrackingEvents().setTrackingList(trackers);
        MultiCreativeMaterial material = new MultiCreativeMaterial();
        material.setFirstEndCard(companion);

        SingleNativeEndCard card = new SingleNativeEndCard(material);
        card.setContextAndContainer(host, new FrameLayout(host));
        // Uses the ad id endcard, matching the id in the tracker URLs.
        card.setAdData("endcard", 1.0, null, null);
        card.show();
        // Done when two /track requests with id=endcard have arrived, one for each tracker.
        assertTrue(SdkTestSupport.await(() -> ShowSupport.received("/track").stream().filter(r -> r.query.startsWith("id=endcard")).count() == 2));
    }

    @Test
    public void htmlPageRewardsOnClose() throws Exception {
        // An HTML creative; the 7000 ms run passes the 6000 ms setting before the close button is
        // clicked.
        Activity host = ShowSupport.start("html", 6000);
        load(host);
        ad.showRewardVideoAd(host);
        RewardImgPlayActivity page = ShowSupport.started(RewardImgPlayActivity.class).get();

        ShowSupport.run(7000, ShowSupport.root(page));
        assertTrue(calls.toString(), calls.contains("show"));
        page.findViewById(R.id.bx_ads_reward_img_close).performClick();
        // containsAll does not check order, only that both the verified reward and the close
        // arrived.
        assertTrue(calls.toString(), calls.containsAll(List.of("reward true", "close")));
        assertTrue(page.isFinishing());
    }

    @Test
    public void htmlPageRecreatedStillReportsTheClose() throws Exception {
        Activity host = ShowSupport.start("html", 6000);
        load(host);
        ad.showRewardVideoAd(host);
        // Only 1 s into the page, well before the 6000 ms setting, the page is recreated as on a
        // configuration change.
        ActivityController<RewardImgPlayActivity> controller = ShowSupport.started(RewardImgPlayActivity.class);
        ShowSupport.run(1000, ShowSupport.root(controller.get()));

        controller.recreate();
        // The recreated page finishes itself and the close is still reported; the reward is not
        // checked here.
        assertTrue(controller.get().isFinishing());
        assertTrue(calls.toString(), calls.contains("close"));
    }

    @Test
    public void nextPageStillRewardsWhenTheClosedOneIsDestroyedAfterItStarts() throws Exception {
        // the next ad comes from the network, not from the cache
        System.setProperty("stub.bluex.cache", "false");
        Activity host = ShowSupport.start("html", 6000);
        load(host);
        ad.showRewardVideoAd(host);
        ActivityController<RewardImgPlayActivity> first = ShowSupport.started(RewardImgPlayActivity.class);
        // The first page runs for 7000 ms and is then closed, but not destroyed.
        ShowSupport.run(7000, ShowSupport.root(first.get()));
        first.get().findViewById(R.id.bx_ads_reward_img_close).performClick();

        // the game shows its next ad before the closed page is destroyed
        ad = null;
        // Cleared so the following assertions see only the calls of the second ad.
        calls.clear();
        load(host);
        ad.showRewardVideoAd(host);
        RewardImgPlayActivity second = ShowSupport.started(RewardImgPlayActivity.class).get();
        // The first page is destroyed only after the second has started; its teardown must not
        // stop the second page's reward or close.
        first.pause().stop().destroy();
        ShowSupport.run(7000, ShowSupport.root(second));
        // a user's second close tap comes more than the double-tap time after the first
        com.alsatro.sdk.device.ClickThrottle.lastClickId = -1;
        second.findViewById(R.id.bx_ads_reward_img_close).performClick();
        assertTrue(calls.toString(), calls.containsAll(List.of("reward true", "close")));
    }

    @Test
    public void pageLeftBeforeCloseGivesNoReward() throws Exception {
        Activity host = ShowSupport.start("vast", 6000);
        load(host);
        ad.showRewardVideoAd(host);
        ActivityController<RewardVideoPlayActivity> controller = ShowSupport.started(RewardVideoPlayActivity.class);
        RewardVideoPlayActivity page = controller.get();
        // 2000 ms into the 6000 ms video.
        ShowSupport.run(2000, ShowSupport.root(page));
        // the back key is held while the video plays
        assertTrue(page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));

        // Destroying the page while the video still plays must report the close with no reward
        // entry at all.
        controller.pause().stop().destroy();
        assertTrue(calls.toString(), calls.contains("close"));
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("reward")));
    }
}

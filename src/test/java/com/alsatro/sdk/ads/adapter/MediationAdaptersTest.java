/*
 * Runs the load and show flow of AdMob, MAX, TopOn, AnyThink and TradPlus with a BlueX adapter
 * class named for each, and checks that the callbacks reach the mediation listener. Each test sets
 * system properties giving that network's adapter class and placement, calls ShowSupport.start to
 * pick the creative kind and video length, start the SDK and get a host Activity, and then awaits
 * the load result. Showing is driven by ShowSupport.run, which steps the screen the format opened,
 * and ends with a close click or tap. Every callback is appended to the events list and checked by
 * prefix. clear removes all the properties after each test.
 */
package com.alsatro.sdk.ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.adapter.max.MaxNetworkAdapter;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.adtype.reward.ui.RewardVideoPlayActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.secmtp.sdk.core.api.StubAnyThink;
import com.thinkup.core.api.StubTopOn;
import com.tradplus.ads.base.StubTradPlus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubRunner;

/** BlueX ads load and show inside AdMob, MAX, TopOn (and its AnyThink API) and TradPlus, each loading the project's adapter. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class MediationAdaptersTest {
    /**
     * A copy-on-write list, so the test thread can read it through has and toString while
     * callbacks on other threads add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void clear() {
        ShowSupport.clearSettings();
        // Clears both properties for all five networks, whichever one the test set.
        for (String network : new String[]{"admob", "max", "topon", "anythink", "tradplus"}) {
            System.clearProperty("stub.ads.adapter." + network);
            System.clearProperty("stub.ads.placement." + network);
        }
    }

    /**
     * Matches by prefix, so has("loaded") also matches an entry such as "loaded BlueX splash_topon
     * bid 1.0 USD".
     */
    private boolean has(String event) {
        return events.stream().anyMatch(e -> e.startsWith(event));
    }

    @Test
    public void admobLoadsAndShowsABlueXRewardedVideo() throws Exception {
        System.setProperty("stub.ads.adapter.admob", "com.alsatro.sdk.ads.adapter.admob.AdmobNetworkAdapter");
        System.setProperty("stub.ads.placement.admob", "reward_admob");
        // A VAST creative whose video plays for 6000 ms.
        Activity host = ShowSupport.start("vast", 6000);
        RewardedAd[] loaded = new RewardedAd[1];
        RewardedAd.load(host, "ca-app-pub-0/1", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd ad) { loaded[0] = ad; }
            @Override public void onAdFailedToLoad(LoadAdError error) { events.add("failed " + error); }
        });
        // Stops waiting on success or failure; the assertNotNull that follows prints the failure
        // entry as its message.
        assertTrue(SdkTestSupport.await(() -> loaded[0] != null || !events.isEmpty()));
        assertNotNull(events.toString(), loaded[0]);
        // The response info names the adapter class, which shows AdMob served the ad through the
        // BlueX adapter.
        assertEquals(AdmobNetworkAdapterName(), loaded[0].getResponseInfo().getMediationAdapterClassName());

        loaded[0].show(host, reward -> events.add("reward"));
        // Showing starts the reward video page; started returns null if some other Activity was
        // asked for, which would fail on get.
        RewardVideoPlayActivity page = ShowSupport.started(RewardVideoPlayActivity.class).get();
        // 12000 ms covers the whole 6000 ms video before the close tap, so the reward callback has
        // to arrive by the time the tap is handled.
        ShowSupport.run(12000, ShowSupport.root(page));
        ShowSupport.tap(ShowSupport.root(page), page.closeButton);
        assertTrue(events.toString(), has("reward"));
    }

    private static String AdmobNetworkAdapterName() {
        return "com.alsatro.sdk.ads.adapter.admob.AdmobNetworkAdapter";
    }

    @Test
    public void maxLoadsAndShowsABlueXInterstitial() throws Exception {
        System.setProperty("stub.ads.adapter.max", "com.alsatro.sdk.ads.adapter.max.MaxNetworkAdapter");
        System.setProperty("stub.ads.placement.max", "inter_max");
        // the app starts MAX before its Activity shows, so MAX knows the Activity to hand its adapter
        AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        Activity host = ShowSupport.start("html", 6000);
        MaxInterstitialAd ad = new MaxInterstitialAd("max-unit");
        ad.setListener(new MaxAdListener() {
            // Records the network name with the load, so the entry shows which network's ad MAX
            // loaded.
            @Override public void onAdLoaded(MaxAd maxAd) { events.add("loaded " + maxAd.getNetworkName()); }
            @Override public void onAdDisplayed(MaxAd maxAd) { events.add("shown"); }
            @Override public void onAdHidden(MaxAd maxAd) { events.add("hidden"); }
            @Override public void onAdClicked(MaxAd maxAd) { events.add("clicked"); }
            @Override public void onAdLoadFailed(String unit, MaxError error) { events.add("failed " + error); }
            @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { events.add("show failed " + error); }
        });
        ad.loadAd();
        // Stops waiting at the first event of any kind; the next line then requires that event to
        // be a load.
        assertTrue(SdkTestSupport.await(() -> !events.isEmpty()));
        assertTrue(events.toString(), has("loaded"));

        ad.showAd(host);
        // Runs the looper for 500 ms so the interstitial dialog exists before getLatestDialog
        // reads it.
        ShowSupport.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's decor view is passed so that Device steps the dialog's views, not the
        // host's.
        ShowSupport.run(6000, dialog.getWindow().getDecorView());
        assertTrue(events.toString(), has("shown"));
        dialog.findViewById(R.id.bx_ads_reward_img_close).performClick();
        // Runs the looper for 200 ms after the close click before the hidden callback is checked.
        ShowSupport.run(200);
        assertTrue(events.toString(), has("hidden"));
    }

    @Test
    public void maxHearsTheAdapterInitFailWithoutAnActivity() {
        List<MaxAdapter.InitializationStatus> status = new CopyOnWriteArrayList<>();
        // Initializes with null parameters and no Activity; the callback must report exactly one
        // status, a failure.
        new MaxNetworkAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()))
                .initialize(null, null, (result, message) -> status.add(result));
        assertEquals(List.of(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE), status);
    }

    @Test
    public void topOnBidsWithABlueXSplashAndShowsIt() throws Exception {
        System.setProperty("stub.ads.adapter.topon", "com.alsatro.sdk.ads.adapter.topon.TopOnSplashAd");
        System.setProperty("stub.ads.placement.topon", "splash_topon");
        // A video time of 0 is passed because the HTML splash plays no video.
        Activity host = ShowSupport.start("html", 0);
        StubTopOn.load(host, (event, detail) -> events.add(event + " " + detail));
        assertTrue(SdkTestSupport.await(() -> !events.isEmpty()));
        // The load detail must name BlueX, the placement, and a bid of 1.0 USD.
        assertTrue(events.toString(), has("loaded BlueX splash_topon bid 1.0 USD"));

        StubTopOn.show(host, (event, detail) -> events.add(event));
        View root = ShowSupport.root(host);
        // The splash must show within 1 s and then close by itself within the next 5 s, with no
        // tap.
        ShowSupport.run(1000, root);
        assertTrue(events.toString(), has("shown"));
        ShowSupport.run(5000, root);
        assertTrue(events.toString(), has("closed"));
    }

    @Test
    public void anyThinkBidsWithABlueXInterstitialAndShowsIt() throws Exception {
        System.setProperty("stub.ads.adapter.anythink", "com.alsatro.sdk.ads.adapter.anythink.TopOnATInteractionAd");
        System.setProperty("stub.ads.placement.anythink", "inter_anythink");
        Activity host = ShowSupport.start("html", 0);
        StubAnyThink.load(host, (event, detail) -> events.add(event + " " + detail));
        assertTrue(SdkTestSupport.await(() -> !events.isEmpty()));
        assertTrue(events.toString(), has("loaded BlueX inter_anythink bid 1.0 USD"));

        StubAnyThink.show(host, (event, detail) -> events.add(event));
        // Runs the looper for 500 ms so that the interstitial dialog exists, as in the MAX test.
        ShowSupport.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShowSupport.run(6000, dialog.getWindow().getDecorView());
        assertTrue(events.toString(), has("shown"));
        dialog.findViewById(R.id.bx_ads_reward_img_close).performClick();
        // Checked right after performClick with no looper run, so the closed callback must arrive
        // inside the click handling.
        assertTrue(events.toString(), has("closed"));
    }

    @Test
    public void tradPlusBidsWithABlueXBannerAndShowsIt() throws Exception {
        System.setProperty("stub.ads.adapter.tradplus", "com.alsatro.sdk.ads.adapter.tradplus.TPBannerAd");
        System.setProperty("stub.ads.placement.tradplus", "banner_tradplus");
        Activity host = ShowSupport.start("html", 0);
        // Gives the host a content view before loading; the banner is then looked for under the
        // host's root view.
        host.setContentView(new FrameLayout(host));
        StubTradPlus.load(host, (event, detail) -> events.add(event + " " + detail));
        // Waits for either outcome, then requires the bid event with an ecpm of 1.0 as well as a
        // successful load.
        assertTrue(SdkTestSupport.await(() -> has("loaded") || has("load_failed")));
        assertTrue(events.toString(), has("bid {ecpm=1.0"));
        assertTrue(events.toString(), has("loaded"));

        StubTradPlus.show(host, (event, detail) -> events.add(event));
        View root = ShowSupport.root(host);
        ShowSupport.run(1000, root);
        // The banner's parent view must be in the host's hierarchy after 1 s of running.
        assertNotNull(root.findViewById(R.id.bx_ads_banner_parent));
        assertTrue(events.toString(), has("shown"));
    }
}

package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.alsatro.sdk.SdkTestSupport;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;
import com.google.gson.Gson;
import com.jh.configmanager.LocalConfigManager;
import com.jh.sdk.AdzManager;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adlistener.AdListener2;
import adlistener.AdListenerCallback;
import adlistener.BannerListener;
import gson.config.bean.local.AdzConfig;
import lorveno.AdPlatDistribConfig;
import lorveno.RewardAdzConfig;
import stub.ads.StubAdActivity;
import stub.host.Device;
import stub.server.BiddingHandler;

/**
 * Each adapter family as the mediation core drives it: a config whose slot names only that family
 * (waterfall or bidder), the game's load through AdzManager, the show, and the callbacks the game
 * gets; then the rules the families rest on (bid price notices, errors, timeouts).
 */
@RunWith(FreshAppRunner.class)
public class AdapterFamiliesTest {
    private static final List<String> FULL_SCREEN = Arrays.asList("onAdLoad", "onTryShowSuccess", "onShowAd", "onCloseAd");
    private static final List<String> REWARDED = Arrays.asList("onAdLoad", "onTryShowSuccess", "onShowAd", "onVideoRewarded", "onCloseAd");
    private static final List<String> BANNER = Arrays.asList("onReceiveAdSuccess", "onShowAd");

    private final List<String> events = new ArrayList<>();
    private Activity act;

    @After
    public void clearSettings() {
        for (String key : new String[]{"stub.ads.adapter.max", "stub.ads.fill.vungle"}) {
            System.clearProperty(key);
        }
        BiddingHandler.clear();
    }

    @Test
    public void maxInterstitialWithOpenWrapInsideMax() throws Exception {
        System.setProperty("stub.ads.adapter.max", "com.applovin.mediation.adapters.PubmaticCustomAdapter");
        interstitial("max");
        assertTrue(PubmaticInitManager.getInstance().isInit());
    }

    @Test
    public void admobC2SInterstitialAndAdVantaStart() throws Exception {
        interstitial("admob");
        await(() -> AdVantaInitAdapter.getInstance().isInit(), () -> { });
        assertTrue(AdVantaInitAdapter.getInstance().isInit());
    }

    @Test
    public void mintegralRewarded() throws Exception {
        rewarded("mintegral");
    }

    @Test
    public void vungleInterstitial() throws Exception {
        interstitial("vungle");
    }

    /** The S2S banner (790) hidden ends once: one close, not one more from each clean-up it sets off. */
    @Test
    public void vungleS2SBannerClosesOnceWhenHidden() throws Exception {
        banner("vungle");
        AdzManager.getInstance().hiddenBanner();
        run(500);
        assertEquals(events.toString(), 1, events.stream().filter("onCloseAd"::equals).count());
    }

    @Test
    public void fyberBanner() throws Exception {
        banner("fyber");
    }

    @Test
    public void inmobiRewarded() throws Exception {
        rewarded("inmobi");
    }

    @Test
    public void levelPlayRewarded() throws Exception {
        rewarded("levelplay");
    }

    @Test
    public void unityRewarded() throws Exception {
        rewarded("unity");
    }

    /** A Unity video the user skips after it started closes without completion or reward. */
    @Test
    public void unitySkippedVideoIsNotRewarded() throws Exception {
        start(family("unity"));
        AdPlatDistribConfig plat = new AdPlatDistribConfig();
        plat.platId = UnityInterstitialVideoAdapter.ADPLAT_ID;
        UnityInterstitialVideoAdapter adapter = new UnityInterstitialVideoAdapter(act, new RewardAdzConfig(4, "VIDEO"), plat, listener(AdListenerCallback.class));
        java.lang.reflect.Field field = UnityInterstitialVideoAdapter.class.getDeclaredField("unityAdsShowListener");
        field.setAccessible(true);
        IUnityAdsShowListener show = (IUnityAdsShowListener) field.get(adapter);
        show.onUnityAdsShowStart("unity-rewarded");
        show.onUnityAdsShowComplete("unity-rewarded", UnityAds.UnityAdsShowCompletionState.SKIPPED);
        assertEquals(Arrays.asList("onVideoStarted", "onVideoAdClosed"), events);
    }

    @Test
    public void lineRewarded() throws Exception {
        rewarded("line");
    }

    /** Consent: an EEA user who declined personal ads has the Five SDK started for non-personalized ads. */
    @Test
    public void lineStartsNonPersonalizedForAnEeaUserWhoDeclined() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE).edit()
                .putBoolean("ump_is_eur", true).putBoolean("ump_user_consent", false).commit();
        start(family("line"));
        AdzManager.getInstance().initVideo(act, listener(AdListener2.class));
        AdzManager.getInstance().loadVideo();
        await(() -> LineInitManager.getInstance().isInit(), () -> AdzManager.getInstance().loadVideo());
        assertEquals(NeedGdprNonPersonalizedAdsTreatment.TRUE,
                LineInitManager.getInstance().getAndNoCreateFiveAdConfig("", false, false, null).needGdprNonPersonalizedAdsTreatment);
    }

    @Test
    public void maticooS2SRewarded() throws Exception {
        rewarded("maticoo");
    }

    @Test
    public void molocoS2SInterstitial() throws Exception {
        interstitial("moloco");
    }

    @Test
    public void bidMachineC2SInterstitial() throws Exception {
        interstitial("bidmachine");
    }

    @Test
    public void metaS2SNativeBanner() throws Exception {
        banner("meta");
    }

    @Test
    public void bluexBanner() throws Exception {
        banner("bluex");
    }

    /**
     * Bid price handling: the winning OpenRTB bid is told its win and billed at its price once shown;
     * its texts and button show beside the picture, and the button takes the click.
     */
    @Test
    public void ortbS2SNativeBannerRendersTheBidAndSendsItsNotices() throws Exception {
        banner("ortb");
        await(() -> BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("bill")), () -> { });
        assertTrue(BiddingHandler.NOTICES.toString(), BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("win") && n.contains("price=1.0")));
        assertTrue(BiddingHandler.NOTICES.toString(), BiddingHandler.NOTICES.stream().anyMatch(n -> n.startsWith("bill") && n.contains("price=1.0")));
        ArrayList<View> open = new ArrayList<>();
        act.getWindow().getDecorView().findViewsWithText(open, "Open", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(open.toString(), open.size() == 1 && open.get(0).getGlobalVisibleRect(new Rect()));
        open.get(0).performClick();
        assertTrue(events.toString(), events.contains("onClickAd"));
    }

    @Test
    public void pangleAndBigoStartFromTheSdkRegistry() throws Exception {
        start(family("init-only"));
        await(() -> PangleInitManager.getInstance().isInit() && BigoInitManager.getInstance().isInit(), () -> { });
        assertTrue(PangleInitManager.getInstance().isInit());
        assertTrue(BigoInitManager.getInstance().isInit());
    }

    /** Error mapping: the network's no-fill reaches the game with its message. */
    @Test
    public void noFillReachesTheGameAsLoadFailed() throws Exception {
        System.setProperty("stub.ads.fill.vungle", "false");
        start(family("vungle"));
        AdzManager.getInstance().initInterstitial(act, listener(AdListener2.class));
        AdzManager.getInstance().loadInterstitial();
        await(() -> events.contains("onAdLoadFailed No fill"), () -> { });
        assertEquals(Arrays.asList("onAdLoadFailed No fill"), events);
    }

    /** An SDK that fails to start fails the request at once, not at the slot's request timeout. */
    @Test
    public void failedSdkStartFailsTheRequestBeforeTheTimeout() throws Exception {
        start(family("inmobi").replace("inmobi-account,", ","));
        AdzManager.getInstance().initVideo(act, listener(AdListener2.class));
        AdzManager.getInstance().loadVideo();
        run(7000);
        assertEquals(Arrays.asList("onAdLoadFailed init fail"), events);
        run(2000);
        assertEquals(Arrays.asList("onAdLoadFailed init fail"), events);
    }

    // ------------------------------------------------------------ the game's side

    private void interstitial(String family) throws Exception {
        start(family(family));
        AdzManager.getInstance().initInterstitial(act, listener(AdListener2.class));
        AdzManager.getInstance().loadInterstitial();
        await(() -> events.contains("onAdLoad"), () -> AdzManager.getInstance().loadInterstitial1());
        showAndClose(() -> AdzManager.getInstance().showInterstitial("test", listener(AdListener2.AdShowListener.class)));
        assertEquals(FULL_SCREEN, events.subList(0, Math.min(events.size(), FULL_SCREEN.size())));
    }

    private void rewarded(String family) throws Exception {
        start(family(family));
        AdzManager.getInstance().initVideo(act, listener(AdListener2.class));
        AdzManager.getInstance().loadVideo();
        await(() -> events.contains("onAdLoad"), () -> AdzManager.getInstance().loadVideo());
        showAndClose(() -> AdzManager.getInstance().showVideo("test", listener(AdListener2.AdShowListener.class)));
        events.remove("onVideoCompleted");
        assertEquals(REWARDED, events.subList(0, Math.min(events.size(), REWARDED.size())));
    }

    private void banner(String family) throws Exception {
        start(family(family));
        AdzManager.getInstance().initBanner(act, listener(BannerListener.class));
        AdzManager.getInstance().showBanner(0, true, 0);
        AdzManager.getInstance().loadBanner();
        await(() -> events.contains("onShowAd"), () -> AdzManager.getInstance().loadBanner());
        assertEquals(BANNER, events.subList(events.indexOf("onShowAd") - 1, events.indexOf("onShowAd") + 1));
    }

    private void showAndClose(Runnable show) throws InterruptedException {
        show.run();
        run(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no ad opened: " + events, next);
        Activity ad = Robolectric.buildActivity(StubAdActivity.class, next).setup().get();
        run(1500);
        ad.finish();
        run(500);
    }

    // ------------------------------------------------------------ config and app

    /** The config naming one family (test resources adzconfig/families, served as they are in runs). */
    private static String family(String name) throws java.io.IOException {
        try (java.io.InputStream in = AdapterFamiliesTest.class.getResourceAsStream("/adzconfig/families/" + name + ".json")) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The app started as AdsManagerHelper starts the ads, with this config in force. */
    private void start(String config) throws Exception {
        Device.playMedia(15000);
        SdkTestSupport.onlineApp();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        AdzManager manager = AdzManager.getInstance();
        manager.initConfig(act.getApplication());
        manager.adzConfigs = LocalConfigManager.getInstance().loadConfig(new Gson().fromJson(config, AdzConfig.class));
        manager.initAdsSdk(act.getApplication());
        run(500);
    }

    /** The game's listener: each callback by name; a failure with its message. */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String name = method.getName();
            events.add(name.equals("onAdLoadFailed") ? name + " " + args[1] : name);
            return null;
        }));
    }

    /**
     * Runs the main looper, the clock and the device until the condition holds (20 s of real time at
     * most), asking again every 5 s of the clock as the game does: an adapter whose SDK has not
     * started yet starts it on the first request and loads on a later one.
     */
    private void await(java.util.function.BooleanSupplier condition, Runnable askAgain) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        for (int i = 1; !condition.getAsBoolean() && System.currentTimeMillis() < end; i++) {
            if (i % 50 == 0) {
                askAgain.run();
            }
            step(100);
            Thread.sleep(20);
        }
    }

    private void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            step(100);
            Thread.sleep(5);
        }
    }

    private void step(long ms) {
        Device.step(act.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

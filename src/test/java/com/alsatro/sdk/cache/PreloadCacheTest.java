/*
 * Checks the preload cache at two levels. Directly, a CacheService built on a test loader refills
 * a UnifiedCacheManager for a type, and takeCached hands each ready entry out once. Through the
 * SDK, with caching on in the served config, a second rewarded load of the same code id is
 * answered even after the server stops filling. The pool test checks the DefaultCacheStrategy
 * limit, the highest-price-first order, that a cached splash ad is not handed out, and that an
 * entry is only served once its ad is ready. The strategy, the manager and the load counter are
 * instance fields, created again for each test.
 */
package com.alsatro.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.loader.AdLoader;
import com.alsatro.sdk.loader.AdLoaderFactory;
import com.alsatro.sdk.metrics4.UnifiedMetricsCollector;
import com.alsatro.sdk.model.LoadedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StubRunner;

/** The preload cache refills through the type's loader and serves each ready ad once, within its limits. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class PreloadCacheTest {
    /**
     * Shared by the manager and the service, so both apply the same limits.
     */
    private final DefaultCacheStrategy strategy = new DefaultCacheStrategy();
    private final UnifiedCacheManager cache = new UnifiedCacheManager(strategy);
    /**
     * Counts calls to the test loader; the skip test expects zero.
     */
    private final AtomicInteger loads = new AtomicInteger();

    private static LoadedAd ad(double price, boolean ready) {
        // An empty anonymous LoadedAd; only price, readiness and duration are set on it.
        LoadedAd ad = new LoadedAd() { };
        ad.setPrice(price);
        ad.setReady(ready);
        // The duration holds an absolute time 60 s from now, not a length.
        ad.setDuration(System.currentTimeMillis() + 60_000);
        return ad;
    }

    /** The rewarded loader as the formats register it: here it loads a ready ad at price 3. */
    private CacheService service(Application app) {
        // A new factory with only the rewarded loader registered, so no other type has a loader
        // here.
        AdLoaderFactory loaders = new AdLoaderFactory();
        loaders.registerLoader(AdType.REWARD_VIDEO, new AdLoader<LoadedAd, BXAdConfig, BXRewardAdListener>() {
            @Override public void load(Context context, BXAdConfig config, BXRewardAdListener listener, AdSession2 session) {
                loads.incrementAndGet();
                // Answers at once with a ready ad at price 3.0, the price the served entry must
                // carry.
                listener.onLoadSuccess(ad(3.0, true));
            }
            @Override public boolean isCacheable() { return true; }
            @Override public AdType getAdType() { return AdType.REWARD_VIDEO; }
        });
        return new CacheService(cache, strategy, loaders, new UnifiedMetricsCollector(app));
    }

    @Test
    public void refillLoadsThroughTheLoaderAndTheAdIsServedOnce() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        // Waits for a config version, i.e. for the remote config to be applied, before scheduling.
        assertTrue(SdkTestSupport.await(() -> ConfigRequest.getConfigVersion() != null));
        BXAdConfig config = new BXAdConfig().setCodeId("reward_cache");

        // The refill does not finish inside this call, so the cache is polled below.
        service(app).scheduleCache(AdType.REWARD_VIDEO, app, config, null, null);
        assertTrue(SdkTestSupport.await(() -> cache.getCachedAds(AdType.REWARD_VIDEO) != null
                && !cache.getCachedAds(AdType.REWARD_VIDEO).isEmpty()));

        // The first take returns the entry at the loader's price of 3.0, and a second take finds
        // nothing.
        CacheEntry served = cache.takeCached("reward_cache", AdType.REWARD_VIDEO);
        assertEquals(3.0, served.getBidPrice(), 0);
        assertNull(cache.takeCached("reward_cache", AdType.REWARD_VIDEO));
    }

    @After
    public void clear() {
        ShowSupport.clearSettings();
    }

    /** With the served config's cache on, a load refills the cache, and the next load of that code id takes the ad from it. */
    @Test
    public void aSecondLoadThroughTheSdkIsServedFromTheCache() throws Exception {
        Activity host = ShowSupport.start("html", 0);
        List<String> calls = new CopyOnWriteArrayList<>();
        BXRewardAdListener listener = new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd ad) { calls.add("loaded"); }
            @Override public void onRenderSuccess(BXTemplateAd ad) { calls.add("rendered"); }
            @Override public void onLoadFailed(int code, String message) { calls.add("failed"); }
            @Override public void onRenderFail(int code, String message) { calls.add("failed"); }
        };
        BlueXSdk.getInstance().loadRewardVideoAd(host, new BXAdConfig().setCodeId("reward_twice"), listener);
        // The SDK singleton's own cache manager, which the SDK's loads fill, unlike the standalone
        // cache above.
        UnifiedCacheManager cached = ((BlueXSdk) BlueXSdk.getInstance()).adLoader.cacheManager;
        // Waits for the first load to render and for the SDK's refill to put a reward_twice entry
        // into the cache.
        assertTrue(SdkTestSupport.await(() -> calls.contains("rendered") && cached.getCachedAds(AdType.REWARD_VIDEO) != null
                && cached.getCachedAds(AdType.REWARD_VIDEO).stream().anyMatch(e -> "reward_twice".equals(e.getCodeId()))));
        // the server fills no more: only the cache can answer the second load
        System.setProperty("stub.ads.fill.bluex", "false");
        BlueXSdk.getInstance().loadRewardVideoAd(host, new BXAdConfig().setCodeId("reward_twice"), listener);
        // After 200 ms of looper time, the second loaded and rendered pair can only have come from
        // the cache.
        ShowSupport.run(200);
        assertEquals(List.of("loaded", "rendered", "loaded", "rendered"), calls);
    }

    @Test
    public void refillIsSkippedWhenTheConfigTurnsCachingOffOrTheTypeIsNotCached() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        CacheService service = service(app);
        // With caching turned off in the applied config, scheduling the rewarded type must not
        // call the loader.
        ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().setCacheCapabilityEnabled(false);
        service.scheduleCache(AdType.REWARD_VIDEO, app, new BXAdConfig().setCodeId("off"), null, null);
        // Turned back on, so the second call tests only the splash type.
        ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().setCacheCapabilityEnabled(true);
        service.scheduleCache(AdType.SPLASH, app, new BXAdConfig().setCodeId("splash"), null, null);
        // Any refill would run later, so the test waits 200 ms before checking that no load
        // happened.
        Thread.sleep(200);
        assertEquals(0, loads.get());
    }

    @Test
    public void poolKeepsTheLimitHighestPriceFirstAndServesOnlyReadyAds() {
        // Caches one more ad than the limit, at prices 1 through limit+1.
        for (int i = 1; i <= DefaultCacheStrategy.DEFAULT_LIMIT + 1; i++) {
            cache.cacheAd("banner", AdType.BANNER, ad(i, true), null);
        }
        // Only limit entries stay, and the first is the highest price: with a limit of 3, prices 1
        // to 4 go in, 3 stay, and the first is 4.
        assertEquals(DefaultCacheStrategy.DEFAULT_LIMIT, cache.getCachedAds(AdType.BANNER).size());
        assertEquals(DefaultCacheStrategy.DEFAULT_LIMIT + 1, cache.getCachedAds(AdType.BANNER).get(0).getBidPrice(), 0);

        cache.cacheAd("splash", AdType.SPLASH, ad(5, true), null);
        // A ready splash ad at price 5 is cached, yet takeCached returns null for it.
        assertNull(cache.takeCached("splash", AdType.SPLASH));

        LoadedAd notReady = ad(9, false);
        cache.cacheAd("native", AdType.NATIVE, notReady, null);
        // Not ready yet, so nothing is served, but the entry stays; once the same object is marked
        // ready, takeCached returns it.
        assertNull(cache.takeCached("native", AdType.NATIVE));
        notReady.setReady(true);
        assertSame(notReady, cache.takeCached("native", AdType.NATIVE).getAd());
    }
}

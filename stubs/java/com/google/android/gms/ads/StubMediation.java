// Stand-in for Google Mobile Ads' mediation: a load answers on the main looper with the run's fill
// and price (network "admob"); when the run names a custom adapter (stub.ads.adapter.admob), it
// loads that class of the project, initializes it once with its ad unit's server parameters
// ("parameter": stub.ads.placement.admob, or the ad unit id) and lets it load the ad, handing it the
// request's extras for its class. The response records the adapter that answered. A banner
// (loadBanner) goes through the adapter's banner load too and shows at the bottom of the Activity.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public final class StubMediation {
    /** The adapter class AdMob reports for the ads its own network fills. */
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    static boolean initializeAdaptersOnStart = true;

    private static Adapter adapter;
    private static Boolean adapterReady;
    private static final List<Runnable> WAITING = new ArrayList<>();

    private StubMediation() {
    }

    /** Makes the ad object of a format from the response and the adapter's ad (null for AdMob's own). */
    public interface Factory {
        StubFullScreenAd make(ResponseInfo info, Object mediationAd);
    }

    public interface Result {
        void loaded(StubFullScreenAd ad);

        void failed(LoadAdError error);
    }

    /** What a banner load hears: the view it shows, or the failure, then the ad's events. */
    public interface BannerEvents {
        void onAdLoaded(View view);

        void onAdFailedToLoad(LoadAdError error);

        void onAdImpression();

        void onAdClicked();

        void onAdClosed();
    }

    static void initializeOnStart(Context context, Runnable done) {
        String name = StubAdSettings.adapter("admob");
        if (initializeAdaptersOnStart && name != null) {
            // Google Mobile Ads initializes every mediation adapter the app uses. This stub
            // initializes only the run's one adapter, using the placement found for an empty ad
            // unit id, and runs done whether that initialization succeeds or fails.
            withAdapter(context, name, serverParameters(""), a -> done.run(), e -> done.run());
        } else {
            StubAds.post(done);
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, boolean rewarded,
                            Factory factory, Result result) {
        long start = System.nanoTime();
        String name = StubAdSettings.adapter("admob");
        if (name == null) {
            StubAds.post(() -> {
                Bundle credentials = new Bundle();
                credentials.putString("pubid", adUnitId);
                if (StubAdSettings.fill("admob")) {
                    AdapterResponseInfo entry = new AdapterResponseInfo(ADMOB_ADAPTER, credentials, null, millis(start));
                    result.loaded(factory.make(response(entry, null), null));
                } else {
                    AdError noFill = new AdError(3, "No fill", AdError.DOMAIN);
                    AdapterResponseInfo entry = new AdapterResponseInfo(ADMOB_ADAPTER, credentials, noFill, millis(start));
                    result.failed(new LoadAdError(3, "No fill", AdError.DOMAIN, response(null, entry)));
                }
            });
            return;
        }
        Bundle server = serverParameters(adUnitId);
        withAdapter(context, name, server, a -> {
            Bundle extras = request == null ? null : request.getNetworkExtrasBundle(a.getClass());
            Load<Object, Object> callback = new Load<>(name, server, start, factory, result);
            if (rewarded) {
                a.loadRewardedAd(new MediationRewardedAdConfiguration(context, server, extras != null ? extras : new Bundle()),
                        cast(callback));
            } else {
                a.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, server, extras != null ? extras : new Bundle()),
                        cast(callback));
            }
        }, error -> result.failed(failure(name, server, error, start)));
    }

    /** Loads a banner of the ad unit (through the run's adapter, if it names one) and shows it. */
    public static void loadBanner(Activity activity, String adUnitId, BannerEvents events) {
        long start = System.nanoTime();
        String name = StubAdSettings.adapter("admob");
        if (name == null) {
            StubAds.post(() -> {
                if (StubAdSettings.fill("admob")) {
                    showBanner(activity, StubAds.view(activity, "AdMob banner ad", events::onAdClicked), events);
                } else {
                    events.onAdFailedToLoad(new LoadAdError(3, "No fill", AdError.DOMAIN, null));
                }
            });
            return;
        }
        Bundle server = serverParameters(adUnitId);
        Consumer<AdError> failed = error -> events.onAdFailedToLoad(failure(name, server, error, start));
        withAdapter(activity, name, server, a -> a.loadBannerAd(
                new MediationBannerAdConfiguration(activity, server, new Bundle(), AdSize.BANNER),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        StubAds.post(() -> showBanner(activity, ad.getView(), events));
                        return new MediationBannerAdCallback() {
                            @Override
                            public void reportAdImpression() {
                                events.onAdImpression();
                            }

                            @Override
                            public void reportAdClicked() {
                                events.onAdClicked();
                            }

                            @Override
                            public void onAdClosed() {
                                events.onAdClosed();
                            }
                        };
                    }

                    @Override
                    public void onFailure(AdError error) {
                        failed.accept(error);
                    }
                }), failed);
    }

    private static void showBanner(Activity activity, View view, BannerEvents events) {
        events.onAdLoaded(view);
        StubAds.container(activity, ViewGroup.LayoutParams.WRAP_CONTENT).addView(view);
    }

    @SuppressWarnings("unchecked")
    private static <A, C> MediationAdLoadCallback<A, C> cast(MediationAdLoadCallback<Object, Object> callback) {
        return (MediationAdLoadCallback<A, C>) (MediationAdLoadCallback<?, ?>) callback;
    }

    private static Bundle serverParameters(String adUnitId) {
        Bundle server = new Bundle();
        server.putString("parameter", StubAdSettings.placement("admob", adUnitId));
        return server;
    }

    private static long millis(long start) {
        return (System.nanoTime() - start + 999_999) / 1_000_000;
    }

    private static ResponseInfo response(AdapterResponseInfo loaded, AdapterResponseInfo failed) {
        AdapterResponseInfo entry = loaded != null ? loaded : failed;
        // Google Mobile Ads lists every adapter its mediation chain tried. This response always
        // holds exactly one entry, the adapter that filled or the one that failed.
        return new ResponseInfo(UUID.randomUUID().toString(), Collections.singletonList(entry), loaded);
    }

    /** The load error of the adapter's failure, with the response that records it. */
    private static LoadAdError failure(String name, Bundle server, AdError error, long start) {
        AdapterResponseInfo entry = new AdapterResponseInfo(name, server, error, millis(start));
        return new LoadAdError(error.getCode(), error.getMessage(), error.getDomain(), response(null, entry));
    }

    /** Makes the adapter once (again when the run names another), initializes it once, then runs ready (or failed if it cannot be had). */
    private static void withAdapter(Context context, String name, Bundle server, Consumer<Adapter> ready,
                                    Consumer<AdError> failed) {
        if (adapter == null || !adapter.getClass().getName().equals(name)) {
            adapterReady = null;
            try {
                adapter = (Adapter) Class.forName(name).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing or unbuildable adapter class throws here, out of the load call. Google
                // Mobile Ads instead records that adapter's failure in the response.
                throw new IllegalStateException("AdMob cannot make the adapter " + name, e);
            }
        }
        Runnable run = () -> {
            if (Boolean.TRUE.equals(adapterReady)) {
                ready.accept(adapter);
            } else {
                failed.accept(new AdError(0, "The adapter failed to initialize", AdError.DOMAIN));
            }
        };
        if (adapterReady != null) {
            run.run();
            return;
        }
        WAITING.add(run);
        if (WAITING.size() > 1) {
            return;
        }
        List<MediationConfiguration> configurations = Collections.singletonList(new MediationConfiguration(server));
        adapter.initialize(context, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                done(true);
            }

            @Override
            public void onInitializationFailed(String error) {
                done(false);
            }
        }, configurations);
    }

    private static void done(boolean ready) {
        StubAds.post(() -> {
            adapterReady = ready;
            List<Runnable> runs = new ArrayList<>(WAITING);
            WAITING.clear();
            for (Runnable r : runs) {
                r.run();
            }
        });
    }

    /** The load callback the adapter reports to. */
    private static final class Load<A, C> implements MediationAdLoadCallback<A, C> {
        private final String name;
        private final Bundle server;
        private final long start;
        private final Factory factory;
        private final Result result;

        Load(String name, Bundle server, long start, Factory factory, Result result) {
            this.name = name;
            this.server = server;
            this.start = start;
            this.factory = factory;
            this.result = result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public C onSuccess(A ad) {
            AdapterResponseInfo entry = new AdapterResponseInfo(name, server, null, millis(start));
            StubFullScreenAd made = factory.make(response(entry, null), ad);
            StubAds.post(() -> result.loaded(made));
            return (C) made.callbacks;
        }

        @Override
        public void onFailure(AdError error) {
            result.failed(failure(name, server, error, start));
        }
    }
}

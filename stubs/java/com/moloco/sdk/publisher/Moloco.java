// Stand-in for Moloco's SDK entry: initialization (on the main looper), the bid token of this install
// (handed over from a worker thread, as callers may wait for it) and the ad objects of ad units.
package com.moloco.sdk.publisher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.moloco.sdk.publisher.init.MolocoInitParams;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import stub.ads.StubAds;

public class Moloco {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "moloco-stub");
        t.setDaemon(true);
        return t;
    });
    private static boolean initialized;

    /**
     * Always succeeds after one main-looper turn, whatever the params hold, while Moloco's SDK can
     * report failure, for example on an invalid app key.
     */
    public static void initialize(MolocoInitParams params, MolocoInitializationListener listener) {
        StubAds.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onMolocoInitializationStatus(new MolocoInitStatus(Initialization.SUCCESS, "initialized"));
            }
        });
    }

    public static void getBidToken(MediationInfo mediationInfo, Context context, MolocoBidTokenListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("stub.moloco", Context.MODE_PRIVATE);
        String id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        String token = Base64.encodeToString(("moloco:" + id).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        WORKER.execute(() -> listener.onBidTokenResult(token, null));
    }

    public static void createBanner(MediationInfo mediationInfo, String adUnitId, String watermark,
                                    Function2<Banner, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new Banner(StubAds.application(), adUnitId));
    }

    public static void createInterstitial(MediationInfo mediationInfo, String adUnitId, String watermark,
                                          Function2<InterstitialAd, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new InterstitialAd(adUnitId));
    }

    public static void createRewardedInterstitial(MediationInfo mediationInfo, String adUnitId, String watermark,
                                                  Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new RewardedInterstitialAd(adUnitId));
    }

    private static <T> void create(Function2<T, MolocoAdError.AdCreateError, Unit> callback,
                                   java.util.function.Supplier<T> make) {
        StubAds.post(() -> {
            if (initialized) {
                callback.invoke(make.get(), null);
            } else {
                callback.invoke(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED_SUCCESSFULLY);
            }
        });
    }
}

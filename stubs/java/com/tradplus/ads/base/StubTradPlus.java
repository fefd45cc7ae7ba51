// Stand-in for TradPlus' mediation host, which the run drives: load makes the project's custom adapter
// the run names (stub.ads.adapter.tradplus), asks it to bid for the placement stub.ads.placement.tradplus
// and, when it bids, to load (an adapter that has no bid of its own, a waterfall one, loads at once);
// show lets it show its ad over the activity (a splash in a container on the activity's content, a
// banner's view at its bottom). Each step is told to events.
package com.tradplus.ads.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public final class StubTradPlus {
    /** What the host tells the run: the event's name and what came with it. */
    public interface Events {
        void onEvent(String event, String detail);
    }

    private static TPBaseAdapter adapter;
    private static TPBaseAd loadedAd;

    private StubTradPlus() {
    }

    public static void load(Context context, Events events) {
        String name = StubAdSettings.adapter("tradplus");
        if (name == null) {
            events.onEvent("load_failed", "no custom adapter given (stub.ads.adapter.tradplus)");
            return;
        }
        try {
            adapter = (TPBaseAdapter) Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("TradPlus cannot make the adapter " + name, e);
        }
        if (context instanceof Activity) {
            GlobalTradPlus.getInstance().setActivity((Activity) context);
        }
        TPBaseAdapter a = adapter;
        loadedAd = null;
        Map<String, Object> localExtra = new HashMap<>();
        Map<String, String> serverExtra = new HashMap<>();
        serverExtra.put("placementId", StubAdSettings.placement("tradplus", "tradplus-placement"));
        a.mLoadAdapterListener = new TPLoadAdapterListener() {
            @Override
            public void loadAdapterLoaded(TPBaseAd ad) {
                loadedAd = ad;
                events.onEvent("loaded", a.getNetworkName() + (ad != null ? " " + ad.getNetworkObj() : ""));
            }

            @Override
            public void loadAdapterLoadFailed(TPError error) {
                events.onEvent("load_failed", String.valueOf(error));
            }
        };
        if (!bids(a)) {
            a.loadCustomAd(context, localExtra, serverExtra);
            return;
        }
        a.getC2SBidding(context, localExtra, serverExtra, new TPBaseAdapter.OnC2STokenListener() {
            @Override
            public void onC2SBiddingResult(Map<String, Object> bid) {
                events.onEvent("bid", String.valueOf(bid));
                a.c2sPrice = ((Number) bid.get("ecpm")).doubleValue();
                // the auction ends after the bid is in, as in TradPlus; then the winner loads
                StubAds.post(() -> a.loadCustomAd(context, localExtra, serverExtra));
            }

            @Override
            public void onC2SBiddingFailed(String errorCode, String errorMessage) {
                events.onEvent("load_failed", errorCode + " " + errorMessage);
            }
        });
    }

    /** Whether the adapter has a client-side bid of its own (overrides getC2SBidding). */
    private static boolean bids(TPBaseAdapter a) {
        try {
            return a.getClass().getMethod("getC2SBidding", Context.class, Map.class, Map.class,
                    TPBaseAdapter.OnC2STokenListener.class).getDeclaringClass() != TPBaseAdapter.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static void show(Activity activity, Events events) {
        TPBaseAdapter a = adapter;
        if (a == null) {
            events.onEvent("show_failed", "nothing loaded");
            return;
        }
        GlobalTradPlus.getInstance().setActivity(activity);
        TPShowAdapterListener listener = new TPShowAdapterListener() {
            @Override
            public void onAdShown() {
                events.onEvent("shown", "");
            }

            @Override
            public void onAdClicked() {
                events.onEvent("clicked", "");
            }

            @Override
            public void onAdClosed() {
                events.onEvent("closed", "");
            }

            @Override
            public void onAdVideoStart() {
                events.onEvent("play_start", "");
            }

            @Override
            public void onAdVideoEnd() {
                events.onEvent("play_end", "");
            }

            @Override
            public void onAdVideoError(TPError error) {
                events.onEvent("play_failed", String.valueOf(error));
            }

            @Override
            public void onReward() {
                events.onEvent("reward", "");
            }
        };
        a.mShowListener = listener;
        if (loadedAd != null) {
            loadedAd.mShowListener = listener;
            View view = loadedAd.getRenderView();
            if (view != null) {
                StubAds.container(activity, ViewGroup.LayoutParams.WRAP_CONTENT).addView(view);
            } else {
                events.onEvent("show_failed", "the app renders native ads itself");
            }
            return;
        }
        if (!a.isReady()) {
            events.onEvent("show_failed", "the ad is not ready");
        } else if (a instanceof TPRewardAdapter) {
            ((TPRewardAdapter) a).showAd();
        } else if (a instanceof TPInterstitialAdapter) {
            ((TPInterstitialAdapter) a).showAd();
        } else if (a instanceof TPSplashAdapter) {
            ((TPSplashAdapter) a).mAdContainerView = StubAds.container(activity, ViewGroup.LayoutParams.MATCH_PARENT);
            ((TPSplashAdapter) a).showAd();
        }
    }
}

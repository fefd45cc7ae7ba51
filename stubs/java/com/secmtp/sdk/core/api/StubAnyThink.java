// Stand-in for AnyThink's mediation host, which the run drives: load makes the project's
// custom adapter the run names (stub.ads.adapter.anythink) and asks it to bid (or, if it does not bid,
// to load) for the slot stub.ads.placement.anythink; show lets it show its ad over the activity, a
// splash in a container on the activity's content. Each step is told to events.
package com.secmtp.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.secmtp.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.secmtp.sdk.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.secmtp.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.secmtp.sdk.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.secmtp.sdk.splashad.unitgroup.api.CustomSplashAdapter;
import com.secmtp.sdk.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public final class StubAnyThink {
    /** What the host tells the run: the event's name and what came with it. */
    public interface Events {
        void onEvent(String event, String detail);
    }

    private static ATBaseAdAdapter adapter;

    private StubAnyThink() {
    }

    public static void load(Context context, Events events) {
        String name = StubAdSettings.adapter("anythink");
        if (name == null) {
            events.onEvent("load_failed", "no custom adapter given (stub.ads.adapter.anythink)");
            return;
        }
        try {
            adapter = (ATBaseAdAdapter) Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("AnyThink cannot make the adapter " + name, e);
        }
        // serverExtra carries only slot_id in this stub, whereas AnyThink hands an adapter the
        // parameters set for its custom network in the AnyThink dashboard.
        Map<String, Object> serverExtra = new HashMap<>();
        serverExtra.put("slot_id", StubAdSettings.placement("anythink", "anythink-slot"));
        Map<String, Object> localExtra = new HashMap<>();
        ATBaseAdAdapter a = adapter;
        boolean bidding = a.startBiddingRequest(context, serverExtra, localExtra, (result, ad) -> {
            if (result.success) {
                events.onEvent("loaded", a.getNetworkName() + " " + a.getNetworkPlacementId() + " bid " + result
                        + (ad != null ? " " + ad : ""));
            } else {
                events.onEvent("load_failed", result.errorMessage);
            }
        });
        // No load listener is given to the adapter in this stub, so an adapter that does not bid
        // reports no load result to events. AnyThink instead sets a load listener on each adapter,
        // and adapters report their loads through it.
        if (!bidding) {
            a.loadCustomNetworkAd(context, serverExtra, localExtra);
        }
    }

    public static void show(Activity activity, Events events) {
        ATBaseAdAdapter a = adapter;
        if (a == null) {
            events.onEvent("show_failed", "nothing loaded");
            return;
        }
        if (!a.isAdReady()) {
            events.onEvent("show_failed", "the ad is not ready");
            return;
        }
        if (a instanceof CustomRewardVideoAdapter) {
            ((CustomRewardVideoAdapter) a).mImpressionListener = new CustomRewardedVideoEventListener() {
                @Override
                public void onRewardedVideoAdPlayStart() {
                    events.onEvent("play_start", "");
                }

                @Override
                public void onRewardedVideoAdPlayEnd() {
                    events.onEvent("play_end", "");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(String errorCode, String errorMessage) {
                    events.onEvent("play_failed", errorCode + " " + errorMessage);
                }

                @Override
                public void onRewardedVideoAdPlayClicked() {
                    events.onEvent("clicked", "");
                }

                @Override
                public void onReward() {
                    events.onEvent("reward", "");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    events.onEvent("closed", "");
                }
            };
            ((CustomRewardVideoAdapter) a).show(activity);
        } else if (a instanceof CustomInterstitialAdapter) {
            ((CustomInterstitialAdapter) a).mImpressListener = new CustomInterstitialEventListener() {
                @Override
                public void onInterstitialAdShow() {
                    events.onEvent("shown", "");
                }

                @Override
                public void onInterstitialAdVideoStart() {
                    events.onEvent("play_start", "");
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    events.onEvent("play_end", "");
                }

                @Override
                public void onInterstitialAdVideoError(String errorCode, String errorMessage) {
                    events.onEvent("play_failed", errorCode + " " + errorMessage);
                }

                @Override
                public void onInterstitialAdClicked() {
                    events.onEvent("clicked", "");
                }

                @Override
                public void onInterstitialAdClose() {
                    events.onEvent("closed", "");
                }
            };
            ((CustomInterstitialAdapter) a).show(activity);
        } else if (a instanceof CustomSplashAdapter) {
            FrameLayout container = StubAds.container(activity, ViewGroup.LayoutParams.MATCH_PARENT);
            ((CustomSplashAdapter) a).mImpressionListener = new CustomSplashEventListener() {
                @Override
                public void onSplashAdShow() {
                    events.onEvent("shown", "");
                }

                @Override
                public void onSplashAdClicked() {
                    events.onEvent("clicked", "");
                }

                @Override
                public void onSplashAdDismiss() {
                    ((ViewGroup) container.getParent()).removeView(container);
                    events.onEvent("closed", "");
                }
            };
            ((CustomSplashAdapter) a).show(activity, container);
        } else {
            events.onEvent("show_failed", "the app renders native ads itself");
        }
    }
}

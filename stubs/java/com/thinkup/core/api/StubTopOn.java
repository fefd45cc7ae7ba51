// Stand-in for TopOn's (ThinkUp) mediation host, which the run drives: load makes the project's
// custom adapter the run names (stub.ads.adapter.topon) and asks it to bid (or, if it does not bid,
// to load) for the slot stub.ads.placement.topon; show lets it show its ad over the activity, a
// banner or splash in a container on the activity's content. Each step is told to events.
package com.thinkup.core.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.banner.unitgroup.api.CustomBannerEventListener;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.thinkup.splashad.unitgroup.api.CustomSplashAdapter;
import com.thinkup.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public final class StubTopOn {
    /** What the host tells the run: the event's name and what came with it. */
    public interface Events {
        void onEvent(String event, String detail);
    }

    private static TUBaseAdAdapter adapter;

    private StubTopOn() {
    }

    public static void load(Context context, Events events) {
        String name = StubAdSettings.adapter("topon");
        if (name == null) {
            events.onEvent("load_failed", "no custom adapter given (stub.ads.adapter.topon)");
            return;
        }
        try {
            adapter = (TUBaseAdAdapter) Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("TopOn cannot make the adapter " + name, e);
        }
        // serverExtra carries only slot_id in this stub, whereas TopOn hands an adapter the
        // parameters set for its custom network in the TopOn dashboard.
        Map<String, Object> serverExtra = new HashMap<>();
        serverExtra.put("slot_id", StubAdSettings.placement("topon", "topon-slot"));
        Map<String, Object> localExtra = new HashMap<>();
        TUBaseAdAdapter a = adapter;
        a.mLoadListener = new TUCustomLoadListener() {
            @Override
            public void onAdCacheLoaded(BaseAd... ads) {
                events.onEvent("loaded", a.getNetworkName() + " " + a.getNetworkPlacementId() + " " + Arrays.toString(ads));
            }

            @Override
            public void onAdLoadError(String errorCode, String errorMessage) {
                events.onEvent("load_failed", errorCode + " " + errorMessage);
            }
        };
        boolean bidding = a.startBiddingRequest(context, serverExtra, localExtra, (result, ad) -> {
            if (result.success) {
                events.onEvent("loaded", a.getNetworkName() + " " + a.getNetworkPlacementId() + " bid " + result
                        + (ad != null ? " " + ad : ""));
            } else {
                events.onEvent("load_failed", result.errorMessage);
            }
        });
        if (!bidding) {
            a.loadCustomNetworkAd(context, serverExtra, localExtra);
        }
    }

    public static void show(Activity activity, Events events) {
        TUBaseAdAdapter a = adapter;
        if (a == null) {
            events.onEvent("show_failed", "nothing loaded");
            return;
        }
        if (a instanceof CustomBannerAdapter) {
            showBanner(activity, (CustomBannerAdapter) a, events);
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

    private static void showBanner(Activity activity, CustomBannerAdapter banner, Events events) {
        banner.mImpressionEventListener = new CustomBannerEventListener() {
            @Override
            public void onBannerAdShow() {
                events.onEvent("shown", "");
            }

            @Override
            public void onBannerAdClicked() {
                events.onEvent("clicked", "");
            }

            @Override
            public void onBannerAdClose() {
                events.onEvent("closed", "");
            }
        };
        View view = banner.getBannerView();
        if (view == null) {
            events.onEvent("show_failed", "the adapter has no banner view");
            return;
        }
        StubAds.container(activity, ViewGroup.LayoutParams.WRAP_CONTENT).addView(view);
    }
}

// Stand-in for what Moloco's full-screen ads share: a load of the bid response answers on the main
// looper with the run's fill (network "moloco"); a show opens the plain ad.
package com.moloco.sdk.publisher;

import stub.ads.StubAdActivity;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

abstract class MolocoFullScreen implements AdLoad {
    final String adUnitId;
    private final String label;
    private MolocoAd loaded;

    MolocoFullScreen(String adUnitId, String label) {
        this.adUnitId = adUnitId;
        this.label = label;
    }

    @Override
    public void load(String bidResponse, Listener listener) {
        StubAds.post(() -> {
            // The bid response is only checked for being non-empty, never parsed. Together with
            // the run's fill setting for "moloco", that alone decides the load. Moloco renders the
            // ad carried in the bid response.
            if (StubAdSettings.fill("moloco") && bidResponse != null && !bidResponse.isEmpty()) {
                loaded = new MolocoAd(adUnitId);
                if (listener != null) {
                    listener.onAdLoadSuccess(loaded);
                }
            } else if (listener != null) {
                listener.onAdLoadFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED));
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded != null;
    }

    void show(InterstitialAdShowListener listener) {
        MolocoAd ad = loaded;
        if (ad == null) {
            if (listener != null) {
                listener.onAdShowFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED));
            }
            return;
        }
        loaded = null;
        StubAdActivity.show(StubAds.application(), label, new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdShowSuccess(ad);
                }
                if (listener instanceof RewardedInterstitialAdShowListener) {
                    ((RewardedInterstitialAdShowListener) listener).onRewardedVideoStarted(ad);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }

            @Override
            public void onClosed() {
                // This stub reports the video completed and the user rewarded on every close,
                // however soon it comes. Moloco sends these only when the rewarded video actually
                // plays through.
                if (listener instanceof RewardedInterstitialAdShowListener) {
                    ((RewardedInterstitialAdShowListener) listener).onRewardedVideoCompleted(ad);
                    ((RewardedInterstitialAdShowListener) listener).onUserRewarded(ad);
                }
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    public void destroy() {
        loaded = null;
    }
}

// Stand-in for Moloco's banner show listener.
package com.moloco.sdk.publisher;

public interface BannerAdShowListener {
    void onAdShowSuccess(MolocoAd ad);

    void onAdShowFailed(MolocoAdError error);

    void onAdClicked(MolocoAd ad);

    void onAdHidden(MolocoAd ad);
}

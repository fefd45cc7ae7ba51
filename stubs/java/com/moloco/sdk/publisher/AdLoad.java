// Stand-in for Moloco's loading of the ad server-side bidding won (given as the bid response).
package com.moloco.sdk.publisher;

public interface AdLoad {
    interface Listener {
        void onAdLoadSuccess(MolocoAd ad);

        void onAdLoadFailed(MolocoAdError error);
    }

    void load(String bidResponse, Listener listener);

    boolean isLoaded();
}

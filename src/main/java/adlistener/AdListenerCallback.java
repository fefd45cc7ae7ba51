package adlistener;

import com.synovan.adapters.BaseInterstitialAdapter;

/**
 * What a rewarded-video adapter tells its controller.
 */
public interface AdListenerCallback {
    void onBidPrice(BaseInterstitialAdapter adapter);

    void onVideoAdLoaded(BaseInterstitialAdapter adapter);

    void onVideoAdFailedToLoad(BaseInterstitialAdapter adapter, String msg);

    void onVideoStarted(BaseInterstitialAdapter adapter);

    void onVideoCompleted(BaseInterstitialAdapter adapter);

    void onVideoRewarded(BaseInterstitialAdapter adapter, String rewardName);

    void onVideoAdClicked(BaseInterstitialAdapter adapter);

    void onVideoAdClosed(BaseInterstitialAdapter adapter);
}

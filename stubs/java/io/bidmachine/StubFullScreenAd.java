// Stand-in for what BidMachine's full-screen ads (InterstitialAd, RewardedAd) share: a load of a
// request that won its auction (run now if it was not requested) answers on the main looper; a show
// opens the plain ad, which reports impression, clicks and, for a rewarded ad, the reward on close.
package io.bidmachine;

import android.content.Context;

import io.bidmachine.utils.BMError;
import stub.ads.StubAdActivity;
import stub.ads.StubAds;

public abstract class StubFullScreenAd<SelfType extends StubFullScreenAd<SelfType>> {
    private final Context context;
    private final String label;
    private AdListener<SelfType> listener;
    private boolean loaded;
    private boolean shown;

    protected StubFullScreenAd(Context context, String label) {
        this.context = context;
        this.label = label;
    }

    public void setListener(AdListener<SelfType> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private SelfType self() {
        return (SelfType) this;
    }

    protected void loadRequest(AdRequest<?> request) {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (request != null && (request.getAuctionResult() != null || request.auction())) {
                loaded = true;
                listener.onAdLoaded(self());
            } else {
                listener.onAdLoadFailed(self(), BMError.NO_FILL);
            }
        });
    }

    public boolean canShow() {
        return loaded && !shown;
    }

    public void show() {
        if (!canShow()) {
            if (listener != null) {
                listener.onAdShowFailed(self(), BMError.NOT_LOADED);
            }
            return;
        }
        shown = true;
        StubAdActivity.show(context, label, new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdImpression(self());
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(self());
                }
            }

            @Override
            public void onClosed() {
                // Each close here rewards a rewarded ad and passes finished as true, while in the
                // real SDK both depend on whether the ad was played through.
                if (listener instanceof AdRewardedListener) {
                    ((AdRewardedListener<SelfType>) listener).onAdRewarded(self());
                }
                if (listener instanceof AdFullScreenListener) {
                    ((AdFullScreenListener<SelfType>) listener).onAdClosed(self(), true);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}

// Stand-in for BidMachine's banner view: a load of a request that won its auction (run now if it was
// not requested) answers on the main looper and shows a plain banner; the impression is reported
// when it is attached, a tap is a click.
package io.bidmachine.banner;

import android.content.Context;
import android.widget.FrameLayout;

import io.bidmachine.AdListener;
import io.bidmachine.utils.BMError;
import stub.ads.StubAds;

public class BannerView extends FrameLayout {
    private AdListener<BannerView> listener;
    private boolean loaded;
    private boolean impression;

    public BannerView(Context context) {
        super(context);
    }

    public void setListener(AdListener<BannerView> listener) {
        this.listener = listener;
    }

    public void load(BannerRequest request) {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (request == null || (request.getAuctionResult() == null && !request.auction())) {
                listener.onAdLoadFailed(this, BMError.NO_FILL);
                return;
            }
            loaded = true;
            impression = false;
            removeAllViews();
            addView(StubAds.view(getContext(), "BidMachine banner", () -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(this);
            if (isAttachedToWindow()) {
                impression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impression();
        }
    }

    private void impression() {
        if (!impression && listener != null) {
            impression = true;
            listener.onAdImpression(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }
}

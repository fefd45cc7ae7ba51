// Stand-in for BidMachine's auction request: it answers on the main looper with the run's fill and
// price (network "bidmachine") as an auction result, bought under the placement's deal, whose price
// is the run's price for "bidmachine.deal" (stub.ads.price.bidmachine.deal, else stub.ads.price);
// both in thousandths of the eCPM, as the adapters read them (2500 = 2.5); the mediation's outcome
// is logged.
package io.bidmachine;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;
import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public abstract class AdRequest<SelfType extends AdRequest<SelfType>> {
    public interface AdRequestListener<AdRequestType> {
        void onRequestSuccess(AdRequestType request, AuctionResult result);

        void onRequestFailed(AdRequestType request, BMError error);

        void onRequestExpired(AdRequestType request);
    }

    private final AdPlacementConfig config;
    private AdRequestListener<SelfType> listener;
    private AuctionResult result;
    private boolean destroyed;

    protected AdRequest(AdPlacementConfig config, AdRequestListener<SelfType> listener) {
        this.config = config;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void request(Context context) {
        SelfType self = (SelfType) this;
        StubAds.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (auction()) {
                listener.onRequestSuccess(self, result);
            } else {
                listener.onRequestFailed(self, BMError.NO_FILL);
            }
        });
    }

    /** Runs the auction (an ad loaded with a request not yet requested runs it too); whether it filled. */
    public boolean auction() {
        result = !destroyed && StubAdSettings.fill("bidmachine")
                ? new AuctionResult(StubAdSettings.price("bidmachine") * 1000, UUID.randomUUID().toString(),
                        "deal:" + StubAdSettings.price("bidmachine.deal") * 1000)
                : null;
        return result != null;
    }

    /** The auction result, once the request succeeded. */
    public AuctionResult getAuctionResult() {
        return destroyed ? null : result;
    }

    public void notifyMediationWin() {
        Log.d("BidMachine", config + " won the mediation");
    }

    public void notifyMediationLoss() {
        Log.d("BidMachine", config + " lost the mediation");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + config;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

// Stand-in for Bigo Ads' native loader: a load answers on the main looper with the run's fill
// (network "bigo").
package sg.bigo.ads.api;

import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class NativeAdLoader {
    private final AdLoadListener<NativeAd> listener;

    private NativeAdLoader(AdLoadListener<NativeAd> listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StubAdSettings.fill("bigo")) {
                listener.onAdLoaded(new NativeAd(request.slotId + "-" + UUID.randomUUID()));
            } else {
                listener.onError(AdError.NO_FILL);
            }
        });
    }

    public static class Builder {
        private AdLoadListener<NativeAd> listener;

        public Builder withAdLoadListener(AdLoadListener<NativeAd> listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(listener);
        }
    }
}

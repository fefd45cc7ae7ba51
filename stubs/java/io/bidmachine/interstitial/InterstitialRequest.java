// Stand-in for BidMachine's interstitial auction request (see AdRequest).
package io.bidmachine.interstitial;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

public class InterstitialRequest extends AdRequest<InterstitialRequest> {
    private InterstitialRequest(Builder builder) {
        super(builder.config, builder.listener);
    }

    public static class Builder {
        private final AdPlacementConfig config;
        private AdRequestListener<InterstitialRequest> listener;

        public Builder(AdPlacementConfig config) {
            this.config = config;
        }

        public Builder setListener(AdRequestListener<InterstitialRequest> listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(this);
        }
    }
}

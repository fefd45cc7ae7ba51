// Stand-in for BidMachine's rewarded auction request (see AdRequest).
package io.bidmachine.rewarded;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

public class RewardedRequest extends AdRequest<RewardedRequest> {
    private RewardedRequest(Builder builder) {
        super(builder.config, builder.listener);
    }

    public static class Builder {
        private final AdPlacementConfig config;
        private AdRequestListener<RewardedRequest> listener;

        public Builder(AdPlacementConfig config) {
            this.config = config;
        }

        public Builder setListener(AdRequestListener<RewardedRequest> listener) {
            this.listener = listener;
            return this;
        }

        public RewardedRequest build() {
            return new RewardedRequest(this);
        }
    }
}

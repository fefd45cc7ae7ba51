// Stand-in for BidMachine's banner auction request (see AdRequest).
package io.bidmachine.banner;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

public class BannerRequest extends AdRequest<BannerRequest> {
    private BannerRequest(Builder builder) {
        super(builder.config, builder.listener);
    }

    public static class Builder {
        private final AdPlacementConfig config;
        private AdRequestListener<BannerRequest> listener;

        public Builder(AdPlacementConfig config) {
            this.config = config;
        }

        public Builder setListener(AdRequestListener<BannerRequest> listener) {
            this.listener = listener;
            return this;
        }

        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}

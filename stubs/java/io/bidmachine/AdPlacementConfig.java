// Stand-in for BidMachine's placement of a request: the format (and banner size), placement id and
// custom params.
package io.bidmachine;

public class AdPlacementConfig {
    private final String format;
    private final BannerAdSize bannerSize;
    private final String placementId;
    private final CustomParams customParams;

    private AdPlacementConfig(Builder builder) {
        format = builder.format;
        bannerSize = builder.bannerSize;
        placementId = builder.placementId;
        customParams = builder.customParams;
    }

    public static Builder bannerBuilder(BannerAdSize size) {
        return new Builder("banner", size);
    }

    public static Builder interstitialBuilder() {
        return new Builder("interstitial", null);
    }

    public static Builder rewardedBuilder() {
        return new Builder("rewarded", null);
    }

    @Override
    public String toString() {
        return "AdPlacementConfig{" + format + (bannerSize != null ? " " + bannerSize : "") + ", " + placementId
                + (customParams != null ? ", " + customParams : "") + "}";
    }

    public static class Builder {
        private final String format;
        private final BannerAdSize bannerSize;
        private String placementId;
        private CustomParams customParams;

        Builder(String format, BannerAdSize bannerSize) {
            this.format = format;
            this.bannerSize = bannerSize;
        }

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder withCustomParams(CustomParams customParams) {
            this.customParams = customParams;
            return this;
        }

        public AdPlacementConfig build() {
            return new AdPlacementConfig(this);
        }
    }
}

// Stand-in for Google Mobile Ads' global request configuration (child-directed and under-age tags,
// maximum content rating).
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final String maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        maxAdContentRating = builder.maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                .setMaxAdContentRating(maxAdContentRating);
    }

    @Override
    public String toString() {
        return "RequestConfiguration{childDirected=" + tagForChildDirectedTreatment + ", underAge="
                + tagForUnderAgeOfConsent + ", rating=" + maxAdContentRating + "}";
    }

    public static class Builder {
        private int tagForChildDirectedTreatment = -1;
        private int tagForUnderAgeOfConsent = -1;
        private String maxAdContentRating = "";

        public Builder setTagForChildDirectedTreatment(int tag) {
            // This keeps any int. Google Mobile Ads accepts only -1, 0 and 1, and logs and ignores
            // any other value.
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            // This keeps any string, null included. Google Mobile Ads ignores ratings other than
            // G, PG, T and MA.
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}

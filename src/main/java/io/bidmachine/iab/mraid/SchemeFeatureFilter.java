/*
 * Gates URI strings by their leading scheme text, using the feature flags from
 * MraidSupportedFeatures2.
 */
package io.bidmachine.iab.mraid;

public final class SchemeFeatureFilter {

    private final MraidSupportedFeatures2 features;

    SchemeFeatureFilter(MraidSupportedFeatures2 features) {
        this.features = features;
    }

    boolean isSchemeAllowed(String uriString) {
        if (uriString != null) {
            if (uriString.startsWith("sms")) {
                return features.getSmsSupported();
            }

            if (uriString.startsWith("tel")) {
                return features.getTelSupported();
            }

            if (uriString.startsWith("calendar")) {
                return features.getCalendarSupported();
            }

            if (uriString.startsWith("storePicture")) {
                return features.getStorePictureSupported();
            }

        }
        return true;
    }
}

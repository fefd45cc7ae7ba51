/*
 * Reports which of five MRAID features are supported for a given Context, as a string array. The
 * candidate names and the context go to MraidSupportedFeatures2. buildFeatureList keeps each name
 * whose check passes.
 */
package io.bidmachine.iab.mraid;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class MraidSupportedFeatures {

    private static final String[] supportedFeatures = {
            "sms",
            "tel",
            "inlineVideo",
            "calendar",
            "storePicture"
    };

    @NonNull
    public static String[] getSupportedFeatures(@NonNull Context context) {
        return buildFeatureList(new MraidSupportedFeatures2(context, supportedFeatures)).toArray(new String[0]);
    }

    /**
     * The output order is set by these checks, with tel before sms, not by the array order. If no
     * check passes, the list and the returned array are empty.
     */
    private static ArrayList<String> buildFeatureList(MraidSupportedFeatures2 supportedFeatures) {
        ArrayList<String> features = new ArrayList<>();
        if (supportedFeatures.getTelSupported()) {
            features.add("tel");
        }
        if (supportedFeatures.getSmsSupported()) {
            features.add("sms");
        }
        if (supportedFeatures.getInlineVideoSupported()) {
            features.add("inlineVideo");
        }
        if (supportedFeatures.getCalendarSupported()) {
            features.add("calendar");
        }
        if (supportedFeatures.getStorePictureSupported()) {
            features.add("storePicture");
        }
        return features;
    }

}

/*
 * Decides once, at construction, which MRAID features are enabled by matching fixed names against
 * a caller-supplied list. For sms and tel it also requires telephony to be available on the
 * device, as reported by DeviceProperties. The getters only return these final flags, so later
 * changes to the list or device have no effect.
 */
package io.bidmachine.iab.mraid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import io.bidmachine.iab.utils.DeviceProperties;

public final class MraidSupportedFeatures2 {

    private final boolean smsSupported;
    private final boolean telSupported;
    private final boolean inlineVideoSupported;
    private final boolean calendarSupported;
    private final boolean storePictureSupported;


    /**
     * The array overload wraps the array as a list; a null array becomes a null list, which turns
     * every feature off.
     */
    public MraidSupportedFeatures2(@NonNull final Context context, @Nullable final String[] supportedFeatures) {
        this(context, supportedFeatures == null ? null : Arrays.asList(supportedFeatures));
    }

    public MraidSupportedFeatures2(@NonNull final Context context, @Nullable List<String> supportedFeatures) {
        final DeviceProperties deviceProperties = new DeviceProperties(context);

        // Both sms and tel need the name in the list and telephony available; for example, the
        // list ["sms"] on a device without telephony gives false.
        smsSupported = containsFeature("sms", supportedFeatures) &&
                deviceProperties.isTelephonyAvailable();
        telSupported = containsFeature("tel", supportedFeatures) &&
                deviceProperties.isTelephonyAvailable();
        // inlineVideo, calendar and storePicture depend only on the list, not on device checks.
        inlineVideoSupported = containsFeature("inlineVideo", supportedFeatures);
        calendarSupported = containsFeature("calendar", supportedFeatures);
        storePictureSupported = containsFeature("storePicture", supportedFeatures);
    }

    /**
     * Matching is exact and case-sensitive through List.contains, so "SMS" does not enable sms; a
     * null list yields false.
     */
    private boolean containsFeature(final String value, final List<String> supportedFeatureList) {
        return supportedFeatureList != null && supportedFeatureList.contains(value);
    }


    public boolean getCalendarSupported() {
        return calendarSupported;
    }


    public boolean getInlineVideoSupported() {
        return inlineVideoSupported;
    }


    public boolean getStorePictureSupported() {
        return storePictureSupported;
    }


    public boolean getSmsSupported() {
        return smsSupported;
    }


    public boolean getTelSupported() {
        return telSupported;
    }
}

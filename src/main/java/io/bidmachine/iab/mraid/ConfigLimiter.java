/*
 * Declares the operations an MRAID implementation provides, each taking a JsonUtil: applying
 * expand, resize and orientation properties with a MraidError, handling URLs, calendar events and
 * pictures with MraidProperties, hiding, closing, state changes, ready notification and showing a
 * privacy sheet. The interface gives no call order; implementers define the behaviour.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

import io.bidmachine.iab.MraidError;
import io.bidmachine.iab.utils.MraidProperties;
import io.bidmachine.rendering.model.PrivacySheetParams;

public interface ConfigLimiter {

    void applyExpandProperties(@NonNull JsonUtil properties, @NonNull MraidError trinity);

    void applyResizeProperties(@NonNull JsonUtil properties, @NonNull MraidError trinity);

    void applyOrientationProperties(@NonNull JsonUtil properties, @NonNull MraidError trinity);

    void processUrl(@NonNull JsonUtil jsUtilHelper, @NonNull String url, @NonNull MraidProperties mraidProperties);

    void createCalendarEvent(@NonNull JsonUtil jsUtilHelper, @NonNull String input, @NonNull MraidProperties mraidProperties);

    void storePicture(@NonNull JsonUtil jsUtilHelper, @NonNull String input, @NonNull MraidProperties mraidProperties);

    void hideAd(@NonNull JsonUtil jsUtilHelper);

    void closeAd(@NonNull JsonUtil jsUtilHelper);

    void setState(@NonNull JsonUtil jsUtilHelper, @NonNull String state);

    void notifyReady(@NonNull final JsonUtil jsUtilHelper);

    void showPrivacySheet(@NonNull JsonUtil jsUtilHelper, @NonNull PrivacySheetParams privacySheetParams);
}

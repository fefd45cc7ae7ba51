/*
 * Declares the callbacks through which an MraidView reports lifecycle changes and ad-requested
 * actions to a host, each receiving the originating view first.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

import io.bidmachine.iab.MraidError;
import io.bidmachine.iab.utils.MraidProperties;
import io.bidmachine.rendering.model.PrivacySheetParams;

public interface MraidEventListener {

    void onClose(@NonNull MraidView mraidView);

    void onReady(@NonNull MraidView mraidView);

    void onExpand(@NonNull MraidView mraidView);

    /**
     * Receives the URL the view asks to open, as a non-null string.
     */
    void onOpenUrl(@NonNull MraidView mraidView, @NonNull String url);

    void onResize(@NonNull MraidView mraidView, @NonNull MraidError error);

    void onStorePicture(@NonNull MraidView mraidView, @NonNull String url, @NonNull MraidProperties error);

    void onCreateCalendarEvent(@NonNull MraidView mraidView,
                               @NonNull String event,
                               @NonNull MraidProperties error);

    /**
     * Takes a MraidError, the same type that onLoadError receives.
     */
    void onWarning(@NonNull MraidView mraidView, @NonNull MraidError warning);

    void onLoadError(@NonNull MraidView mraidView, @NonNull MraidError warning);

    void onShowPrivacySheet(@NonNull MraidView mraidView, @NonNull PrivacySheetParams params);

    /**
     * Carries the video URL together with MraidProperties.
     */
    void onPlayVideo(@NonNull MraidView mraidView, @NonNull String url, @NonNull MraidProperties properties);

    void onUnload(@NonNull MraidView mraidView);
}

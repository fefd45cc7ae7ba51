/*
 * Callback with one argument-free hook, fired on a media event.
 */
package io.bidmachine.rendering.internal.adform.video.player.media;

public interface MediaCallback {
    void onEvent();
}

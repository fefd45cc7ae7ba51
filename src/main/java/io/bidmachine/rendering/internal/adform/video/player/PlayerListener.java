/*
 * Callback contract through which BaseVideoPlayer reports errors, lifecycle steps, progress and
 * volume changes, each call naming the player that raised it. Most calls are skipped once that
 * player is released, and destroy clears the listener.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import io.bidmachine.rendering.model.AdError2;

public interface PlayerListener {
    void onError(VideoPlayer player, AdError2 error);
    void onFatalError(VideoPlayer player, AdError2 error);
    void onStopped(VideoPlayer player);
    void onBuffering(VideoPlayer player);
    void onMuteChanged(VideoPlayer player, boolean muted);
    void onReady(VideoPlayer player);
    void onCompleted(VideoPlayer player);
    void onProgress(VideoPlayer player, long position);
    void onPlaying(VideoPlayer player);
    void onResumed(VideoPlayer player);
    void onVolumeChanged(VideoPlayer player, float volume);
    void onPaused(VideoPlayer player);
    void onPreparing(VideoPlayer player);
    void onPrepared(VideoPlayer player);
}

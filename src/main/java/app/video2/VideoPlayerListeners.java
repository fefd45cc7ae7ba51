/*
 * Offers static setters for error, buffering, first-frame, progress, state-change and video-size
 * listeners on an IVideoPlayer. Each of the six methods has an empty body, so the player and
 * listener passed in are ignored, nothing is registered, and a call has no effect.
 */
package app.video2;

import com.zmaticoo.sdk.base.common.video.player.IVideoPlayer;

public final class VideoPlayerListeners {
    public static void setOnErrorListener(IVideoPlayer player, IVideoPlayer.OnErrorListener listener) {
        // no-op
    }

    public static void setOnBufferingListener(IVideoPlayer player, IVideoPlayer.OnBufferingListener listener) {
        // no-op
    }

    public static void setOnFirstFrameListener(IVideoPlayer player, IVideoPlayer.OnFirstFrameListener listener) {
        // no-op
    }

    public static void setOnProgressListener(IVideoPlayer player, IVideoPlayer.OnProgressListener listener) {
        // no-op
    }

    public static void setOnPlayerStateChangeListener(IVideoPlayer player, IVideoPlayer.OnPlayerStateChangeListener listener) {
        // no-op
    }

    public static void setOnVideoSizeChangedListener(IVideoPlayer player, IVideoPlayer.OnVideoSizeChangedListener listener) {
        // no-op
    }
}

// Stand-in for Maticoo's video player type and its listener types (the project only names them).
package com.zmaticoo.sdk.base.common.video.player;

public interface IVideoPlayer {
    interface OnErrorListener {
    }

    interface OnBufferingListener {
    }

    interface OnFirstFrameListener {
    }

    interface OnProgressListener {
    }

    interface OnPlayerStateChangeListener {
    }

    interface OnVideoSizeChangedListener {
    }
}

/*
 * Callback contract for a video creative drawn on a SurfaceTexture and played through MediaPlayer.
 * It receives surface readiness, close, skip and video clicks, player prepare, completion and
 * error events, activity lifecycle and countdown control. It also answers the playback state
 * queries it inherits from its supertype.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import com.alsatro.sdk.R.PlaybackStateProvider;

public interface CreativeHandler extends PlaybackStateProvider {
    void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

    boolean onCloseClick();
    void onSkipClick();          // 跳过点击
    void onVideoClick();           // 视频点击

    void onVideoPrepared(MediaPlayer mp, int videoWidth, int videoHeight, int durationSeconds);
    void onVideoCompletion(MediaPlayer mp);
    boolean onVideoError(MediaPlayer mp, int what, int extra);

    void onActivityPause();
    void onActivityResume();
    void onActivityDestroy();

    void createCountDown(int seconds);
    void stopCountDown();

    boolean isFullscreenVideoLayerClickable();


    @Override
    long getCurrentPlayedDurationMs();

    @Override
    String getCloseStageForMetrics();
}

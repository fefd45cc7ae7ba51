/*
 * Adapts a Media3 ExoPlayer to the BaseVideoPlayer hooks. Each protected hook forwards to one
 * ExoPlayer call, and a listener sends player events (playing changes, ready or ended states,
 * position jumps, volume and errors) back into base-class methods. The expected order is
 * openSource, then prepareEngine, then startPlaybackEngine. A PlayerView bound to the same player
 * is the visible surface. destroy tears down the base first, then the player, then the view
 * binding.
 */
package io.bidmachine.rendering.internal.adform.video.player.exo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import io.bidmachine.rendering.internal.adform.video.player.BaseVideoPlayer;

public class ExoVideoPlayer extends BaseVideoPlayer {

    private final ExoPlayer exoPlayer;
    private final PlayerView playerView;

    public ExoVideoPlayer(Context context) {
        exoPlayer = new ExoPlayer.Builder(context).build();
        // The listener is registered before the view is attached so no state or error callback
        // from this player is missed.
        exoPlayer.addListener(new PlayerListener());

        playerView = new PlayerView(context);
        playerView.setPlayer(exoPlayer);
        // Built-in controls are hidden, so playback changes only through this class's hooks.
        playerView.setUseController(false);
    }

    @Override
    protected void resetPlayer() {
        // stop() leaves the player reusable, and prepareEngine can prepare it again; only
        // release() in destroy ends it for good.
        exoPlayer.stop();
    }

    @Override
    protected void openSource(Uri uri) {
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri)
                .build();
        // setMediaItem replaces the whole playlist with this one item but does not load it, so
        // prepareEngine must run before playback.
        exoPlayer.setMediaItem(mediaItem);
    }

    @Override
    protected void prepareEngine() {
        exoPlayer.prepare();
    }

    @Override
    protected void startPlaybackEngine() {
        exoPlayer.play();
    }

    @Override
    protected void pausePlayer() {
        exoPlayer.pause();
    }

    @Override
    public void destroy() {
        // Base cleanup runs while the player is still alive; after release() the ExoPlayer must
        // not be called again.
        super.destroy();
        exoPlayer.release();
        // Detaching the released player keeps the view from holding or driving it.
        playerView.setPlayer(null);
    }

    @Override
    protected void seekPlayerTo(long pos) {
        exoPlayer.seekTo(pos);
    }

    @Override
    protected long queryDuration() {
        // Media3 returns C.TIME_UNSET here while the duration is unknown, for example before
        // preparation completes.
        return exoPlayer.getDuration();
    }

    @Override
    protected long queryPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    protected boolean queryPlayable() {
        return false;
    }

    @Override
    protected boolean queryPlaying() {
        return exoPlayer.isPlaying();
    }

    @Override
    protected void applyVolumeLevel(float volume) {
        // Media3 volume is a gain from 0 (silent) to 1 (full).
        exoPlayer.setVolume(volume);
    }

    @Override
    public float queryVolume() {
        return exoPlayer.getVolume();
    }

    @Override
    public View getView() {
        return playerView;
    }

    protected class PlayerListener implements Player.Listener {

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying) {
                resetState();
            } else {
                releaseAll();
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // Player state 3 is ready, 4 is ended
            if (state == 3) {
                finishPrepare();
            } else if (state == 4) {
                notifyStopped();
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // Fires on seeks and automatic jumps, and reports the new position in milliseconds.
            reportPosition(newPosition.positionMs);
        }

        @Override
        public void onVolumeChanged(float volume) {
            // Player-side volume changes are fed back so the base class sees the same level as
            // queryVolume.
            applyVolume(volume);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            handleThrowable(error);
        }
    }
}

/*
 * Declares read-only queries about a player's volume, mute, pause, completion, attachment,
 * position, readiness and error state. A nested listener receives play, pause, progress, seek,
 * range, resize, layout, transition, toggle and release events. Every listener call passes the
 * player itself as its first argument, so one listener can serve several players.
 */
package app.player;

/**
 * 播放器状态查询接口。
 */
public interface PlayerController {

    int getVolume();

    boolean isMuted();

    boolean isPaused();

    boolean isFinished();

    boolean isAttached();

    int getPosition();

    boolean isReady();

    boolean isError();

    /** 播放器事件监听。 */
    interface PlayerListener {
        void onPlay(PlayerController player);
        void onPause(PlayerController player);
        void onPauseAt(PlayerController player, int positionMs);
        void onComplete(PlayerController player);
        void onAttach(PlayerController player);
        void onTransition(PlayerController player, com.bykv.vk.openvk.sg.sg.sg.qvw.GUbRa state);

        void onToggle(PlayerController player, boolean isPlaying);
        void onProgress(PlayerController player, int positionMs);
        void onResize(PlayerController player, int widthPx, int heightPx);
        void onLayout(PlayerController player, int left, int top, int widthPx);
        void onSeek(PlayerController player, long positionMs);
        void onRange(PlayerController player, long startMs, long endMs);
        void onRelease(PlayerController player);
    }
}

/*
 * Wraps one Android MediaPlayer at a time for video playback, choosing a local file through a
 * shareable Uri first and a URL second. There are two entry paths: prepare builds the player with
 * a Surface from surfaceTexture at once, while prepareEarly builds it on the main thread without a
 * surface and attachSurface binds one later. requestCounter acts as a version: prepare,
 * prepareEarly and releaseResources each bump it, and the MediaPlayer listeners compare their
 * captured id so late events from a replaced request are dropped. state, prepared, error and
 * timeoutTimer are shared between these listeners, the timers and release.
 */
package com.alsatro.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.FileUris;
import com.alsatro.sdk.log.ErrorLogger;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频播放器类
 * <p>
 * 提供视频的加载、准备、播放控制等功能，是视频播放的核心组件。
 * 支持本地视频和网络视频的播放。
 */
public class VideoPlayer {

    public static final String TAG = "VideoPlayer->";
    /**
     * Shared by all instances on the main looper; prepareEarly builds its player through it, and
     * attachSurface and releaseResources post their callbacks through it, so those run on the main
     * thread.
     */
    public static final Handler MAIN_HANDLER = new SafeHandler(Looper.getMainLooper());

    /** 上下文 */
    public android.content.Context context;
    /** Android媒体播放器 */
    public MediaPlayer mediaPlayer;
    /** 视频URL */
    public String url;
    /** 本地文件 */
    public File file;
    /** 表面纹理，用于视频渲染 */
    public SurfaceTexture surfaceTexture;
    /** 视频播放监听器 */
    public VideoPlayerListener listener;
    /** The Surface handed to mediaPlayer, released when replaced or at releaseResources. */
    private Surface videoSurface;

    /** 播放器状态：10 未播放，11 播放中，12 播放完成，13 播放错误 */
    public int state = 10;
    /** 请求版本，用于在多次切换时忽略过期的回调 */
    public final AtomicInteger requestCounter = new AtomicInteger(0);
    /** 倒计时器，用于缓存等待超时控制 */
    public CountDownTimer timeoutTimer;

    // 早期 surface 绑定相关
    public boolean started = false;
    /**
     * Set true only by prepareEarly's prepared listener; the setupListeners path never sets it, so
     * attachSurface replays onPrepared only for early-prepared players.
     */
    public boolean prepared = false;
    /**
     * Set by prepareEarly failures, its error listener and PrepareTimer; attachSurface refuses to
     * bind while it is true, and only prepareEarly resets it.
     */
    public boolean error = false;
    /**
     * Size and duration are stored by prepareEarly's prepared listener so attachSurface can replay
     * them to a listener that arrives after preparation.
     */
    public int videoWidth;
    public int videoHeight;
    public int duration;

    /**
     * 判断 MediaPlayer 是否正在播放
     * @return true 表示播放中
     */
    public boolean isPlaying() {
        // MediaPlayer throws IllegalStateException when queried in an invalid state, so any
        // throwable is reported as not playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "检查播放状态异常: ", t);
            return false;
        }
    }

    /**
     * 判断播放器是否已准备完成
     * @return true 表示已准备
     */
    public boolean isPrepared() { return prepared; }

    /**
     * 暂停播放
     */
    public void pause() {
        try {
            // Pausing leaves state untouched, so a paused player still reads 11 and the timeout
            // timers keep treating it as started.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                AdLogger.logInfo(TAG + "暂停播放视频");
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "暂停播放异常: ", t);
        }
    }

    /**
     * 释放播放器资源
     */
    public void release() {
        // Release with no completion callback; teardown still runs on the media executor.
        releaseResources(null);
    }

    /**
     * 恢复播放
     */
    public void resume() {
        try {
            // Unlike start, resume does not write state, so it relies on an earlier start having
            // set 11.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                AdLogger.logInfo(TAG + "继续播放视频");
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "继续播放异常: ", t);
        }
    }

    /**
     * 开始播放视频
     * <p>
     * 启动媒体播放器开始播放视频内容。
     */
    public void start() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                // Setting 11 is what the timeout timers check on each tick; until start runs,
                // state stays 10 and an online preparation is failed when the countdown ends,
                // unless onPrepared cancels the timer first.
                state = 11;
                AdLogger.logInfo(TAG + "开始播放视频");
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "开始播放异常: ", t);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // Returning to 10 means a countdown still running would treat the player as not
                // yet started.
                state = 10;
                AdLogger.logInfo(TAG + "停止播放视频");
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "停止播放异常: ", t);
        }
    }

    /**
     * 获取视频总时长(毫秒)
     * <p>
     * 返回当前加载的视频文件的总播放时长。
     *
     * @return 视频总时长(毫秒)，如果未准备好则返回0
     */
    public int getDuration() {
        try {
            // Returns 0 with no player; an exception from a player in an invalid state is logged
            // and also yields 0.
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "获取视频总时长异常: ", t);
        }
        return 0;
    }

    /**
     * 获取MediaPlayer实例
     * @return MediaPlayer实例
     */
    public MediaPlayer getMediaPlayer() { return mediaPlayer; }

    /**
     * 获取当前状态
     * @return 状态值
     */
    public int getState() {
        return state;
    }

    /**
     * 构造函数
     * @param context Android上下文
     */
    public VideoPlayer(Context context) {
        this.context = context;
    }

    /**
     * 当播放发生错误时，派发错误回调
     */
    public final void notifyError(int requestId, MediaPlayer mp, int what, int extra) {
        // Drops errors from superseded requests: after prepare takes id 1 and a second prepare
        // bumps the counter to 2, notifyError(1, ...) returns without touching state or the
        // listener.
        if (requestId != requestCounter.get()) return;
        state = 13;

        VideoPlayerListener l = listener;
        if (l != null) {
            l.onError(mp, what, extra);
        }
    }

    /**
     * 提前准备视频（尚未绑定 surface）
     *
     * @param videoUrl 视频URL（可为null）
     * @param videoFile 本地视频文件（可为null）
     */
    public void prepareEarly(String videoUrl, File videoFile) {
        this.url = videoUrl;
        this.file = videoFile;
        this.started = true;
        this.prepared = false;
        this.error = false;
        final int token = requestCounter.incrementAndGet();

        // Player creation and data source setup run later on the main thread, so this method
        // returns at once and setup failures show up only in the error flag.
        MAIN_HANDLER.post(() -> {
            try {
                if (context == null) {
                    error = true;
                    return;
                }

                // A prepareEarly, prepare or releaseResources between posting and running bumps
                // the counter, so this stale task creates no player.
                if (token != requestCounter.get()) return;

                MediaPlayer player = new MediaPlayer();
                // Assigned before the data source is set, so a failed setup below leaves this
                // unprepared player in mediaPlayer with error set; attachSurface then rejects it
                // and releaseResources still frees it.
                mediaPlayer = player;

                boolean used = false;

                // The local file wins when it exists and a shareable Uri can be made for it;
                // otherwise setup falls through to the URL.
                if (videoFile != null && videoFile.exists()) {
                    Uri fileUri = FileUris.getShareableUri(context, videoFile);
                    if (fileUri != null) {
                        player.setDataSource(context, fileUri);
                        used = true;
                    }
                }

                if (!used && !TextUtils.isEmpty(videoUrl)) {
                    player.setDataSource(videoUrl);
                    used = true;
                }

                // Neither source was usable: error is set and no listener callback is made.
                if (!used) {
                    error = true;
                    return;
                }

                // Besides notifying, this listener cancels the wait timer and records dimensions,
                // duration and prepared, so a surface attached later can receive the same
                // onPrepared.
                player.setOnPreparedListener(mp -> {
                    try {
                        if (token != requestCounter.get()) return;
                        CountDownTimer t = timeoutTimer;
                        if (t != null) {
                            t.cancel();
                            timeoutTimer = null;
                        }
                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();
                        duration = mp.getDuration();
                        prepared = true;
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            l.onPrepared(mp, videoWidth, videoHeight, duration);
                        }
                    } catch (Throwable ignored) {
                    }
                });

                player.setOnErrorListener((mp, what, extra) -> {
                    try {
                        // Returning true for a stale request tells MediaPlayer the error was
                        // handled, so it does not go on to call the completion listener.
                        if (token != requestCounter.get()) return true;
                        error = true;
                        state = 13;
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            return l.onError(mp, what, extra);
                        }
                        return false;
                    } catch (Throwable ignored) {
                        return false;
                    }
                });

                player.setOnCompletionListener(mp -> {
                    try {
                        if (token != requestCounter.get()) return;
                        state = 12;
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            l.onCompletion(mp);
                        }
                    } catch (Throwable ignored) {
                    }
                });

                player.setOnInfoListener((mp, what, extra) -> {
                    try {
                        if (token != requestCounter.get()) return true;
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            return l.onInfo(mp, what, extra);
                        }
                        return false;
                    } catch (Throwable ignored) {
                    }
                    return false;
                });

                // Preparation ends asynchronously in the prepared or error listener above; the
                // timer is armed only after it starts.
                player.prepareAsync();

                // The timeout applies only when a URL is given and the file is null or missing;
                // with an existing file no timer is armed, even if a URL is also given.
                if (!TextUtils.isEmpty(videoUrl) && (videoFile == null || !videoFile.exists())) {
                    // Runs for AppConstants.LONG_INTERVAL_MS ticking every 500 ms, cancelling
                    // itself once state reads 11 and failing the request if it still reads 10 at
                    // the end.
                    timeoutTimer = new PrepareTimer(this, AppConstants.LONG_INTERVAL_MS, 500).start();
                }
            } catch (Throwable t) {
                ErrorLogger.log(TAG + "prepareEarlyAsync 异常: ", t);
                error = true;
            }
        });
    }

    /**
     * 为提前准备的播放器绑定显示 surface
     *
     * @param newSt 新的 surfaceTexture
     * @param newListener 新的监听器
     * @return true 表示绑定成功，false 表示当前不可用（失败或未准备）
     */
    public boolean attachSurface(SurfaceTexture newSt, VideoPlayerListener newListener) {
        // Only a player from prepareEarly that has not failed qualifies: started is set only by
        // prepareEarly, and mediaPlayer stays unset until its posted task runs, so a call made too
        // soon returns false.
        if (!started || mediaPlayer == null || error) {
            return false;
        }

        this.surfaceTexture = newSt;
        this.listener = newListener;

        try {
            // The previous Surface is released before the new one is bound; the new one is kept in
            // videoSurface so releaseSurface can free it later.
            releaseSurface();
            videoSurface = new Surface(newSt);
            mediaPlayer.setSurface(videoSurface);
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "attachSurfaceAndResume setSurface 异常: ", t);
            return false;
        }

        // If preparation already finished, onPrepared went to the old listener, so it is replayed
        // with the stored values; if not, the prepared listener reads the new listener when it
        // fires.
        if (prepared) {
            MAIN_HANDLER.post(() -> {
                VideoPlayerListener l = listener;
                if (l != null) {
                    l.onPrepared(mediaPlayer, videoWidth, videoHeight, duration);
                }
            });
        }
        return true;
    }

    /**
     * 设置播放器监听器
     * @param requestId 请求ID
     */
    public final void setupListeners(final int requestId) {
        // Installs the four callbacks for the prepare path, each capturing requestId so events are
        // forwarded only while the counter still equals it; unlike prepareEarly's listeners, these
        // never set prepared or error nor store size and duration.
        try {
            if (mediaPlayer == null) return;

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (requestId != requestCounter.get()) {
                            return;
                        }
                        // Cancelling the wait timer here keeps a slow network start that did
                        // prepare from being failed when the countdown ends.
                        if (mp != null) {
                            // 停止缓存等待倒计时
                            CountDownTimer t = timeoutTimer;
                            if (t != null) {
                                t.cancel();
                                timeoutTimer = null;
                            }
                            int vw = mp.getVideoWidth();
                            int vh = mp.getVideoHeight();
                            int duration = mp.getDuration();
                            AdLogger.logInfo(TAG + "视频准备完成 -> width=" + vw + ", height=" + vh + ", duration=" + duration);
                            VideoPlayerListener l = listener;
                            if (l != null) {
                                l.onPrepared(mp, vw, vh, duration);
                            }
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(TAG + "onPrepared 处理异常: ", t);
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (requestId != requestCounter.get()) {
                            return;
                        }
                        AdLogger.logInfo(TAG + "视频播放完成");
                        // 12 marks playback finished; the timers no longer act on it since they
                        // test only 10 and 11.
                        state = 12;
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            l.onCompletion(mp);
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(TAG + "onCompletion 处理异常: ", t);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        if (requestId != requestCounter.get()) {
                            return true; // 吞掉过期错误
                        }
                        AdLogger.logError(TAG + "视频播放错误 -> what=" + what + ", extra=" + extra);
                        state = 13;
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            return l.onError(mp, what, extra);
                        }
                        // With no listener, returning false makes MediaPlayer follow up with
                        // onCompletion, which then sets state to 12.
                        return false;
                    } catch (Throwable ignored) {
                        return false;
                    }
                }
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    try {
                        if (requestId != requestCounter.get()) {
                            return true; // 吞掉过期回调
                        }
                        VideoPlayerListener l = listener;
                        if (l != null) {
                            return l.onInfo(mp, what, extra);
                        }
                        return false;
                    } catch (Throwable ignored) {
                        return false;
                    }
                }
            });
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "设置 MediaPlayer 监听器异常: ", t);
        }
    }

    /**
     * 获取当前播放位置(毫秒)
     * <p>
     * 返回当前视频播放的位置。
     *
     * @return 当前播放位置(毫秒)，如果未准备好则返回0
     */
    public int getCurrentPosition() {
        try {
            // Same fallbacks as getDuration: 0 with no player or on an exception.
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "获取当前播放位置异常: ", t);
        }
        return 0;
    }

    /**
     * 准备视频播放
     * <p>
     * 初始化媒体播放器，加载视频资源（优先使用本地文件）。
     *
     * @param url 在线视频URL
     * @param file 本地缓存的视频文件，优先使用此文件
     */
    public void prepare(String url, File file) {
        this.url = url;
        this.file = file;

        // Bumping the counter before preparing makes listeners, timers and notifyError calls from
        // any earlier request fall silent.
        int requestId = requestCounter.incrementAndGet();
        prepareWithId(requestId);
    }

    /**
     * 准备视频播放
     * @param requestId 请求ID
     */
    public final void prepareWithId(final int requestId) {
        try {
            // This path needs a surface up front, unlike prepareEarly; without one the request
            // fails through notifyError, which reaches the listener only while requestId is
            // current.
            if (context == null || surfaceTexture == null) {
                AdLogger.logError(TAG + "context 或 surfaceTexture 为空，无法准备视频");
                notifyError(requestId, null, -1, -1);
                return;
            }

            // The previous player and Surface are freed before a new pair is built, so only one of
            // each is held.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Throwable ignored) {}
            }
            releaseSurface();
            mediaPlayer = new MediaPlayer();
            videoSurface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(videoSurface);

            // 优先使用本地文件
            if (file != null && file.exists()) {
                Uri fileUri = FileUris.getShareableUri(context, file);
                if (fileUri != null) {
                    AdLogger.logInfo(TAG + "准备播放本地视频: " + file.getAbsolutePath());
                    mediaPlayer.setDataSource(context, fileUri);
                    setupListeners(requestId);
                    mediaPlayer.prepareAsync();
                    return;
                }
                AdLogger.logError(TAG + "本地视频资源 uri 为空，尝试在线播放");
            }

            // 使用在线URL
            if (!TextUtils.isEmpty(url)) {
                AdLogger.logInfo(TAG + "准备播放在线视频: " + url);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                setupListeners(requestId);

                // Behaves like PrepareTimer but fails through notifyError, so a newer request
                // outlives it: with the id at 3 and a prepare bumping the counter to 4 before
                // expiry, onFinish reports nothing.
                timeoutTimer = new CountDownTimer(AppConstants.LONG_INTERVAL_MS, 500) {
                    @Override
                    public void onFinish() {
                        try {
                            // 10: 仍未开始播放
                            if (getState() == 10) {
                                AdLogger.logError(TAG + "已达到缓存等待最大时长，还未开始播放，播放失败");
                                notifyError(requestId, null, -1, -1);
                            }
                        } catch (Throwable ignored) {}
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            // 11: 已开始播放
                            if (getState() == 11) {
                                CountDownTimer t = timeoutTimer;
                                if (t != null) { t.cancel(); timeoutTimer = null; }
                            }
                        } catch (Throwable t) {
                            ErrorLogger.log(TAG + "缓存等待倒计时异常: ", t);
                        }
                    }
                }.start();
                return;
            }

            // Reached when the file is null, missing or has no Uri and the URL is null or empty.
            AdLogger.logError(TAG + "未发现有效资源，播放失败");
            notifyError(requestId, null, -1, -1);
        } catch (Throwable t) {
            // setDataSource and prepareAsync exceptions end here and are reported as (-1, -1) for
            // this request.
            ErrorLogger.log(TAG + "视频准备异常: ", t);
            notifyError(requestId, null, -1, -1);
        }
    }

    /**
     * 释放媒体播放器资源
     * <p>
     * 通过 PlatformSdk 的线程池停止/释放 MediaPlayer，完成后在主线程回调 onReleased。
     *
     * @param onReleased 释放完成后的回调，在主线程执行；为 null 时忽略
     */
    public void releaseResources(final @Nullable Runnable onReleased) {
        // Invalidates pending work first, then detaches the player on the calling thread and hands
        // the blocking stop and release to PlatformSdk's media executor, so the caller does not
        // wait on them.
        try {
            // 先使当前的所有准备请求失效
            requestCounter.incrementAndGet();
            // 停止缓存等待倒计时
            CountDownTimer t = timeoutTimer;
            if (t != null) {
                t.cancel();
                timeoutTimer = null;
            }

            final MediaPlayer mp = mediaPlayer;
            // mediaPlayer is cleared before the background release, so later calls on this object
            // see no player and cannot touch one being freed.
            mediaPlayer = null;
            // The Surface is released on the calling thread right away, while the player it was
            // bound to may still be stopping on the executor.
            releaseSurface();
            if (mp != null) {
                PlatformSdk.getMediaExecutor().execute(() -> {
                    try {
                        // Listeners are cleared first so stop and release on the executor trigger
                        // no callbacks into this object.
                        mp.setOnPreparedListener(null);
                        mp.setOnCompletionListener(null);
                        mp.setOnErrorListener(null);
                        mp.setOnInfoListener(null);
                    } catch (Throwable ignored) {}
                    
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                    } catch (Throwable t2) {
                        ErrorLogger.log(TAG + "停止 MediaPlayer 异常: ", t2);
                    }

                    try {
                        mp.release();
                    } catch (Throwable t2) {
                        ErrorLogger.log(TAG + "释放 MediaPlayer 异常: ", t2);
                    }
                    
                    // onReleased is posted whether release succeeded or threw, since each step
                    // catches its own exception.
                    if (onReleased != null) {
                        MAIN_HANDLER.post(onReleased);
                    }
                });
            } else {
                // With no player the callback is still posted, so a caller waiting on it is not
                // left hanging.
                if (onReleased != null) {
                    MAIN_HANDLER.post(onReleased);
                }
            }

            // state returns to 10 at once, even though the old player may still be releasing on
            // the executor.
            state = 10;
            AdLogger.logInfo(TAG + "释放播放器资源");
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "释放资源异常: ", t);
            if (onReleased != null) {
                MAIN_HANDLER.post(onReleased);
            }
        }
    }

    /**
     * Frees the Surface owned by this object; the field is cleared so a repeat call does nothing.
     */
    private void releaseSurface() {
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    /**
     * 设置播放监听器
     * @param listener 播放监听器
     */
    public void setListener(VideoPlayerListener listener) {
        // Callbacks read listener at the moment they fire, so swapping it also redirects events of
        // the current request.
        this.listener = listener;
    }

    /**
     * 设置表面纹理，用于视频渲染
     * @param surfaceTexture 表面纹理
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Takes effect only on the next prepare; a player already built keeps its current Surface.
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * 设置播放音量
     * <p>
     * 调整播放音频的音量，取值范围为0.0-1.0。
     *
     * @param left 左声道音量 (0.0-1.0)
     * @param right 右声道音量 (0.0-1.0)
     */
    public void setVolume(float left, float right) {
        try {
            if (mediaPlayer != null) {
                // Applies only to the current player; a player created by a later prepare does not
                // inherit this volume.
                mediaPlayer.setVolume(left, right);
            }
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "设置音量异常: ", t);
        }
    }

}

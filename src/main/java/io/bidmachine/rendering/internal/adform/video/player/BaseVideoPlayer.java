/*
 * Implements VideoPlayer on top of abstract engine hooks that a subclass supplies. Public methods
 * wrap these hooks in try/catch and either swallow failures or route them to listener error
 * callbacks, and every lifecycle change is forwarded to a single PlayerListener. play and restart
 * mark a play as pending, then either start at once when the engine reports it is playable, or
 * reset the engine, reopen sourceUri and prepare it. In the second case the subclass must call
 * finishPrepare so that the pending play is applied and onReady fires. A self-rescheduling
 * ProgressTracker reports position changes and steps through five milestone callbacks. Once
 * notifyStopped sets released, most callbacks are dropped until restart clears it.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.rendering.model.AdError2;
import io.bidmachine.rendering.utils.Scheduler;
import io.bidmachine.util.TaskExecutor;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseVideoPlayer implements VideoPlayer {

    /**
     * Tracks whether the last applied volume was exactly zero, so that updateMuteState fires
     * onMuteChanged only on transitions.
     */
    private volatile boolean muted = false;
    /**
     * Holds the last URI that opened without throwing; applyPlayState reopens it when the engine
     * is not playable.
     */
    private Uri sourceUri;

    /**
     * Set by play and never cleared in this class; it decides whether dispatchError escalates an
     * error to fatal.
     */
    private volatile boolean playRequested = false;
    /**
     * Stays -1 until finishPrepare reads it from the engine; the tracker skips milestones while it
     * is not positive.
     */
    private long duration = -1;
    /**
     * Holds the resume position: pause and applyPlayState's seekTo write it, and finishPrepare
     * passes it back to applyPlayState.
     */
    private long lastPosition;

    /**
     * The interval of 16 is passed to Scheduler.scheduleAtInterval on every tick.
     */
    private final ProgressTracker progressTracker = new ProgressTracker(16);
    /**
     * Lets onReady reach the listener at most once per instance; nothing here resets this flag,
     * not even restart.
     */
    private final AtomicBoolean prepareCalled = new AtomicBoolean(false);
    /**
     * True while a play request waits for preparation to finish; finishPrepare consumes it with
     * compareAndSet, and pause clears it.
     */
    private final AtomicBoolean resumePending = new AtomicBoolean(false);
    /**
     * Only notifyStopped sets this flag and only restart clears it; while it is true,
     * reportPosition and most notify methods do nothing.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Holds the last position passed to reportPosition, starting at -1, so onProgress fires only
     * when the position changes.
     */
    private final AtomicLong lastBufferedPosition = new AtomicLong(-1);
    private PlayerListener listener;

    protected abstract void resetPlayer();
    protected abstract void openSource(Uri uri) throws IOException;
    protected abstract void prepareEngine();
    protected abstract void seekPlayerTo(long position);
    protected abstract void startPlaybackEngine();
    protected abstract void applyVolumeLevel(float volume);
    protected abstract void pausePlayer();
    protected abstract boolean queryPlayable();
    protected abstract long queryPosition();
    protected abstract long queryDuration();
    protected abstract boolean queryPlaying();
    protected abstract float queryVolume();

    /**
     * startTracking schedules this task; each execute reports the position and schedules the next
     * run after interval, and stopTracking clears active and cancels the schedule.
     */
    private class ProgressTracker implements Task {

        private final int interval;
        private final AtomicBoolean active = new AtomicBoolean(false);
        /**
         * Counts the milestones already fired; values 0 to 4 select a switch case, and no case
         * matches once it passes 4.
         */
        private final AtomicInteger milestoneIndex = new AtomicInteger(0);

        public ProgressTracker(int interval) {
            this.interval = interval;
        }

        // Fires one event each time playback passes the next 25% mark
        private void checkProgress() {
            // getPosition returns null when the engine read throws, and the check is then skipped.
            Long position = getPosition();
            if (position == null) return;

            long total = getDuration();
            // Guards the division below against the -1 duration that is held before finishPrepare
            // runs.
            if (total <= 0) return;

            float percent = (position * 100f) / total;
            int current = milestoneIndex.get();

            // Milestone n fires once percent exceeds n*25-1. Index 0 fires on the first check,
            // since any percent of 0 or more beats -1. With duration 20000 and position 5000,
            // percent is 25, which beats 24, so index 1 fires notifyBuffering.
            if (percent > current * 25f - 1) {
                switch (current) {
                    case 0:
                        notifyResumed();
                        break;
                    case 1:
                        notifyBuffering();
                        break;
                    case 2:
                        notifyPlaying();
                        break;
                    case 3:
                        notifyPaused();
                        break;
                    case 4:
                        // notifyStopped sets released, which silences the later tracker callbacks.
                        notifyStopped();
                        break;
                }
                // The index advances by one per tick, so a jump past several marks fires them on
                // successive ticks.
                milestoneIndex.incrementAndGet();
            }
        }

        private void stopTracking() {
            active.set(false);
            Scheduler.cancel(this);
        }

        private void resetMilestones() {
            milestoneIndex.set(0);
        }

        private void startTracking() {
            // Cancels any earlier schedule first, so that only one chain of ticks runs.
            stopTracking();
            active.set(true);
            Scheduler.schedule(this);
        }

        @Override
        public void execute() {
            // Lets a run that was queued before stopTracking exit without scheduling itself again.
            if (!active.get()) return;
            // Milestones advance only while the engine reports playing, but the position is
            // reported on every tick.
            if (isPlaying()) checkProgress();
            reportPosition(getPosition());
            Scheduler.scheduleAtInterval(this, interval);
        }

        @Override
        public void onError(Throwable throwable) {
            ErrorReporter.report(this, throwable);
        }

        @Override
        public void run() {
            TaskExecutor.execute(this);
        }
    }

    /**
     * Marks the play as pending first, so that if applyPlayState has to prepare, finishPrepare
     * later starts playback.
     */
    private void requestPlay(Long position) {
        resumePending.set(true);
        applyPlayState(isPlayerReady(), position);
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSourceUri(Uri uri) {
        // sourceUri changes only when opening succeeds; a failed open is swallowed and keeps the
        // previous URI.
        try { setSource(uri); sourceUri = uri; } catch (Exception ignored) {}
    }

    /**
     * Subclasses call this when engine preparation ends. It caches the duration, resumes a pending
     * play at lastPosition with the engine treated as ready, and then fires onReady at most once.
     */
    protected void finishPrepare() {
        updateDuration();
        if (resumePending.compareAndSet(true, false)) {
            applyPlayState(true, lastPosition);
        }
        notifyReadyOnce();
    }

    /**
     * Sends onPrepared and then, unless released, restarts the progress tracker through
     * stopTrackerUpdates.
     */
    protected void resetState() {
        notifyPrepared();
        stopTrackerUpdates();
    }

    public void setVolume(float volume) {
        try { setVolumeLevel(volume); } catch (Exception ignored) {}
    }

    protected void applyVolume(float volume) {
        // Updating mute state first means the listener sees onMuteChanged before onVolumeChanged.
        updateMuteState(volume);
        notifyVolumeChanged(volume);
    }

    /**
     * Example: the volumes 0.5, 0, 0, 0.3 give onMuteChanged(true) once, at the first 0, and
     * onMuteChanged(false) at 0.3.
     */
    protected void updateMuteState(float volume) {
        if (volume == 0f && !muted) {
            muted = true;
            notifyMuteChanged(true);
        } else if (volume != 0f && muted) {
            muted = false;
            notifyMuteChanged(false);
        }
    }

    @Override
    public float getVolume() {
        // A failed read returns 0, which looks the same as a muted player.
        try { return readVolume(); } catch (Exception ignored) { return 0; }
    }

    /**
     * The id is ignored; unmute and mute set the volume to 1 and 0 through setVolume, which
     * swallows failures.
     */
    @Override
    public void unmute(Integer id) {
        setVolume(1.0f);
    }

    @Override
    public void mute(Integer id) {
        setVolume(0.0f);
    }

    /**
     * A null position, from a failed read, is skipped without touching the stored value.
     */
    protected void reportPosition(Long position) {
        if (position != null) {
            long prev = lastBufferedPosition.getAndSet(position);
            // The stored value is swapped even while released, so after restart an unchanged
            // position still produces no event.
            if (prev != position && !released.get()) {
                PlayerListener l = getListener();
                if (l != null) l.onProgress(this, position);
            }
        }
    }

    protected void notifyReadyOnce() {
        // Does not check released, so onReady can still fire after a stop if it never fired
        // before.
        if (!prepareCalled.compareAndSet(false, true)) return;
        PlayerListener l = getListener();
        if (l != null) {
            l.onReady(this);
        }
    }

    protected void notifyPrepared() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onPrepared(this);
    }

    protected void notifyPlaying() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onPlaying(this);
    }

    protected void notifyStopped() {
        // compareAndSet makes onStopped fire once per release; it also sets released, which
        // silences the other notify methods.
        if (!released.compareAndSet(false, true)) return;
        PlayerListener l = getListener();
        if (l != null) l.onStopped(this);
    }

    protected void notifyBuffering() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onBuffering(this);
    }

    protected void notifyCompleted() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onCompleted(this);
    }

    protected void notifyVolumeChanged(float volume) {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onVolumeChanged(this, volume);
    }

    protected void notifyMuteChanged(boolean muted) {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onMuteChanged(this, muted);
    }

    protected void notifyPaused() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onPaused(this);
    }

    protected void notifyResumed() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onResumed(this);
    }

    protected void notifyError(AdError2 error) {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onError(this, error);
    }

    protected void notifyFatalError(AdError2 error) {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onFatalError(this, error);
        // Every fatal error is followed by onStopped and ends playback until restart.
        notifyStopped();
    }

    /**
     * handleError is always non-fatal, handleThrowable depends on playRequested, and
     * handleException is always fatal.
     */
    protected void handleError(Throwable throwable) {
        notifyError(AdError2.fromThrowable(throwable));
    }

    protected void dispatchError(AdError2 error) {
        // Before play is called, errors stay recoverable through onError; afterwards the same
        // error is fatal and stops the player.
        if (playRequested) {
            notifyFatalError(error);
        } else {
            notifyError(error);
        }
    }

    protected void handleThrowable(Throwable throwable) {
        dispatchError(AdError2.fromThrowable(throwable));
    }

    protected void handleException(Throwable throwable) {
        notifyFatalError(AdError2.fromThrowable(throwable));
    }

    private PlayerListener getListener() {
        return listener;
    }

    protected void releaseTracker() {
        progressTracker.stopTracking();
    }

    @Override
    public void prepare() {
        // Preparation failures are reported as non-fatal whatever playRequested holds.
        try { prepareSource(); } catch (Exception e) { handleError(e); }
    }

    protected void prepareSource() {
        prepareEngine();
    }

    protected void notifyPreparing() {
        if (released.get()) return;
        PlayerListener l = getListener();
        if (l != null) l.onPreparing(this);
    }

    protected void resetSource() {
        resetPlayer();
    }

    @Override
    public void play() {
        try {
            playRequested = true;
            // Passes null, meaning no seek, while not released; after a stop it passes the cached
            // duration, which is -1 if preparation never finished.
            requestPlay(!released.get() ? null : getDuration());
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void pause() {
        try {
            // Clears a pending play first, so that a later finishPrepare does not start playback.
            resumePending.set(false);
            stopPlayer();
            // Saves the position for a later resume; if the read throws, the old value stays.
            lastPosition = readPosition();
        } catch (Exception ignore) {}
    }

    protected void stopPlayer() {
        pausePlayer();
    }

    protected void stopTrackerUpdates() {
        if (released.get()) return;
        // Restarts the tracker from a fresh schedule.
        progressTracker.startTracking();
    }

    public void seek(long position) {
        try { seekPlayer(position); } catch (Exception ignore) {}
    }

    protected void seekPlayer(long position) {
        seekPlayerTo(position);
    }

    @Override
    public void restart() {
        try {
            // Clears released and the milestones before playing from position 0, so callbacks and
            // milestone events start over; onReady still does not repeat.
            released.set(false);
            progressTracker.resetMilestones();
            requestPlay(0L);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void restorePlayback() {
        // Acts only after play was requested and before release: it pauses, seeks to the cached
        // duration, and sends onCompleted.
        if (playRequested && !released.get()) {
            pause();
            seek(getDuration());
            notifyCompleted();
        }
    }

    public Long getPosition() {
        try { return readPosition(); } catch (Exception e) { return null; }
    }

    protected long readPosition() {
        return queryPosition();
    }

    @Override
    public void destroy() {
        // Dropping the listener turns every later notify into a no-op; released is left as it is.
        listener = null;
        releaseTracker();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    protected void releaseAll() {
        // released is untouched, so a later stopTrackerUpdates can start the tracker again.
        notifyPreparing();
        releaseTracker();
    }

    protected void setSource(Uri uri) throws IOException {
        openSource(uri);
    }

    protected void setVolumeLevel(float volume) {
        applyVolumeLevel(volume);
    }

    public boolean isPlaying() {
        try { return isPlayingNow(); } catch (Exception e) { return false; }
    }

    protected boolean isPlayingNow() {
        return queryPlaying();
    }

    public boolean isPlayerReady() {
        try { return canPlay(); } catch (Exception e) { return false; }
    }

    protected boolean canPlay() {
        return queryPlayable();
    }

    protected float readVolume() {
        return queryVolume();
    }

    protected void startPlayer() {
        startPlaybackEngine();
    }

    /**
     * When the engine is ready, this seeks only if a position is given and then starts. Otherwise
     * it resets the engine, reopens sourceUri if one was set, and prepares, leaving the start to
     * finishPrepare through resumePending. Failures are fatal only after play.
     */
    private void applyPlayState(boolean playerReady, Long seekTo) {
        try {
            // The position is stored even on the not-ready path, so finishPrepare resumes from it.
            if (seekTo != null) lastPosition = seekTo;
            if (playerReady) {
                if (seekTo != null) seek(seekTo);
                startPlayer();
            } else {
                resetSource();
                if (sourceUri != null) setSource(sourceUri);
                prepareSource();
            }
        } catch (Exception e) {
            handleThrowable(e);
        }
    }

    private void updateDuration() {
        // A failed read keeps the previous duration, which is -1 before the first success.
        try { duration = readDuration(); } catch (Exception ignored) {}
    }

    protected long readDuration() {
        return queryDuration();
    }
}

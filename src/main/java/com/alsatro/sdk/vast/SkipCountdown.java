/*
 * Runs a countdown that sends ticks and a final finish call to a listener. It prefers
 * CountDownTimer2 and falls back to the platform CountDownTimer if creating or starting that timer
 * throws. start builds the primary timer, while pause, resume, stop and getRemainingTime act on
 * whichever timer exists. For the fallback, remaining time is derived from a deadline on the
 * elapsedRealtime clock and saved into fallbackRemaining on pause, so a cancelled timer can be
 * restarted with the remainder. Both timers feed onCountdownTick and onCountdownFinish, which set
 * finished and swallow listener exceptions.
 */
package com.alsatro.sdk.vast;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.alsatro.sdk.device.CountDownTimer2;
import com.alsatro.sdk.log.ErrorLogger;

public class SkipCountdown {
    /** 默认 tick 间隔（毫秒） */
    public static final long DEFAULT_INTERVAL_MS = 1000L;
    /** 日志 TAG */
    public static final String TAG = "AdSkipCountdown->";
    /** 总时长（毫秒） */
    public final long totalMillis;
    /** tick 间隔（毫秒） */
    public final long intervalMillis;
    /** 自定义计时器实例 */
    public CountDownTimer2 customTimer;
    /** 备用倒计时器实例（主计时器失败时使用） */
    public CountDownTimer fallbackTimer;
    /** 备用倒计时器的结束时刻（elapsedRealtime） */
    private long fallbackDeadline;
    /** 备用倒计时器暂停时的剩余时间（毫秒） */
    private long fallbackRemaining;
    /** 计时是否完成 */
    public volatile boolean finished = false;
    /**
     * May be null, in which case the callbacks only update finished.
     */
    public final Listener listener;//回调接口

    /**
     * 使用默认的 1s 间隔创建实例。
     *
     * @param totalMillis 以毫秒为单位的总时长
     * @param listener    计时回调
     */
    public SkipCountdown(long totalMillis, Listener listener) {
        this(totalMillis, DEFAULT_INTERVAL_MS, listener);
    }

    /**
     * 使用自定义 tick 间隔创建实例。
     *
     * @param totalMillis     以毫秒为单位的总时长
     * @param intervalMillis  tick 间隔（毫秒）
     * @param listener        计时回调
     */
    public SkipCountdown(long totalMillis, long intervalMillis, Listener listener) {
        this.totalMillis = totalMillis;
        // A zero or negative interval becomes 1000 ms, so (5000, 0, l) ticks every second.
        this.intervalMillis = intervalMillis <= 0L ? DEFAULT_INTERVAL_MS : intervalMillis;
        this.listener = listener;

    }

    /**
     * 返回剩余时间（毫秒）。
     * 如果计时器未启动则返回 0。
     */
    public long getRemainingTime() {
        // The primary timer's value takes priority when it exists. If reading it throws, the
        // fallback values are used instead.
        try {
            if (customTimer != null) {
                return customTimer.getRemainingTime();
            }
        } catch (Throwable ignored) {
        }
        if (fallbackTimer != null) {
            return Math.max(0L, fallbackDeadline - SystemClock.elapsedRealtime());
        }
        // With no fallback running, returns the value saved by pause. That is 0 after stop or when
        // no fallback has run.
        return fallbackRemaining;
    }

    /**
     * 计时是否完成。
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Saves the fallback's remaining time before cancelling and clearing it, so resume can restart
     * from that point.
     */
    public void pause() {
        try {
            if (customTimer != null) {
                customTimer.pause();
            }
            if (fallbackTimer != null) {
                fallbackRemaining = Math.max(0L, fallbackDeadline - SystemClock.elapsedRealtime());
                fallbackTimer.cancel();
                fallbackTimer = null;
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "pause 异常: ", e);
        }
    }

    /**
     * Once finished, resume does nothing. With no primary timer and no fallback running, a new
     * fallback starts from the saved remainder, or from totalMillis if nothing was saved. A resume
     * after stop therefore restarts the full duration.
     */
    public void resume() {
        try {
            if (finished) return;
            if (customTimer != null) {
                customTimer.resume();
            } else if (fallbackTimer == null) {
                // 如果主计时器不存在，使用备用计时器
                startFallbackTimer(fallbackRemaining > 0L ? fallbackRemaining : totalMillis);
            }
        } catch (Throwable e) {
            ErrorLogger.log(TAG + "resume 异常: ", e);
        }
    }

    /**
     * 启动计时器。
     */
    public void start() {
        try {
            // If CountDownTimer2 construction or start throws, the fallback timer starts with the
            // full totalMillis.
            customTimer = new CountDownTimer2(totalMillis, intervalMillis) {
                @Override
                public void onFinish() {
                    SkipCountdown.this.onCountdownFinish();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    SkipCountdown.this.onCountdownTick(millisUntilFinished);
                }
            };
            customTimer.start();
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "CustomTimer 创建失败,fallback 到 CountDownTimer: ", t);
            startFallbackTimer(totalMillis);
        }
    }

    /**
     * 停止计时器。
     */
    public void stop() {
        try {
            if (customTimer != null) {
                customTimer.stop();
                customTimer = null;
            }
            if (fallbackTimer != null) {
                fallbackTimer.cancel();
                fallbackTimer = null;
            }
            // Clearing the saved remainder makes a later resume start from totalMillis.
            fallbackRemaining = 0L;
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "stop 异常: ", t);
        }
    }

    public final void startFallbackTimer(long millis) {
        try {
            if (fallbackTimer != null) {
                fallbackTimer.cancel();
            }
            // The deadline is fixed just before the timer starts. For example, elapsedRealtime
            // 10000 plus 3000 ms gives 13000, and getRemainingTime at 11500 then reports 1500.
            fallbackDeadline = SystemClock.elapsedRealtime() + millis;
            fallbackTimer = new CountDownTimer(millis, intervalMillis) {
                @Override
                public void onFinish() {
                    SkipCountdown.this.onCountdownFinish();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    SkipCountdown.this.onCountdownTick(millisUntilFinished);
                }
            };
            fallbackTimer.start();
        } catch (Throwable t) {
            ErrorLogger.log(TAG + "备用倒计时创建异常: ", t);
        }
    }

    public final void onCountdownFinish() {
        // finished is set before the listener runs, so isFinished already returns true inside
        // onFinish, and a listener exception cannot leave it false.
        finished = true;
        try {
            if (listener != null) listener.onFinish();
        } catch (Throwable ignored) {
        }
    }

    public final void onCountdownTick(long millisUntilFinished) {
        try {
            if (listener != null) listener.onTick(millisUntilFinished);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Callbacks come from whichever timer is running, and millisUntilFinished is the value that
     * timer passes.
     */
    public interface Listener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}

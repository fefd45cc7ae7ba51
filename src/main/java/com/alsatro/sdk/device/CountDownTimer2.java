/*
 * Counts down on an Android message queue by subclassing Handler. start resets the elapsed count,
 * fires onTick at once with the full time and queues an empty message. Each handled message adds
 * one interval, then either ticks and requeues or, once the total is reached, calls onFinish and
 * then stop. pause and resume drop and requeue the pending message, and isRunning keeps each call
 * from acting twice.
 */
package com.alsatro.sdk.device;

import android.os.Handler;
import android.os.Message;

/**
 * 功能描述: 倒计时工具类
 */
public abstract class CountDownTimer2 extends Handler{

    /**
     * 倒计时触发事件间隔，默认是1000ms
     */
    private long interval = 1000L;

    /**
     * 已经计时时长
     */
    private long countTime = 0L;

    /**
     * 总时长
     */
    private long timeLeft;

    /**
     * 是否正在计时
     */
    private boolean isRunning;



    /**
     * @param timeLeft 阶段时间
     * @param interval 间隔时间
     */
    public CountDownTimer2(long timeLeft, long interval) {
        // With the implicit no-argument Handler constructor, messages run on the looper of the
        // thread that creates the timer.
        this.timeLeft = timeLeft;
        this.interval = interval;
        this.isRunning = false;
    }

    /**
     * @param timeLeft 阶段时间
     */
    public CountDownTimer2(long timeLeft) {
        this.timeLeft = timeLeft;
        this.isRunning = false;
    }

    /**
     * 获取剩余时间
     * @return 剩余时间
     */
    public long getRemainingTime() {
        // This goes negative after an overshoot: timeLeft 2500 with interval 1000 ends at
        // countTime 3000, returning -500.
        return timeLeft - countTime;
    }


    @Override
    public void handleMessage(Message msg) {
        // Each message adds one full interval, whatever real time has passed. countTime is reset
        // by start, while resume continues from the elapsed total.
        this.countTime += interval;
        // 检查已经过去的时间是否超过总时长，如果超过，表示计时结束
        if (this.countTime >= this.timeLeft) {
            try {
                // For 2500 and 1000, ticks report 2500, 1500 and 500, then onFinish fires at 3000
                // ms. Errors thrown by the callbacks are ignored, so stop still runs.
                onFinish();
            }catch (Throwable e){}
            this.stop();
        } else {  // 如果计时未结束，则回调剩余时间并发送消息，进行下一次计时
            try {
                this.onTick(this.timeLeft - this.countTime);
            }catch (Throwable e){}
            this.sendEmptyMessageDelayed(0,interval);
        }
    }


    /**
     * 暂停倒计时
     */
    public void pause() {
        if(isRunning) {
            removeCallbacksAndMessages(null);
            this.isRunning = false;
            AdLogger.logDebug( "定时器已暂停");
        }

    }

    /**
     * 恢复倒计时
     */
    public void resume() {
        if(!isRunning) {
            // Progress within the interval before pause is lost, because the wait restarts at a
            // full interval.
            this.sendEmptyMessageDelayed(0, interval);
            this.isRunning = true;
            AdLogger.logDebug( "定时器已恢复");
        }

    }

    /**
     * 开始定时器
     */
    public void start() {
        if(!isRunning) {
            this.countTime = 0L;
            this.sendEmptyMessageDelayed(0, interval);
            this.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onTick(timeLeft - countTime);
                    }catch (Throwable e){}
                }
            });
            isRunning = true;
            AdLogger.logDebug("定时器已开始");
        }

    }

    /**
     * 停止定时
     */
    public void stop() {
        if(isRunning) {
            this.removeCallbacksAndMessages(null);
            this.isRunning = false;
            AdLogger.logDebug( "定时器已停止");
        }

    }




    /**
     * 计时过程回调
     * @param millisUntilFinished 毫秒为单位
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 计时完毕之后触发
     */
    public abstract void onFinish();



}

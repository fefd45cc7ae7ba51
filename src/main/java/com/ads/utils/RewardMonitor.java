/*
 * startMonitor arms the monitor for each shown ad and resets the count, increaseCount counts
 * clicks and pays out when the target is reached, and stopMonitor disarms it; all three share one
 * lock.
 */
package com.ads.utils;

import com.common.common.utils.PriceFormatter;

import java.util.HashMap;

/**
 * Rewards clicks on a shown ad: with the slot's "click_reward_count" set to N, the N-th click on
 * the ad on screen earns the reward once.
 */
public class RewardMonitor {
    private static final RewardMonitor instance = new RewardMonitor();
    private RewardListener listener;
    private String realAdzCode;
    private int clickCount;
    private int rewardClickCount;

    public interface RewardListener {
        void onReward(String excessCode);
    }

    public static RewardMonitor getInstance() {
        return instance;
    }

    public synchronized void startMonitor(HashMap<String, String> customParams, String realAdzCode, String adzCode, RewardListener listener) {
        this.rewardClickCount = customParams == null ? 0 : PriceFormatter.toInt(customParams.get("click_reward_count"), 0);
        this.realAdzCode = realAdzCode;
        // With no positive click target the listener is dropped, so increaseCount does nothing for
        // this ad.
        this.listener = rewardClickCount > 0 ? listener : null;
        this.clickCount = 0;
    }

    public synchronized void increaseCount() {
        if (listener == null) {
            return;
        }
        clickCount++;
        if (clickCount >= rewardClickCount) {
            RewardListener rewardListener = listener;
            // Clearing the listener before the callback pays only once per ad: with N = 3 the
            // third click rewards and a fourth finds no listener.
            listener = null;
            rewardListener.onReward(realAdzCode);
        }
    }

    public synchronized void stopMonitor() {
        listener = null;
        clickCount = 0;
    }
}

// Stand-in for Maticoo's reward.
package com.zmaticoo.sdk.ads.rewardads;

public class MaticooRewardInfo {
    private final String name;
    private final int amount;

    public MaticooRewardInfo(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "MaticooRewardInfo{" + amount + " " + name + "}";
    }
}

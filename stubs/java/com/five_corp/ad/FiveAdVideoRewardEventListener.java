// Stand-in for LINE's FiveAd rewarded video event listener.
package com.five_corp.ad;

public interface FiveAdVideoRewardEventListener {
    default void onFullScreenOpen(FiveAdVideoReward ad) {
    }

    default void onImpression(FiveAdVideoReward ad) {
    }

    default void onPlay(FiveAdVideoReward ad) {
    }

    default void onPause(FiveAdVideoReward ad) {
    }

    default void onClick(FiveAdVideoReward ad) {
    }

    default void onViewThrough(FiveAdVideoReward ad) {
    }

    default void onReward(FiveAdVideoReward ad) {
    }

    default void onFullScreenClose(FiveAdVideoReward ad) {
    }

    void onViewError(FiveAdVideoReward ad, FiveAdErrorCode errorCode);
}

// Stand-in for LINE's FiveAd banner (custom layout) event listener.
package com.five_corp.ad;

public interface FiveAdCustomLayoutEventListener {
    default void onImpression(FiveAdCustomLayout ad) {
    }

    default void onClick(FiveAdCustomLayout ad) {
    }

    default void onRemove(FiveAdCustomLayout ad) {
    }

    default void onViewThrough(FiveAdCustomLayout ad) {
    }

    default void onPlay(FiveAdCustomLayout ad) {
    }

    default void onPause(FiveAdCustomLayout ad) {
    }

    void onViewError(FiveAdCustomLayout ad, FiveAdErrorCode errorCode);
}

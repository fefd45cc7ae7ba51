// Stand-in for Mintegral's (MBridge) rewarded video listener.
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    /** The campaign is loaded (the video may still be loading). */
    default void onLoadSuccess(MBridgeIds ids) {
    }

    void onVideoLoadSuccess(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String message);

    void onAdShow(MBridgeIds ids);

    void onShowFail(MBridgeIds ids, String message);

    void onVideoAdClicked(MBridgeIds ids);

    void onVideoComplete(MBridgeIds ids);

    void onEndcardShow(MBridgeIds ids);

    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
}

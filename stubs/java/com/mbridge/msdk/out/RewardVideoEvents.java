// Stand-in helper for Mintegral's (MBridge) rewarded handlers: the shared events told to a
// RewardVideoListener; the closed video is complete, so it rewards.
package com.mbridge.msdk.out;

class RewardVideoEvents implements MBridgeFullScreen.Events {
    private final RewardVideoListener listener;

    RewardVideoEvents(RewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void loaded(MBridgeIds ids) {
        if (listener != null) {
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }
    }

    @Override
    public void loadFailed(MBridgeIds ids, String message) {
        if (listener != null) {
            listener.onVideoLoadFail(ids, message);
        }
    }

    @Override
    public void shown(MBridgeIds ids) {
        if (listener != null) {
            listener.onAdShow(ids);
        }
    }

    @Override
    public void showFailed(MBridgeIds ids, String message) {
        if (listener != null) {
            listener.onShowFail(ids, message);
        }
    }

    @Override
    public void clicked(MBridgeIds ids) {
        if (listener != null) {
            listener.onVideoAdClicked(ids);
        }
    }

    /**
     * Every close rewards here, unlike Mintegral's SDK, whose close reports an incomplete view
     * when the video was skipped.
     */
    @Override
    public void closed(MBridgeIds ids) {
        if (listener != null) {
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}

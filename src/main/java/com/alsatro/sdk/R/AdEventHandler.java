/*
 * Callback contract for one ad's lifecycle. It covers load progress, errors, bid arrival, display,
 * playback, user actions, visibility, teardown and tracked-event results. onChainAttached hands
 * over the tracking chain.
 */
package com.alsatro.sdk.R;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;

public interface AdEventHandler {
    void onMessage(String message);

    void onReady();

    void onError(InnerError error);

    void onStageChanged(int stage);

    void onFailedWithReason(String message, InnerError error);

    void onErrorWithReason(String message, InnerError error);

    void onBidReceived(AdData.BidResponse.SeatBid.Bid bid);

    void onShow();

    void onDestroy();

    void onResume();

    void onComplete();

    void onReplay();

    void onClose();

    void onClick();

    void onFinish();

    void onVisibilityChanged(boolean visible);

    void onEventDispatched(String eventName, boolean success, String cause, int traceId);

    void onDurationUpdated(long durationMs);

    /**
     * Passes the duration and whether playback finished, plus a provider the handler can query for
     * played time and close stage.
     */
    void onPlaybackStopped(long durationMs, boolean isCompleted, PlaybackStateProvider playbackStateProvider);

    void onChainAttached(AdChainTracker chain);
}

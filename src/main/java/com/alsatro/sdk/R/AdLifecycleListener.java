/*
 * Listener for per-ad-type state: playing and cache changes, load failures with a timeout flag,
 * tracked events with an error code, and chain start.
 */
package com.alsatro.sdk.R;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;

public interface AdLifecycleListener {
    void onPlayStateChanged(String adType, String state, boolean isPlaying);
    void onCacheStateChanged(String adType, boolean isCached);
    void onLoadFailed(String adType, InnerError error, boolean isTimeout);
    void onTrackEvent(String eventName, String cause, int errorCode, boolean isSuccess);
    void onChainStarted(AdChainTracker chain);
}

/*
 * Callback set for an ad session: start, end and reset, attachment of a tracking chain, events
 * keyed by session id, and errors with or without detail.
 */
package com.alsatro.sdk.R;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;

public interface AdSessionCallback {
    void onSessionStart();

    void onSessionEnd();

    void onSessionReset();

    void onSessionAttached(AdChainTracker chain);

    void onSessionEvent(String sessionId, String eventName, boolean isSuccess);

    void onSessionEventOther(String sessionId, String eventName, boolean isForced);

    void onSessionError(InnerError error);

    void onSessionErrorDetail(String sessionId, String errorMsg, InnerError error);
}

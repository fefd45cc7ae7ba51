// Stand-in for TopOn's (ThinkUp) listener of an adapter's load.
package com.thinkup.core.api;

public interface TUCustomLoadListener {
    void onAdCacheLoaded(BaseAd... ads);

    void onAdLoadError(String errorCode, String errorMessage);
}

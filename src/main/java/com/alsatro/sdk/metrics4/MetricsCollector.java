/*
 * Declares the hooks for recording an ad load against an AdChainTracker: createTracker opens one
 * for an ad type and config, and the others report start, success, failure or a cache hit.
 */
package com.alsatro.sdk.metrics4;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;

public interface MetricsCollector {
    AdChainTracker createTracker(AdType adType, BXAdConfig config);

    void onLoadFail(AdChainTracker adChainTracker, InnerError error, AdSession2 adSession);

    void onLoadStart(AdChainTracker adChainTracker, AdSession2 adSession);

    void onLoadSuccess(AdChainTracker adChainTracker, AdSession2 adSession);

    void onCacheHit(AdChainTracker adChainTracker, AdSession2 adSession);
}

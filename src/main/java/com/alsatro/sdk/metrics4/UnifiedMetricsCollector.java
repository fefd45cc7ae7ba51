/*
 * Records ad load events on tracker chains from MetricsManager. createTracker opens a chain named
 * ad_chain_main and fills in the ad type, code id, source, gpid, tid and bid data from the config.
 * Each event method wraps the chain in a new AdChainMetricsImpl built with the stored Context and
 * calls one AdEventHandler method on it. Every method catches Throwable and reports it through
 * ErrorReporter instead of throwing it.
 */
package com.alsatro.sdk.metrics4;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.metrics.AdChainMetricsImpl;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.monitor.ErrorReporter;

public class UnifiedMetricsCollector implements MetricsCollector {
    public static final String TAG = "UnifiedMetricsCollector";
    /**
     * Context given to each AdChainMetricsImpl that getAdChainMetrics builds.
     */
    public final Context context;

    public UnifiedMetricsCollector(Context context) {
        this.context = context;
    }

    /**
     * Returns null if MetricsManager gives no chain or if anything throws, including a null adType
     * being read for its label; a null config gives a chain with no ad details.
     */
    @Override // com.alsatro.sdk.metrics4.MetricsCollector
    public AdChainTracker createTracker(AdType adType, BXAdConfig config) {
        try {
            AdChainTracker chain = MetricsManager.getInstance().createChain("ad_chain_main");
            if (chain == null) {
                AdLogger.logError("UnifiedMetricsCollector createTracker: 链路创建失败");
                return null;
            }
            if (config != null) {
                String codeId = config.getCodeId();
                String adSource = config.getAdSource();
                chain.setAdInfo(adType.label, codeId, adSource);
                chain.setGpidAndTid(config.getGpid(), config.getTid());
                // A missing bid token is stored as an empty string.
                chain.setBidFlags(config.hasBidToken(), config.getBidToken() != null ? config.getBidToken() : "");
            }
            return chain;
        } catch (Throwable th) {
            ErrorReporter.report(th, new StringBuilder("UnifiedMetricsCollector createTracker异常: "));
            return null;
        }
    }

    /**
     * A null chain is ignored here, as in every event method; a load start is recorded as
     * onResume.
     */
    @Override // com.alsatro.sdk.metrics4.MetricsCollector
    public void onLoadStart(AdChainTracker chain, AdSession2 adSession) {
        if (chain == null) {
            return;
        }
        try {
            AdEventHandler handler = getAdChainMetrics(chain);
            if (handler != null) {
                handler.onResume();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, new StringBuilder("UnifiedMetricsCollector onLoadStart异常: "));
        }
    }

    /**
     * adSession must not be null here: its isVideoRendered call would throw, and the caught
     * exception means onComplete is skipped and only an error report is made.
     */
    @Override // com.alsatro.sdk.metrics4.MetricsCollector
    public void onLoadSuccess(AdChainTracker chain, AdSession2 adSession) {
        if (chain == null) {
            return;
        }
        try {
            AdEventHandler handler = getAdChainMetrics(chain);
            if (handler != null) {
                // Sessions with an already rendered video are not reported again.
                if (adSession.isVideoRendered()) {
                    return;
                }
                handler.onComplete();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, new StringBuilder("UnifiedMetricsCollector onLoadSuccess异常: "));
        }
    }

    @Override // com.alsatro.sdk.metrics4.MetricsCollector
    public void onLoadFail(AdChainTracker chain, InnerError error, AdSession2 adSession) {
        if (chain == null) {
            return;
        }
        try {
            AdEventHandler handler = getAdChainMetrics(chain);
            // As on success, sessions whose video is already rendered skip the failure record; the
            // error is tagged with the stage name load.
            if (handler != null && !adSession.isVideoRendered()) {
                handler.onFailedWithReason("load", error);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, new StringBuilder("UnifiedMetricsCollector onLoadFail异常: "));
        }
    }

    /**
     * Unlike success and failure, a cache hit is recorded without reading adSession, so adSession
     * may be null, and sessions with a rendered video still count.
     */
    @Override // com.alsatro.sdk.metrics4.MetricsCollector
    public void onCacheHit(AdChainTracker chain, AdSession2 adSession) {
        if (chain == null) {
            return;
        }
        try {
            AdEventHandler handler = getAdChainMetrics(chain);
            if (handler != null) {
                handler.onReplay();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, new StringBuilder("UnifiedMetricsCollector onCacheHit异常: "));
        }
    }

    /**
     * Builds a fresh handler on each call and binds it to chain through its tracker field; if
     * construction throws it returns null, and callers then record nothing.
     */
    public final AdEventHandler getAdChainMetrics(AdChainTracker chain) {
        try {
            AdChainMetricsImpl metrics = new AdChainMetricsImpl(this.context);
            metrics.tracker = chain;
            return metrics;
        } catch (Throwable th) {
            ErrorReporter.report(th, new StringBuilder("UnifiedMetricsCollector getAdChainMetrics异常: "));
            return null;
        }
    }
}

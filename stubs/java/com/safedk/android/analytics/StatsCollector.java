// Stand-in for SafeDK's stats collector, the part that the MAX creative-info fetchers read: the one
// collector (e) and its queue of brand-safety events (f), keyed by the ad's creative id. The MAX
// stand-in queues an event for each full-screen ad it shows.
package com.safedk.android.analytics;

import com.safedk.android.analytics.events.BrandSafetyEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsCollector {
    public static final StatsCollector e = new StatsCollector();

    public final Map<String, BrandSafetyEvent> f = new ConcurrentHashMap<>();
}

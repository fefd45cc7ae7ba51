/*
 * Contract for attaching creative info to a map, registering an ad object and scheduling a
 * Runnable with delay and interval.
 */
package com.common.route.ads.maxfetcherutil;

import java.util.HashMap;

public interface MaxFetcherUtilProvider {
    void putExtraCreativeInfo(HashMap<String, Object> hashMap, String posId, int upType);

    void registerMaxAd(Object ad);

    void runOnCreativeReportThread(Runnable run, long delay, int interval);
}

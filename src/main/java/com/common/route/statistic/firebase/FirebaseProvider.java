/*
 * Firebase contract: app and analytics init, instance-ID reporting, events from a Bundle or a Map,
 * user properties and DMA consent.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Firebase 统计
 */
public interface FirebaseProvider {

    void checkAndReportInstanceId();

    void initAnalytics(Context context);

    void initializeApp(Context context);

    void onEventBundle(String eventId, Bundle bundle);

    void onEventMap(String eventId, Map<String, Object> data);

    void setUserProperty(String key, String value);

    void setDMAConsent();
}

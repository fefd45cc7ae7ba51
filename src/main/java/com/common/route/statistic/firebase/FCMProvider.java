/*
 * Messaging contract: init, a Bundle validity check and delivery of a Bundle.
 */
package com.common.route.statistic.firebase;

import android.os.Bundle;

/**
 * Firebase 云消息
 */
public interface FCMProvider {

    void fcmInit();

    boolean isValidFCMBundle(Bundle bundle);

    void receiveMessageFromBundle(Bundle bundle);
}

package com.common.route.privacy;

/**
 * Told when the user's consent answer (UMP) changed.
 */
public interface UmpResultListener {
    void onResult();
}

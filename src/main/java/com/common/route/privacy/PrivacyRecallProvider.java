/*
 * Contract with a boolean show query and an open call.
 */
package com.common.route.privacy;

public interface PrivacyRecallProvider {
    boolean showPrivacyRecall();

    void openPrivacyRecallAct();
}

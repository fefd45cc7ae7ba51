/*
 * Single no-argument callback fired on dismissal.
 */
package com.common.route.eligibleage;

public interface OnEligibleDismissListener {
    void onEligibleDismiss();
}

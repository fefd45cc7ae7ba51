/*
 * Stand-in for the User Messaging Platform's consent form listener, which cannot be had.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

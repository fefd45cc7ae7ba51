/*
 * Handles the consent form being closed after a successful request. It refreshes stored consent
 * with tag 1, reports the region flag, and completes the delegate unless the request's timeout
 * already did.
 */
package ump;

import androidx.annotation.Nullable;

import com.common.game.GameRevenueReporter;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {

    final ConsentInfoSuccessListener listener;

    ConsentFormDismissListener(ConsentInfoSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
        listener.helper.log("onConsentFormDismissed ");
        // Tag 1 is the only update that records a launcher result and may call the result
        // listener.
        listener.helper.updateConsent(listener.consentInformation.isConsentFormAvailable(),
                listener.context, 1);
        GameRevenueReporter.reportEuStatus(listener.helper.isEuLocation(listener.context));
        // The timeout runnable sets timedOut and calls onComplete itself, so this check keeps the
        // delegate from completing twice.
        if (!listener.helper.timedOut) {
            listener.delegate.onComplete(0, 0, "onConsentFormDismissed");
        }
    }
}

/*
 * Handles a failed consent-info request. It cancels the pending timeout, measures how long the
 * request took, and passes reporting and the consent refresh to a background FailureReportTask. It
 * then completes the delegate unless the timeout has already fired. It holds the same request
 * context as the success listener so the task can reach the helper, context and consent
 * information.
 */
package ump;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.common.common.workmanager.TaskScheduler;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class ConsentInfoFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    final UmpConsentHelper helper;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    ConsentInfoFailureListener(UmpConsentHelper helper, Handler handler, long start, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.helper = helper;
        this.handler = handler;
        this.startTime = start;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
        helper.log("onConsentInfoUpdateFailure ");
        // Removing every callback on this per-request Handler cancels the 3000 ms timeout runnable
        // posted in requestConsentInfo.
        handler.removeCallbacksAndMessages(null);
        // Elapsed milliseconds since the request started; for example, a start of 1000 and a
        // current time of 1450 give 450.0.
        double duration = System.currentTimeMillis() - startTime;
        TaskScheduler.submit(new FailureReportTask(this, "UmpHelper", duration));
        if (!helper.timedOut) {
            delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
        }
    }
}

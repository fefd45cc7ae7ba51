/*
 * Handles a successful consent-info request. It cancels the timeout, queues a SuccessReportTask
 * with the elapsed time, and asks the platform to show the consent form if one is required.
 * ConsentFormDismissListener reads this object's fields when the form closes, and on this path it
 * is what completes the delegate.
 */
package ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.common.common.workmanager.TaskScheduler;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentInfoSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    final UmpConsentHelper helper;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    ConsentInfoSuccessListener(UmpConsentHelper helper, Handler handler, long start, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.helper = helper;
        this.handler = handler;
        this.startTime = start;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        helper.log("onConsentInfoUpdateSuccess ");
        handler.removeCallbacksAndMessages(null);
        double duration = System.currentTimeMillis() - startTime;
        // Reporting runs on TaskScheduler, so it can overlap with the dismiss callback; both end
        // in the synchronized updateConsent.
        TaskScheduler.submit(new SuccessReportTask(this, "UmpHelper", duration));
        // The cast relies on requestConsentInfo building this listener only when the context is an
        // Activity.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) context, new ConsentFormDismissListener(this));
    }
}

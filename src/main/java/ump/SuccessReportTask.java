/*
 * Runs in the background after a successful request: it records the successful duration, refreshes
 * stored consent with tag 0, and may track a form show.
 */
package ump;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.workmanager.NamedTask;

class SuccessReportTask extends NamedTask {

    final ConsentInfoSuccessListener listener;
    final double duration;

    SuccessReportTask(ConsentInfoSuccessListener listener, String name, double duration) {
        super(name);
        this.listener = listener;
        this.duration = duration;
    }

    @Override
    protected void execute() {
        listener.helper.trackRequestDuration(duration, true);
        listener.helper.updateConsent(listener.consentInformation.isConsentFormAvailable(), listener.context, 0);
        // consentPurposes was just set by the call above from the stored purposes string, so this
        // tests whether that string is empty while a form is available.
        if (TextUtils.isEmpty(listener.helper.consentPurposes) && listener.consentInformation.isConsentFormAvailable()) {
            // The show is tracked only while the activity is not finishing.
            if (listener.context != null && !((Activity) listener.context).isFinishing()) {
                listener.helper.trackUmpShow(1);
            }
        }
    }
}

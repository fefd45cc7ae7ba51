/*
 * Runs in the background after a failed request: it records the failed duration, refreshes stored
 * consent with tag 0, and reports the EU flag.
 */
package ump;

import com.common.common.workmanager.NamedTask;
import com.common.game.GameRevenueReporter;

class FailureReportTask extends NamedTask {

    final ConsentInfoFailureListener listener;
    final double duration;

    FailureReportTask(ConsentInfoFailureListener listener, String name, double duration) {
        super(name);
        this.listener = listener;
        this.duration = duration;
    }

    @Override
    protected void execute() {
        listener.helper.trackRequestDuration(duration, false);
        // Tag 0 only saves state; it tracks no result and does not call the result listener.
        listener.helper.updateConsent(listener.consentInformation.isConsentFormAvailable(), listener.context, 0);
        GameRevenueReporter.reportEuStatus(listener.helper.isEuLocation(listener.context));
    }
}

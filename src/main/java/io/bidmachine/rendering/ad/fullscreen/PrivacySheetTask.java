/*
 * Captures a controller and a PrivacySheetParams at construction and, when executed, passes both
 * to FullScreenController.relayPrivacySheet; run delegates to TaskExecutor.runSafely and onError
 * reports to ErrorReporter.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.TaskExecutor;

public final class PrivacySheetTask implements Task {

    public final FullScreenController action;
    /**
     * Fixed at construction, so the parameters relayed are those known when the task was built;
     * null is passed through unchecked.
     */
    public final PrivacySheetParams params;

    public PrivacySheetTask(FullScreenController action, PrivacySheetParams params) {
        this.action = action;
        this.params = params;
    }

    @Override
    public final void execute() {
        FullScreenController.relayPrivacySheet(action, params);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // run does not call execute directly; the task itself goes to TaskExecutor.runSafely.
        TaskExecutor.runSafely(this);
    }
}

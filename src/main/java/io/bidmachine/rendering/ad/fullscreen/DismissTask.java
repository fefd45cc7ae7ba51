/*
 * Holds one controller and, when executed, calls FullScreenController.relayAdShown with it, as a
 * Task run through TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class DismissTask implements Task {

    /**
     * Final and unchecked, so each run relays to this same controller, null included.
     */
    public final FullScreenController action;

    public DismissTask(FullScreenController action) {
        this.action = action;
    }

    @Override
    public final void execute() {
        FullScreenController.relayAdShown(action);
    }

    @Override
    public void onError(Throwable e) {
        // The failure is reported together with this task instance, not rethrown.
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        TaskExecutor.runSafely(this);
    }
}

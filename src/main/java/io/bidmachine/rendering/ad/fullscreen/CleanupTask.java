/*
 * Defers one call to FullScreenController.relayAdExpired for the controller given at construction,
 * packaged as a Task that TaskExecutor can run and that reports its own failures.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class CleanupTask implements Task {

    /**
     * Final and set only in the constructor, so every run relays to the same controller; null is
     * not checked here.
     */
    public final FullScreenController action;

    public CleanupTask(FullScreenController action) {
        this.action = action;
    }

    @Override
    public final void execute() {
        FullScreenController.relayAdExpired(action);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // run does not call execute itself; it hands this task to TaskExecutor.runSafely.
        TaskExecutor.runSafely(this);
    }
}

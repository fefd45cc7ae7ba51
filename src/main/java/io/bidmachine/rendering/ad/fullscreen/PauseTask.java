/*
 * Holds one controller and, when executed, calls FullScreenController.relayAdOpen with it, as a
 * Task run through TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class PauseTask implements Task {

    /**
     * Final and set only here, so every run of this task targets the same controller.
     */
    public final FullScreenController action;

    public PauseTask(FullScreenController action) {
        this.action = action;
    }

    @Override
    public final void execute() {
        FullScreenController.relayAdOpen(action);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // run hands this task to TaskExecutor.runSafely instead of calling execute itself.
        TaskExecutor.runSafely(this);
    }
}

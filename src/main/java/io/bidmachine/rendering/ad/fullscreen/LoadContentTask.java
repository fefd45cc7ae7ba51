/*
 * Captures a controller and an AdError2 and, when executed, forwards both to
 * FullScreenController.relayAdFailure, with run delegating to TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.rendering.model.AdError2;
import io.bidmachine.util.TaskExecutor;

public final class LoadContentTask implements Task {

    public final FullScreenController action;
    /**
     * Set once in the constructor, so repeated runs relay the same error object.
     */
    public final AdError2 model;

    public LoadContentTask(FullScreenController action, AdError2 model) {
        this.action = action;
        this.model = model;
    }

    @Override
    public final void execute() {
        FullScreenController.relayAdFailure(action, model);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // run does not invoke execute directly; the task itself is handed to
        // TaskExecutor.runSafely.
        TaskExecutor.runSafely(this);
    }
}

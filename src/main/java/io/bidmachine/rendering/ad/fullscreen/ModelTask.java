/*
 * Pairs a controller with an AdModel and, when executed, passes both to
 * FullScreenController.relayBrokenCreativeNotify; run goes through TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.rendering.model.AdModel;
import io.bidmachine.util.TaskExecutor;

public final class ModelTask implements Task {

    public final FullScreenController action;
    /**
     * Captured at construction and final, so the model relayed is the one given then, not one
     * looked up at run time.
     */
    public final AdModel model;

    public ModelTask(FullScreenController action, AdModel model) {
        this.action = action;
        this.model = model;
    }

    @Override
    public final void execute() {
        FullScreenController.relayBrokenCreativeNotify(action, model);
    }

    @Override
    public void onError(Throwable e) {
        // Failures reach ErrorReporter with this task attached rather than propagating.
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        TaskExecutor.runSafely(this);
    }
}

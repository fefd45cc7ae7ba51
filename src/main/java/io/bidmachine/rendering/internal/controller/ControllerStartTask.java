/*
 * Defers starting an AdController with an AdModel: the pair is fixed at construction, execute()
 * forwards both to the static AdController.start, run() submits the task to TaskExecutor.run, and
 * onError reports failures to ErrorReporter.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.rendering.model.AdModel;
import io.bidmachine.util.TaskExecutor;

public final class ControllerStartTask implements SafeRunnable {

    public final AdController controller;

    public final AdModel model;

    /**
     * Neither argument is checked for null here.
     */
    public ControllerStartTask(AdController controller, AdModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public final void execute() {
        AdController.start(controller, model);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        TaskExecutor.run(this);
    }

}

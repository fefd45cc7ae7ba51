/*
 * Packages destroy() on a RenderController as a task: run() passes it to TaskExecutor.run rather
 * than calling execute() directly, and onError reports a Throwable with this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.RenderController;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ControllerDestroyTask implements SafeRunnable {

    public final RenderController target;

    public ControllerDestroyTask(RenderController target) {
        this.target = target;
    }

    @Override
    public final void execute() {
        target.destroy();
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // When and on which thread execute() happens is left to TaskExecutor, not decided here.
        TaskExecutor.run(this);
    }

}

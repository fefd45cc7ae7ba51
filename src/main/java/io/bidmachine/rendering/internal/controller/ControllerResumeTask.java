/*
 * Defers resuming an AdController together with its ViewController: execute() passes both stored
 * references to the static AdController.resume, and run() hands the task to TaskExecutor.run.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ControllerResumeTask implements SafeRunnable {

    public final AdController controller;

    public final ViewController view;

    public ControllerResumeTask(AdController controller, ViewController view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public final void execute() {
        // Both arguments are the values given to the constructor, unchecked, so the controller and
        // view pairing is fixed when the task is built.
        AdController.resume(controller, view);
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

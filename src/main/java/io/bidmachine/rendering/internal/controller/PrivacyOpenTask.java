/*
 * Defers opening a PrivacyController: execute() calls open() on the stored controller, run()
 * passes the task to TaskExecutor.run, and onError reports any Throwable to ErrorReporter with
 * this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class PrivacyOpenTask implements SafeRunnable {

    public final PrivacyController controller;

    public PrivacyOpenTask(PrivacyController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        controller.open();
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

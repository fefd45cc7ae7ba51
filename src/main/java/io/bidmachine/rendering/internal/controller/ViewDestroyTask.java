/*
 * Defers destroy() on one AdElement: run() hands the task to TaskExecutor.run, execute() calls
 * destroy on the stored view, and onError reports failures with this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ViewDestroyTask implements SafeRunnable {

    public final AdElement view;

    public ViewDestroyTask(AdElement view) {
        this.view = view;
    }

    @Override
    public final void execute() {
        view.destroy();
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

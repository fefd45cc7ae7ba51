/*
 * Defers recycling an AdElement: execute() passes the stored element to the static
 * AdElementController.recycle, run() submits the task to TaskExecutor.run, and onError reports any
 * Throwable.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ViewRecycleTask implements SafeRunnable {

    public final AdElement view;

    public ViewRecycleTask(AdElement view) {
        this.view = view;
    }

    @Override
    public final void execute() {
        // Recycling goes through the static controller method, not through a method on the element
        // itself.
        AdElementController.recycle(view);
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

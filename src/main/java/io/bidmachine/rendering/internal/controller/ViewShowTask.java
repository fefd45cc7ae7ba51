/*
 * Defers showing an AdElement: execute() passes it to the static AdElementController.show, run()
 * hands the task to TaskExecutor.run, and onError sends failures to ErrorReporter.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ViewShowTask implements SafeRunnable {

    public final AdElement view;

    public ViewShowTask(AdElement view) {
        this.view = view;
    }

    @Override
    public final void execute() {
        AdElementController.show(view);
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

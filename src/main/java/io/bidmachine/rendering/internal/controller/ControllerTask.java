/*
 * Runnable whose run() hands the task to TaskExecutor instead of working inline. execute()
 * initializes the controller by passing the stored host and params to
 * ControllerHost.initializeController, and onError forwards a throwable, together with this task,
 * to ErrorReporter.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ControllerTask implements SafeRunnable {

    public final ControllerHost host;
    public final ViewController params;

    public ControllerTask(ControllerHost host, ViewController params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void execute() {
        initialize();
    }

    public final void initialize() {
        ControllerHost.initializeController(host, params);
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorReporter.report(this, throwable);
    }

    @Override
    public void run() {
        TaskExecutor.execute(this);
    }
}

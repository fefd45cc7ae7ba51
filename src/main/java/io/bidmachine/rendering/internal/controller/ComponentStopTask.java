/*
 * Wraps one stop() call on an AdPhase as a task that run() hands to TaskExecutor.run; onError
 * sends any Throwable to ErrorReporter with this task as its source.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.AdPhase;
import io.bidmachine.rendering.internal.SafeRunnable;
import io.bidmachine.util.TaskExecutor;

public final class ComponentStopTask implements SafeRunnable {

    public final AdPhase component;

    /**
     * The component is not null-checked here, so a null one fails only once execute() runs.
     */
    public ComponentStopTask(AdPhase component) {
        this.component = component;
    }

    @Override
    public final void execute() {
        component.stop();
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

/*
 * Pairs a controller with a SystemComponent and, when executed, passes both to
 * FullScreenController.relayInvokeComponent; run delegates to TaskExecutor.runSafely and onError
 * sends failures to ErrorReporter.
 */
package io.bidmachine.rendering.ad.fullscreen;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.SystemComponent;
import io.bidmachine.util.TaskExecutor;

public final class SystemComponentTask implements Task {

    public final FullScreenController action;
    /**
     * Captured at construction and final, so the component relayed is the one given then; null is
     * not checked here.
     */
    public final SystemComponent component;

    public SystemComponentTask(FullScreenController action, SystemComponent component) {
        this.action = action;
        this.component = component;
    }

    @Override
    public final void execute() {
        FullScreenController.relayInvokeComponent(action, component);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // run does not call execute directly; the task is handed to TaskExecutor.runSafely.
        TaskExecutor.runSafely(this);
    }
}

/*
 * Pairs an HtmlHost with a ViewGroup and, when executed, passes both to HtmlHost.attachContainer,
 * as a Task run through TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class HtmlContainerTask implements Task {

    public final HtmlHost host;
    /**
     * Fixed at construction, so the container attached is the one given then, whenever the task
     * runs; null is passed through unchecked.
     */
    public final ViewGroup container;

    public HtmlContainerTask(HtmlHost host, ViewGroup container) {
        this.host = host;
        this.container = container;
    }

    @Override
    public final void execute() {
        HtmlHost.attachContainer(host, container);
    }

    @Override
    public void onError(Throwable e) {
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        // run does not call execute itself; it hands this task to TaskExecutor.runSafely.
        TaskExecutor.runSafely(this);
    }
}

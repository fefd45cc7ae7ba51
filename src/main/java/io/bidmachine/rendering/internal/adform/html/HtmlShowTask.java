/*
 * Defers a call to HtmlHost.show for one host, packaged as a Task run through
 * TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.internal.adform.html;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class HtmlShowTask implements Task {

    /**
     * Final and unchecked, so each run shows this same host.
     */
    public final HtmlHost host;

    public HtmlShowTask(HtmlHost host) {
        this.host = host;
    }

    @Override
    public final void execute() {
        HtmlHost.show(host);
    }

    @Override
    public void onError(Throwable e) {
        // Errors are handed to ErrorReporter together with this task.
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        TaskExecutor.runSafely(this);
    }
}

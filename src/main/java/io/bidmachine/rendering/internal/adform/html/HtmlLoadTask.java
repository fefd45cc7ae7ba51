/*
 * Defers a call to HtmlHost.load for one host, packaged as a Task run through
 * TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.internal.adform.html;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class HtmlLoadTask implements Task {

    /**
     * Final and unchecked, so each run loads this same host.
     */
    public final HtmlHost host;

    public HtmlLoadTask(HtmlHost host) {
        this.host = host;
    }

    @Override
    public final void execute() {
        HtmlHost.load(host);
    }

    @Override
    public void onError(Throwable e) {
        // Failures go to ErrorReporter with this task attached.
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        TaskExecutor.runSafely(this);
    }
}

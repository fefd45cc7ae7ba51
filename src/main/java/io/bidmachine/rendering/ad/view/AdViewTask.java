/*
 * Defers a call to AdView.start for one AdView, packaged as a Task run through
 * TaskExecutor.runSafely.
 */
package io.bidmachine.rendering.ad.view;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class AdViewTask implements Task {

    /**
     * Final and set only in the constructor, so every run starts this same view.
     */
    public final AdView adView;

    public AdViewTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void execute() {
        AdView.start(adView);
    }

    @Override
    public void onError(Throwable e) {
        // Errors are reported to ErrorReporter with this task, not rethrown.
        ErrorReporter.report(this, e);
    }

    @Override
    public void run() {
        TaskExecutor.runSafely(this);
    }
}

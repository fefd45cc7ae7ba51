/*
 * Callback task whose run passes itself to SafeRunner.runSafely. Success forwards the stored
 * listener and attempt number to InstallInfoListener.dispatch, and errors go to
 * ErrorReporter.report with this task.
 */
package io.bidmachine;

import io.bidmachine.internal.ErrorReporter;
import io.bidmachine.internal.TaskCallback;
import io.bidmachine.utils.SafeRunner;

public final class InstallCallbackTask implements TaskCallback {

    public final InstallInfoProvider.Loader.InstallInfoListener provider;
    public final int attempt;

    public InstallCallbackTask(InstallInfoProvider.Loader.InstallInfoListener provider, int attempt) {
        this.provider = provider;
        this.attempt = attempt;
    }

    @Override
    public final void onSuccess() {
        InstallInfoProvider.Loader.InstallInfoListener.dispatch(this.provider, this.attempt);
    }

    @Override
    public void onError(Throwable t) {
        ErrorReporter.report(this, t);
    }

    @Override
    public void run() {
        SafeRunner.runSafely(this);
    }
}

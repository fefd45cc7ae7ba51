/*
 * Wraps one ShowCountStore.seek call on a player fixed at construction as a Task. run hands the
 * task to TaskExecutor, execute makes the call, and onError passes failures with the task to
 * ErrorReporter.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class SeekTask implements Task {

    public final ShowCountStore player;

    public SeekTask(ShowCountStore player) {
        this.player = player;
    }

    @Override
    public final void execute() {
        ShowCountStore.seek(player);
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

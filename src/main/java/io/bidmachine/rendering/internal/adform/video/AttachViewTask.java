/*
 * Wraps one call to ShowCountStore.attachView, with a player and a container fixed at
 * construction, as a Task. run hands the task to TaskExecutor, execute makes the call, and onError
 * forwards any failure, together with the task itself, to ErrorReporter.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class AttachViewTask implements Task {

    public final ShowCountStore player;
    public final ViewGroup container;

    public AttachViewTask(ShowCountStore player, ViewGroup container) {
        this.player = player;
        this.container = container;
    }

    @Override
    public final void execute() {
        ShowCountStore.attachView(player, container);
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

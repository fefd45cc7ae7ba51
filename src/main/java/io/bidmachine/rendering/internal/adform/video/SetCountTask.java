/*
 * Wraps one ShowCountStore.setCount call as a Task, with a player and a count fixed at
 * construction. The boxed count is passed on unchanged, even when it is null. run hands the task
 * to TaskExecutor, and onError sends failures to ErrorReporter.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class SetCountTask implements Task {

    public final ShowCountStore player;
    public final Integer count;

    public SetCountTask(ShowCountStore player, Integer count) {
        this.player = player;
        this.count = count;
    }

    @Override
    public final void execute() {
        ShowCountStore.setCount(player, count);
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

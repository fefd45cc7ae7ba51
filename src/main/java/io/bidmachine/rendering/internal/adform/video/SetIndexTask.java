/*
 * Wraps one ShowCountStore.setIndex call as a Task, with a player and an index fixed at
 * construction. The boxed index is passed on unchanged, even when it is null. run hands the task
 * to TaskExecutor, and onError sends failures to ErrorReporter.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ErrorReporter;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.TaskExecutor;

public final class SetIndexTask implements Task {

    public final ShowCountStore player;
    public final Integer index;

    public SetIndexTask(ShowCountStore player, Integer index) {
        this.player = player;
        this.index = index;
    }

    @Override
    public final void execute() {
        ShowCountStore.setIndex(player, index);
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

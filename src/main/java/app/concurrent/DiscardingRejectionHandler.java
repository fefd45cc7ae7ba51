/*
 * Rejection is handled by doing nothing: any task the pool refuses is dropped with no exception or
 * log.
 */
package app.concurrent;

import java.util.concurrent.RejectedExecutionHandler;

/**
 * 需要抛弃新的 task 的时候
 */


public final class DiscardingRejectionHandler implements RejectedExecutionHandler {
    @Override
    public final void rejectedExecution(Runnable runnable, java.util.concurrent.ThreadPoolExecutor tpe) { }
}

/*
 * Names each new thread "ConcurrencyUtil#" plus a shared counter that starts at 1, so threads read
 * #1, #2 and so on.
 */
package app.concurrent;

public final class ConcurrencyThreadFactory implements java.util.concurrent.ThreadFactory {
    public final java.util.concurrent.atomic.AtomicInteger threadCount = new java.util.concurrent.atomic.AtomicInteger(1);
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r,"ConcurrencyUtil#" + threadCount.getAndIncrement());
    }
}

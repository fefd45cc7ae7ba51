/*
 * Functional interface for a no-argument action that may throw any Throwable.
 */
package io.bidmachine.utils;

@FunctionalInterface
public interface DebugLogger {
    void run() throws Throwable;
}

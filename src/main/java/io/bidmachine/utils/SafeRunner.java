/*
 * Runs an action and passes any Throwable to its onError, then swallows whatever onError itself
 * throws.
 */
package io.bidmachine.utils;

import androidx.annotation.CallSuper;

public final class SafeRunner {

    @CallSuper
    public static void runSafely(ThrowingRunnable runnable) {
        try {
            runnable.execute();
        } catch (Throwable error) {
            try {
                runnable.onError(error);
            } catch (Throwable ignored) {}
        }
    }
}

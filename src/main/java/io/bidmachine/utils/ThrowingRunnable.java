/*
 * An action whose body and whose error handler may both throw.
 */
package io.bidmachine.utils;

import androidx.annotation.NonNull;

public interface ThrowingRunnable extends Runnable {

    void execute() throws Throwable;

    void onError(@NonNull Throwable error) throws Throwable;
}

/*
 * Runnable whose work, given by subclasses in oe, is skipped when run finds the cancellation flag
 * set.
 */
package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GUbRa implements Runnable {

    // Cancellation flag
    @NonNull
    private final AtomicBoolean WXNl = new AtomicBoolean(false);

    public boolean WXNl() {
        return WXNl.get();
    }

    public void ntn(boolean cancel) {
        WXNl.set(cancel);
    }

    public abstract void oe();

    @Override
    public void run() {
        // The flag is read once here, so setting it later does not stop an oe already running.
        if (WXNl()) {
            return;
        }
        oe();
    }
}

/*
 * Runs one MraidJsBridge command against the bridge's weakly held AdEventListener. If the listener
 * has already been collected, the command is skipped. Any Throwable is logged with the command
 * name instead of propagating.
 */
package com.alsatro.sdk.ads.mraid;

import com.alsatro.sdk.mraid.AdEventListener;
import com.alsatro.sdk.mraid.MraidLogger;

public class CommandRunnable implements Runnable {

    public final MraidJsBridge bridge;
    public final MraidJsBridge.Command command;
    public final String name;

    public CommandRunnable(MraidJsBridge bridge, MraidJsBridge.Command command, String name) {
        this.bridge = bridge;
        this.command = command;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            // The listener is resolved when run, not when posted, so one collected in between is
            // skipped with no log.
            AdEventListener ctrl = bridge.controller.get();
            if (ctrl != null) {
                command.execute(ctrl);
            }
        } catch (Throwable throwable) {
            // Catching Throwable keeps a failing command from escaping into the handler that runs
            // this.
            MraidLogger.logError(new StringBuilder("MraidJsBridge "), name, " execute failed: ", throwable);
        }
    }
}

/*
 * Captures a component name and binder when built and, when run, passes both to the listener's
 * onServiceConnected, so the callback can be handed to anything that runs a Runnable.
 */
package app.connection;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Hands a connected service component and its binder to the listener.
 */
public final class ServiceConnectedTask implements Runnable {
    public final ComponentName component;
    public final IBinder binder;
    public final ShowModeManager listener;

    public ServiceConnectedTask(ShowModeManager listener, ComponentName component, IBinder binder) {
        this.listener = listener;
        this.component = component;
        this.binder = binder;
    }

    @Override
    public final void run() {
        // All three fields are final, so every run delivers the same listener call.
        listener.onServiceConnected(component, binder);
    }
}

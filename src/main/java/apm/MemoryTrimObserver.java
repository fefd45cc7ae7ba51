/*
 * Component callbacks that append low-memory events to ActivityMonitorAbility's log; configuration
 * changes are ignored.
 */
package apm;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class MemoryTrimObserver implements ComponentCallbacks2 {

    public final ActivityMonitorAbility monitor;

    public MemoryTrimObserver(ActivityMonitorAbility monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onTrimMemory(int level) {
        // Levels below TRIM_MEMORY_BACKGROUND are not logged. TRIM_MEMORY_COMPLETE, for example,
        // logs "LOW_MEMORY -level=80".
        if (level < ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            return;
        }
        ActivityMonitorAbility.appendLog(monitor, null, "LOW_MEMORY -level=".concat(String.valueOf(level)));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public final void onLowMemory() {
        ActivityMonitorAbility.appendLog(monitor, null, "LOW_MEMORY");
    }
}

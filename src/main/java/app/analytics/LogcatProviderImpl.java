/*
 * Show and hide requests for the logcat view only write a debug log line under the
 * COM-LogcatProvider tag.
 */
package app.analytics;

import com.common.common.utils.DebugFlags;
import com.common.route.logcat.LogcatProvider;

public class LogcatProviderImpl implements LogcatProvider {

    private void log(String msg) {
        DebugFlags.logDebug("COM-LogcatProvider", msg);
    }

    @Override
    public void hideLogcatView() {
        log("hideLogcatView");
    }

    @Override
    public void showLogcatView() {
        log("showLogcatView");
    }
}

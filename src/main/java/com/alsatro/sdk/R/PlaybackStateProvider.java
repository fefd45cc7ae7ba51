/*
 * Supplies the played duration in milliseconds and the close stage used for metrics.
 */
package com.alsatro.sdk.R;

public interface PlaybackStateProvider {
    long getCurrentPlayedDurationMs();
    String getCloseStageForMetrics();
}

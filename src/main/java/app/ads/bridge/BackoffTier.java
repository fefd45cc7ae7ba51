/*
 * Immutable pair of a threshold and its level, used as one entry of the backoff table.
 */
package app.ads.bridge;

public class BackoffTier {
    private final int threshold;
    private final int level;

    public BackoffTier(int threshold, int level) {
        this.threshold = threshold;
        this.level = level;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getLevel() {
        return level;
    }
}

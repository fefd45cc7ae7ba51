/*
 * Declares sample size computation; the fixed variant scales bitmapSize by the shorter source side
 * divided by a set scale.
 */
package io.bidmachine.rendering.internal.meanbackground;

import kotlin.ranges.RangesKt;

public interface SampleSizeCalculator {

    int calculateSampleSize(int sourceWidth, int sourceHeight, int bitmapSize);

    final class FixedSampleSizeCalculator implements SampleSizeCalculator {

        private final int scale;

        public FixedSampleSizeCalculator(int scale) {
            this.scale = scale;
        }

        public int getScale() {
            return scale;
        }

        @Override
        public int calculateSampleSize(int sourceWidth, int sourceHeight, int bitmapSize) {
            // Example: a 100x50 source, scale 200 and bitmapSize 40 give 40 * 0.25 = 10. The
            // result is clamped to 1..bitmapSize, and max(1, …) keeps that range valid when
            // bitmapSize is below 1.
            int calculatedSize = (int) (bitmapSize * (Math.min(sourceWidth, sourceHeight) / (float) getScale()));
            return RangesKt.coerceIn(calculatedSize, 1, Math.max(1, bitmapSize));
        }
    }
}

/*
 * Float linear interpolation used by color blending, plus a color normalizing wrapper.
 */
package io.bidmachine.util

import kotlin.jvm.JvmStatic

object InterpolationUtils {
    @JvmStatic
    fun normalizeColor(value: Int): Int = value.normalizedColor()

    /**
     * Fraction 0 gives start and 1 gives end; lerp(2, 6, 0.25) = 2 + 0.25 * 4 = 3.
     */
    @JvmStatic
    fun lerp(
        start: Float,
        end: Float,
        fraction: Float,
    ): Float = start + fraction * (end - start)
}

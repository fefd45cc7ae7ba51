/*
 * Channel getters on color ints that return 0..1 fractions by calling ColorUtils2, plus the
 * rounding of a fraction back to a 0..255 channel that ColorUtils2 uses when it packs colors by
 * hand.
 */
package io.bidmachine.util

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

@FloatRange(from = 0.0, to = 1.0)
internal fun @receiver:ColorInt Int.alphaFraction(
    accuracy: Float = 0f,
): Float = ColorUtils2.alphaFraction(this, accuracy)

/**
 * Rounds to the nearest step: 0.5 gives 127.5 + 0.5 = 128.0, so 128.
 */
internal fun @receiver:FloatRange(from = 0.0, to = 1.0) Float.toChannelInt(): Int = (this * 255f + 0.5f).toInt()

@FloatRange(from = 0.0, to = 1.0)
internal fun @receiver:ColorInt Int.blueFraction(): Float = ColorUtils2.blueFraction(this)

@FloatRange(from = 0.0, to = 1.0)
internal fun @receiver:ColorInt Int.greenFraction(): Float = ColorUtils2.greenFraction(this)

@FloatRange(from = 0.0, to = 1.0)
internal fun @receiver:ColorInt Int.maxChannel(): Float = maxOf(redFraction(), maxOf(greenFraction(), blueFraction()))

@FloatRange(from = 0.0, to = 1.0)
internal fun @receiver:ColorInt Int.redFraction(): Float = ColorUtils2.redFraction(this)

/*
 * Converts color ints to and from 0..1 channel fractions and builds blending, averaging, distance
 * and hex parsing on top of that. The extensions in ColorComponents call back into the fraction
 * getters here, while this object reads channels through those extensions. blend, blendQuad and
 * averageColor all end in compose, which picks rgb or argb depending on whether an alpha value was
 * given. rgb and argb use the platform float overloads on API 26 and later and pack rounded
 * channels by hand before that. Both parsers catch any exception and return null.
 */
package io.bidmachine.util

import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.Size
import kotlin.jvm.JvmStatic
import kotlin.math.sqrt

@Suppress("unused")
object ColorUtils2 {
    /**
     * Unlike the other fraction getters, this one passes the caller's accuracy on to toFraction;
     * the alphaFraction extension defaults it to 0f.
     */
    @JvmStatic
    @FloatRange(from = 0.0, to = 1.0)
    fun alphaFraction(
        color: Int,
        accuracy: Float,
    ): Float = alpha(color).toFraction(255f, accuracy)

    @JvmStatic
    fun alpha(
        color: Int,
    ): Int = Color.alpha(color)

    @JvmStatic
    @FloatRange(from = 0.0, to = 1.0)
    fun blueFraction(
        color: Int,
    ): Float = blue(color).toFraction(255f)

    @JvmStatic
    fun parseHexColor(colorHex: String?): Int? =
        try {
            // Null or empty input skips parsing and returns null. A nine-character string starting
            // with '#' is always reordered, so "#FF000080" becomes "#80FF0000", a red with alpha
            // 0x80.
            colorHex
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    // "#RRGGBBAA" is rearranged to "#AARRGGBB" as expected by Color.parseColor
                    val color =
                        if (it[0] == '#' && it.length == 9) {
                            "#" + it.substring(7, 9) + it.substring(1, 7)
                        } else {
                            // Strings of any other length or without a leading '#' reach
                            // Color.parseColor unchanged, so "#RRGGBB" and named colors still
                            // parse.
                            it
                        }

                    Color.parseColor(color)
                }
        } catch (_: Throwable) {
            null
        }

    @JvmStatic
    fun red(
        color: Int,
    ): Int = Color.red(color)

    @JvmStatic
    @FloatRange(from = 0.0, to = 1.0)
    fun redFraction(
        color: Int,
    ): Float = red(color).toFraction(255f)

    @JvmStatic
    fun parseColorOrNull(colorHex: String?): Int? =
        try {
            // The string goes to Color.parseColor unchanged, so a nine-character '#' value is read
            // as AARRGGBB, unlike in parseHexColor.
            colorHex
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    Color.parseColor(it)
                }
        } catch (_: Throwable) {
            null
        }

    @JvmStatic
    @FloatRange(from = 0.0, to = 1.0)
    fun greenFraction(
        color: Int,
    ): Float = green(color).toFraction(255f)

    @JvmStatic
    fun blue(
        color: Int,
    ): Int = Color.blue(color)

    @JvmStatic
    fun green(
        color: Int,
    ): Int = Color.green(color)

    /**
     * Below API 26 each fraction is rounded to 0..255 by toChannelInt and shifted into its byte:
     * alpha in bits 24-31, red 16-23, green 8-15, blue 0-7. For example alpha 1, red 1, green 0.5,
     * blue 0 packs to 0xFFFF8000.
     */
    @ColorInt
    fun argb(
        @FloatRange(from = 0.0, to = 1.0) alpha: Float,
        @FloatRange(from = 0.0, to = 1.0) red: Float,
        @FloatRange(from = 0.0, to = 1.0) green: Float,
        @FloatRange(from = 0.0, to = 1.0) blue: Float,
    ): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Color.argb(alpha, red, green, blue)
        } else {
            (alpha.toChannelInt() shl 24) or
                (red.toChannelInt() shl 16) or
                (green.toChannelInt() shl 8) or
                blue.toChannelInt()
        }

    /**
     * Same as argb with alpha fixed at 0xff, so the result is always opaque on both paths.
     */
    @ColorInt
    fun rgb(
        @FloatRange(from = 0.0, to = 1.0) red: Float,
        @FloatRange(from = 0.0, to = 1.0) green: Float,
        @FloatRange(from = 0.0, to = 1.0) blue: Float,
    ): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Color.rgb(red, green, blue)
        } else {
            (0xff shl 24) or
                (red.toChannelInt() shl 16) or
                (green.toChannelInt() shl 8) or
                blue.toChannelInt()
        }

    /**
     * Euclidean distance between two colors in RGB fraction space; alpha is not compared. Pure red
     * against black gives sqrt(1) = 1.
     */
    @FloatRange(from = 0.0, to = 1.0)
    fun distance(
        @ColorInt a: Int,
        @ColorInt b: Int,
    ): Float {
        val red = a.redFraction() - b.redFraction()
        val green = a.greenFraction() - b.greenFraction()
        val blue = a.blueFraction() - b.blueFraction()
        return sqrt(red * red + green * green + blue * blue)
    }

    /**
     * Bilinear interpolation: the top pair and the bottom pair are each blended across by
     * fractionX, then the two results are blended by fractionY. With both fractions 0 the result
     * is leftTop; with fractionX 1 and fractionY 0 it is rightTop.
     */
    @ColorInt
    fun blendQuad(
        @ColorInt leftTop: Int,
        @ColorInt rightTop: Int,
        @ColorInt leftBottom: Int,
        @ColorInt rightBottom: Int,
        @FloatRange(from = 0.0, to = 1.0) fractionX: Float,
        @FloatRange(from = 0.0, to = 1.0) fractionY: Float,
        withAlpha: Boolean,
    ): Int {
        val top = blend(leftTop, rightTop, fractionX, withAlpha)
        val bottom = blend(leftBottom, rightBottom, fractionX, withAlpha)
        return blend(top, bottom, fractionY, withAlpha)
    }

    // Averages every step-th pixel of the array.
    @ColorInt
    fun averageColor(
        pixels: IntArray,
        withAlpha: Boolean,
        @Size(min = 1) step: Int,
    ): Int {
        // Channels are summed as float fractions and divided by the number of sampled pixels at
        // the end.
        var redSum = 0f
        var greenSum = 0f
        var blueSum = 0f
        // A null alpha sum stays null to the end, so compose builds an opaque color instead of
        // averaging alpha.
        var alphaSum = if (withAlpha) 0f else null
        var count = 0L

        // Samples indices 0, step, 2*step and so on; 10 pixels with step 3 visit 0, 3, 6 and 9,
        // giving a count of 4.
        for (index in pixels.indices step step) {
            val color = pixels[index]
            redSum += color.redFraction()
            greenSum += color.greenFraction()
            blueSum += color.blueFraction()
            if (alphaSum != null) {
                alphaSum += color.alphaFraction()
            }
            count++
        }

        val divisor = count.toFloat()
        return compose(
            red = redSum / divisor,
            green = greenSum / divisor,
            blue = blueSum / divisor,
            alpha = alphaSum?.div(divisor),
        )
    }

    /**
     * Interpolates each channel linearly between a and b: fraction 0 yields a and 1 yields b.
     * Black to white at 0.5 gives 0.5 per channel, which the pre-API-26 path rounds to 0xFF808080.
     * Without alpha the result is opaque whatever alpha the inputs had.
     */
    @ColorInt
    fun blend(
        @ColorInt a: Int,
        @ColorInt b: Int,
        @FloatRange(from = 0.0, to = 1.0) fraction: Float,
        withAlpha: Boolean,
    ): Int =
        compose(
            red = InterpolationUtils.lerp(a.redFraction(), b.redFraction(), fraction),
            green = InterpolationUtils.lerp(a.greenFraction(), b.greenFraction(), fraction),
            blue = InterpolationUtils.lerp(a.blueFraction(), b.blueFraction(), fraction),
            alpha = if (withAlpha) InterpolationUtils.lerp(a.alphaFraction(), b.alphaFraction(), fraction) else null,
        )

    /**
     * A null alpha selects rgb and an opaque color; any non-null alpha, 0 included, goes through
     * argb.
     */
    @ColorInt
    fun compose(
        @FloatRange(from = 0.0, to = 1.0) red: Float,
        @FloatRange(from = 0.0, to = 1.0) green: Float,
        @FloatRange(from = 0.0, to = 1.0) blue: Float,
        @FloatRange(from = 0.0, to = 1.0) alpha: Float?,
    ): Int =
        if (alpha != null) {
            argb(alpha, red, green, blue)
        } else {
            rgb(red, green, blue)
        }
}

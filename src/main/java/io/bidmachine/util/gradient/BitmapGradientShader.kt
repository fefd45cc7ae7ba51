/*
 * Paints a four-color gradient into a bitmap and wraps it as a shader clamped on both axes, so
 * drawing beyond the bitmap repeats its border pixels. createBitmap sizes the bitmap from the
 * bounds and fills it from computePixels, which blends the four colors at each pixel's normalized
 * position.
 */
package io.bidmachine.util.gradient

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.RectF
import android.graphics.Shader
import androidx.annotation.Size
import io.bidmachine.util.ColorUtils2

internal class BitmapGradientShader(
    bounds: RectF,
    @Size(4) colors: IntArray,
    config: Bitmap.Config
) : BitmapShader(
    createBitmap(bounds, colors, config),
    Shader.TileMode.CLAMP,
    Shader.TileMode.CLAMP,
) {

    companion object {

        private fun computePixels(
            bounds: RectF,
            @Size(4) colors: IntArray,
            withAlpha: Boolean
        ): IntArray {
            val width = bounds.width().toInt()
            val height = bounds.height().toInt()
            // The buffer is row-major, and the bounds are truncated, so a width of 3.7 becomes 3
            // pixels.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                // Row position runs from 0 to 1, and a single row uses 0 to avoid dividing by
                // zero. With height 5, y = 2 gives 0.5.
                val h: Float = if (height == 1) 0f else y.toFloat() / (height - 1).toFloat()
                for (x in 0 until width) {
                    val w: Float = if (width == 1) 0f else x.toFloat() / (width - 1).toFloat()
                    val index = y * width + x
                    pixels[index] = ColorUtils2.blendQuad(
                        colors[0], colors[1], colors[2], colors[3], w, h, withAlpha
                    )
                }
            }
            return pixels
        }

        @SuppressLint("UseKtx")
        private fun createBitmap(
            bounds: RectF,
            @Size(4) colors: IntArray,
            config: Bitmap.Config
        ): Bitmap {
            // If creation fails, for example because a size is zero or negative, this falls back
            // to a blank 1x1 bitmap.
            return runCatching {
                val width = bounds.width().toInt()
                val height = bounds.height().toInt()
                Bitmap.createBitmap(width, height, config).apply {
                    // Alpha is blended only when the created bitmap reports that it has alpha.
                    setPixels(
                        computePixels(bounds, colors, hasAlpha()),
                        0, width, 0, 0, width, height
                    )
                }
            }.getOrNull()
                ?: Bitmap.createBitmap(1, 1, config)
        }

    }

}

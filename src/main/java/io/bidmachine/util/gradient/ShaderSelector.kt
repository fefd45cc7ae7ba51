package io.bidmachine.util.gradient

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.Size

/**
 * Chooses between a bitmap gradient shader, which is always built, and a runtime shader, which is
 * built only when requested and the device runs API 33 or later. getShader decides on each call
 * from the canvas flag, so one selector serves both software and hardware drawing.
 */
internal class ShaderSelector(
    bounds: RectF,
    @ColorInt @Size(4) colors: IntArray,
    bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
    private val useRuntimeInitially: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
) : ShaderSource {

    private val defaultShader: Shader = BitmapGradientShader(bounds, colors, bitmapConfig)
    /**
     * The explicit SDK check still applies if a caller passes true on an older device.
     */
    private val runtimeShader: Shader? = if (useRuntimeInitially && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        GameRevenueReporter(bounds, colors)
    } else {
        null
    }

    // The runtime shader is only used on hardware-accelerated canvases.
    override fun getShader(isHardwareAccelerated: Boolean): Shader {
        if (useRuntimeInitially) {
            val tmp = runtimeShader
            if (tmp != null && isHardwareAccelerated) {
                return tmp
            }
        }
        return defaultShader
    }
}

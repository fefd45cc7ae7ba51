/*
 * Turns a Base64 watermark string into a drawable that repeats as tiles, returning null for null
 * input, for any step that yields null, or for any thrown error.
 */
package io.bidmachine.rendering.utils

import android.content.Context
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import io.bidmachine.util.Base64Util
import io.bidmachine.util.BitmapDecoder

internal object WatermarkFactory {

    fun createWatermark(context: Context, watermarkBase64: String?): Drawable? {
        if (watermarkBase64 == null) {
            return null
        }
        return try {
            // Only the extracted payload is decoded; if extraction yields null, the result is
            // null.
            val watermarkByteArray = Base64Util.extractPayload(watermarkBase64) ?: return null
            val decodedWatermark = Base64Util.decode(watermarkByteArray, Base64.DEFAULT) ?: return null
            BitmapDecoder.decodeBitmap(decodedWatermark)?.let { decodedBitmap ->
                BitmapDecoder.toDrawable(decodedBitmap, context)?.apply {
                    // Repeating on both axes makes the bitmap tile across the drawable's bounds
                    // instead of stretching.
                    setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                }
            }
        } catch (_: Throwable) {
            null
        }
    }
}

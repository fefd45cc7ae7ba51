/*
 * Java-callable wrappers that decode image bytes into a bitmap and build the decode options used
 * for it.
 */
package io.bidmachine.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory.Options
import kotlin.jvm.JvmStatic

object BitmapUtils {
    @JvmStatic
    fun decodeBitmap(
        byteImage: ByteArray,
        bitmapFactoryOptions: Options,
    ): Bitmap? = byteImage.decodeBitmap(bitmapFactoryOptions)

    @JvmStatic
    fun createDecodeOptions(): Options =
        Options().apply {
            // RGB_565 keeps no alpha channel, so any transparency in the image is dropped.
            inPreferredConfig = Bitmap.Config.RGB_565
        }
}

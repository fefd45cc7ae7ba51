/*
 * Supplies a shader chosen by whether the target canvas is hardware-accelerated.
 */
package io.bidmachine.util.gradient

import android.graphics.Shader

internal fun interface ShaderSource {

    fun getShader(isHardwareAccelerated: Boolean): Shader

}

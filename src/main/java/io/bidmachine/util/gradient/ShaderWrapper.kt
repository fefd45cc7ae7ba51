/*
 * Adapts one fixed shader to ShaderSource and ignores the acceleration flag.
 */
package io.bidmachine.util.gradient

import android.graphics.Shader

internal class ShaderWrapper(private val shader: Shader) : ShaderSource {

    override fun getShader(isHardwareAccelerated: Boolean): Shader = shader
}

/*
 * Forwards a named float uniform to the given shader's setFloatUniform method.
 */
package io.bidmachine.util.gradient;

public final class FloatUniforms {

    public static void setFloat(GradientShader shader, String uniformName, float uniformValue) {
        shader.setFloatUniform(uniformName, uniformValue);
    }
}

/*
 * Forwards a named integer color uniform to the given shader's setColorUniform.
 */
package io.bidmachine.util.gradient;

public final class ColorUniforms {

    public static void setColor(GradientShader shader, String uniformName, int uniformValue) {
        shader.setColorUniform(uniformName, uniformValue);
    }
}

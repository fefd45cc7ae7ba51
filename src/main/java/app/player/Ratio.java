/*
 * Holds one mutable float ratio that starts at 0 and has a plain setter.
 */
package app.player;

/**
 * 保存一个浮点比例值。
 */
public class Ratio {
    private float ratio;

    public void setRatio(float value) {
        ratio = value;
    }

    public float getRatio() {
        return ratio;
    }
}

/*
 * Converts true to 1.0 and false to 0.0 through the single shared INSTANCE.
 */
package io.bidmachine.rendering.internal.detector.brokencreative;

public final class BooleanToDouble {

    public static final BooleanToDouble INSTANCE = new BooleanToDouble();

    private BooleanToDouble() {
    }

    public final double toDouble(boolean value) {
        return value ? 1.0 : 0.0;
    }
}

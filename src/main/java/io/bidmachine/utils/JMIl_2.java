package io.bidmachine.utils;

/**
 * Errors of the auction handling: h for a fault of the handling itself, yByFR for a result whose ad
 * cannot be used, which counts as no fill.
 */
public final class JMIl_2 {
    static final int INTERNAL = 0;

    private JMIl_2() {
    }

    public static BMError h(String message) {
        return new BMError(INTERNAL, message);
    }

    public static BMError yByFR(String message) {
        return new BMError(BMError.NO_FILL.ntn(), message);
    }
}

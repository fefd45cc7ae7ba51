// Stand-in for BidMachine's error; the project reads its code and message through the SDK's
// obfuscated accessors ntn() and Jprh().
package io.bidmachine.utils;

public class BMError {
    public static final BMError NO_FILL = new BMError(204, "No fill");
    public static final BMError NOT_LOADED = new BMError(-1, "The ad is not loaded");

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The code. */
    public int ntn() {
        return code;
    }

    /** The message. */
    public String Jprh() {
        return message;
    }

    @Override
    public String toString() {
        return "BMError{" + code + ", " + message + "}";
    }
}

// Stand-in for Vungle's error.
package com.vungle.ads;

public class VungleError {
    public static final VungleError NO_FILL = new VungleError(10001, "No fill");
    public static final VungleError AD_NOT_LOADED = new VungleError(10002, "The ad is not loaded");

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "VungleError{" + code + ", " + errorMessage + "}";
    }
}

// Stand-in for Unity LevelPlay's (ironSource) ad error.
package com.unity3d.mediation;

public class LevelPlayAdError {
    public static final LevelPlayAdError NO_FILL = new LevelPlayAdError(509, "No fill");
    public static final LevelPlayAdError NOT_READY = new LevelPlayAdError(510, "The ad is not loaded");

    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError{" + errorCode + ", " + errorMessage + "}";
    }
}

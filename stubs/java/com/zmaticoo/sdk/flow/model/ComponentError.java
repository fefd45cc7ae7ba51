// Stand-in for Maticoo's error.
package com.zmaticoo.sdk.flow.model;

public class ComponentError {
    public static final ComponentError NO_FILL = new ComponentError(204, "No fill");
    public static final ComponentError NOT_READY = new ComponentError(-1, "The ad is not loaded");

    private final int errorCode;
    private final String message;

    public ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ComponentError{" + errorCode + ", " + message + "}";
    }
}

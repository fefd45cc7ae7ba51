// Stand-in for PubMatic OpenWrap's error.
package com.pubmatic.sdk.common;

public class POBError {
    /** No ad for the request. */
    public static final int NO_ADS_AVAILABLE = 1001;
    /** A show of an ad that is not loaded. */
    public static final int AD_NOT_READY = 2002;

    private final int errorCode;
    private final String errorMessage;

    public POBError(int errorCode, String errorMessage) {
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
        return "POBError{" + errorCode + ", " + errorMessage + "}";
    }
}

// Stand-in for TradPlus' error.
package com.tradplus.ads.base.common;

public class TPError {
    private final String error;
    private String errorCode;
    private String errorMessage;

    public TPError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return error + " (" + errorCode + " " + errorMessage + ")";
    }
}

// Stand-in for Moloco's ad error and its error types.
package com.moloco.sdk.publisher;

public class MolocoAdError {
    public enum ErrorType {
        AD_LOAD_FAILED(1000, "No fill"),
        AD_SHOW_ERROR_NOT_LOADED(2000, "The ad is not loaded");

        private final int errorCode;
        private final String description;

        ErrorType(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum AdCreateError {
        SDK_INIT_WAS_NOT_COMPLETED_SUCCESSFULLY(3000, "Moloco is not initialized");

        private final int errorCode;
        private final String description;

        AdCreateError(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }

    private final String adUnitId;
    private final ErrorType errorType;

    public MolocoAdError(String adUnitId, ErrorType errorType) {
        this.adUnitId = adUnitId;
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return errorType.getDescription();
    }

    @Override
    public String toString() {
        return "MolocoAdError{" + adUnitId + ", " + errorType + "}";
    }
}

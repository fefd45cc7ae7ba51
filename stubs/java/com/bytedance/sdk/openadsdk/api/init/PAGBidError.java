// Stand-in for Pangle's bidding token error.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGBidError {
    private final String message;

    public PAGBidError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

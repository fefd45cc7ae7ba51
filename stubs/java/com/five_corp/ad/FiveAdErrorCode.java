// Stand-in for LINE's FiveAd error codes.
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NO_AD(5),
    INVALID_STATE(9);

    public final int value;

    FiveAdErrorCode(int value) {
        this.value = value;
    }
}

/*
 * Run environment codes paired with their string names; valueOf(int) maps a stored code back to
 * its constant.
 */
package com.alsatro.sdk.common.code;

/**
 * SDK 运行环境（内容提供者 DM_SDK_PROVIDER_MODE_SWITCH 的取值）
 */
public enum Mode {
    RELEASE(0, "release"),
    DEBUG(1, "debug"),
    PRE_RELEASE(2, "pre_release");

    private final int code;
    private final String value;

    Mode(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown code is taken as RELEASE.
     */
    public static Mode valueOf(int code) {
        for (Mode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        // Any code outside 0 to 2 falls back here, so valueOf(7) returns RELEASE.
        return RELEASE;
    }
}

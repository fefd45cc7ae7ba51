/*
 * Lists the MRAID view states with their lowercase strings; fromValue maps a string back to its
 * state.
 */
package com.alsatro.sdk.mraid;

/**
 * Ad view lifecycle states.
 */
public enum ViewState {
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden");

    public final String value;

    ViewState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据 MRAID 状态字符串反查枚举；非法取值返回 {@link #LOADING}。
     */
    public static ViewState fromValue(String value) {
        if (value == null) {
            return LOADING;
        }
        // Matching is exact and case-sensitive, so "Expanded", like null, falls back to LOADING.
        for (ViewState s : values()) {
            if (s.value.equals(value)) {
                return s;
            }
        }
        return LOADING;
    }
}

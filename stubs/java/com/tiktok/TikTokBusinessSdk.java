/*
 * Stand-in for the TikTok Business SDK, which cannot be had: the app secret it was set up with
 * (none here, so empty) and its log levels.
 */
package com.tiktok;

public class TikTokBusinessSdk {
    public enum LogLevel {
        NONE, INFO
    }

    public static String GUbRa() {
        return "";
    }
}

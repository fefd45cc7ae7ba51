/*
 * Stand-in for the AppsFlyer SDK's log levels, which cannot be had.
 */
package com.appsflyer;

public class AFLogger {
    public enum LogLevel {
        NONE, VERBOSE
    }
}

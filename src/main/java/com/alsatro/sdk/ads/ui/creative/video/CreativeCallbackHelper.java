/*
 * Static entry points that take a video creative callback plus a delay or a flag; every body
 * returns without doing anything.
 */
package com.alsatro.sdk.ads.ui.creative.video;

public final class CreativeCallbackHelper {

    public static void start(CreativeHandlerCallback callback) {
    }

    public static void stop(CreativeHandlerCallback callback) {
    }

    public static void setDelay(CreativeHandlerCallback callback, int delaySeconds) {
    }

    public static void setFlag(CreativeHandlerCallback callback, boolean flag) {
    }
}

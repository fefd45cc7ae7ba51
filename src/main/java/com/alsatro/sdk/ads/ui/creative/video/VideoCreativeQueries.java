/*
 * Fixed answers about a video creative: it is skippable, its duration is zero and its type is
 * video, whatever callback is passed, including null.
 */
package com.alsatro.sdk.ads.ui.creative.video;

public final class VideoCreativeQueries {

    public static boolean isSkippable(CreativeHandler callback) {
        return true;
    }

    public static long getDurationMs(CreativeHandler callback) {
        return 0L;
    }

    public static String getAdType(CreativeHandler callback) {
        return "video";
    }
}

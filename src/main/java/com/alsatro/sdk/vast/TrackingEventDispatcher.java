/*
 * Routes named playback events of a VAST linear creative to AdTrackingReporter, passing the
 * tracking list and play time through unchanged. The progress event reads the player's duration
 * and reports a quartile only when the current position in ms falls in the first second after that
 * quartile mark. The shorter overload supplies no player, so it serves every event except
 * progress.
 */
package com.alsatro.sdk.vast;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.ads.bean.VAST;

import java.util.List;

public class TrackingEventDispatcher {
    /**
     * These names are the switch case labels below, so they must stay compile-time constant
     * strings for the switch to compile.
     */
    public static class TrackingEventNames {
        public static final String startEvent = "START";
        public static final String progressEvent = "PROGRESS";
        public static final String resumeEvent = "RESUME";
        public static final String pauseEvent = "PAUSE";
        public static final String soundCloseEvent = "SOUND_CLOSE";
        public static final String soundOpenEvent = "SOUND_OPEN";
        public static final String completeEvent = "COMPLETE";

    }

    // 分发事件
    public static void dispatchEvent(String eventName, List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double playTime, int progressTime, VideoPlayer videoPlayer, String logTag) {
        // With no tracking list nothing is reported; a null eventName makes the string switch
        // throw a NullPointerException, which the catch below logs.
        if (trackingList == null) {
            return;
        }
        try {

            switch (eventName) {
                case TrackingEventNames.startEvent:

                    // Creative view is reported before start, both with the same play time.
                    AdTrackingReporter.reportCreativeView(trackingList, playTime, logTag);
                    AdTrackingReporter.reportStart(trackingList, playTime, logTag);
                    break;
                case TrackingEventNames.progressEvent:
                    // 进度事件
                    if (videoPlayer == null) {
                        return;
                    }
                    // 获取总时长
                    int duration = videoPlayer.getDuration();
                    if (duration <= 0) {
                        return;
                    }
                    // 1/4 1/2 3/4 时刻的数据（毫秒）
                    int firstQuartile = duration * 25 / 100;
                    int midpoint = duration * 50 / 100;
                    int thirdQuartile = duration * 75 / 100;

                    // A quartile is reported only if a progress call lands within the second that
                    // starts at its mark, so a 3000 ms video's first one is not sent at 0 ms. Every
                    // matching call reports it.
                    if (progressTime >= firstQuartile && progressTime - firstQuartile < 1000) {
                        AdTrackingReporter.reportFirstQuartile(trackingList, playTime, logTag);
                    }
                    if (progressTime >= midpoint && progressTime - midpoint < 1000) {
                        AdTrackingReporter.reportMidpoint(trackingList, playTime, logTag);
                    }
                    if (progressTime >= thirdQuartile && progressTime - thirdQuartile < 1000) {
                        AdTrackingReporter.reportThirdQuartile(trackingList, playTime, logTag);
                    }
                    break;
                case TrackingEventNames.resumeEvent:
                    // 继续播放上报 resume
                    AdTrackingReporter.reportResume(trackingList, playTime, logTag);
                    break;
                case TrackingEventNames.pauseEvent:
                    // 暂停播放上报
                    AdTrackingReporter.reportPause(trackingList, playTime, logTag);
                    break;
                case TrackingEventNames.soundCloseEvent:
                    AdTrackingReporter.reportMute(trackingList, playTime, logTag);
                    break;
                case TrackingEventNames.soundOpenEvent:
                    AdTrackingReporter.reportUnmute(trackingList, playTime, logTag);
                    break;
                case TrackingEventNames.completeEvent:
                    AdTrackingReporter.reportComplete(trackingList, playTime, logTag);
                    break;
                // Any other name reports nothing.
                default:
                    break;
            }
        } catch (Throwable throwable) {
            AdLogger.logError(logTag + "Tracking 事件上报异常: " + eventName + ", " + throwable);
        }
    }

    /**
     * Passes progress time 0 and no player, so a progress event sent through this overload returns
     * before any quartile is computed.
     */
    public static void dispatchEvent(String eventName, List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double playTime, String logTag) {
        dispatchEvent(eventName, trackingList, playTime, 0, null, logTag);
    }

}

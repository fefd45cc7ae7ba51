/*
 * Sends VAST tracking for one video ad. The constructor takes the Linear element of the first
 * creative from the inline ad and keeps its tracking events and click trackings, which stay null
 * when any level is missing. Show reports impressions, each third-party billing URL from the bid
 * and the START event. Pause, resume, complete and progress go through the event dispatcher with
 * the tracking list, and clicks go to the click trackers. Every call carries the win price, and
 * each step catches and logs its own errors.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import com.alsatro.sdk.mraid.MraidLogger;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.vast.TrackingEventDispatcher;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public class VideoVastReporter {

    private final String tag;
    private final AdData.BidResponse.SeatBid.Bid ad;
    private final VAST.Ad.InLine inLine;

    /**
     * Passed unchanged with every impression, billing and event report.
     */
    private final double successPrice;
    private final List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList;
    private final List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> clickTrackingList;

    public VideoVastReporter(AdData.BidResponse.SeatBid.Bid ad, VAST.Ad.InLine inLine, double successPrice, String tag) {
        this.ad = ad;
        this.inLine = inLine;
        this.successPrice = successPrice;
        this.tag = (tag == null) ? "VastReporter->" : tag;

        // Only the first creative is read; any later creatives in the list are ignored here.
        VAST.Ad.InLine.Creatives.Creative.Linear linear = extractFirstLinear(inLine);
        this.trackingList = extractTrackingList(linear);
        this.clickTrackingList = extractClickTrackingList(linear);
    }

    /**
     * Walks the creatives, the creative list and the first entry with null checks and returns null
     * at the first missing level. A null first entry throws when it is read; the exception is
     * caught and logged, and null is returned.
     */
    private VAST.Ad.InLine.Creatives.Creative.Linear extractFirstLinear(VAST.Ad.InLine inLine) {
        try {
            if (inLine == null) return null;
            if (inLine.getCreatives() == null) return null;
            if (inLine.getCreatives().getCreativeList() == null) return null;
            if (inLine.getCreatives().getCreativeList().isEmpty()) return null;
            VAST.Ad.InLine.Creatives.Creative creative = inLine.getCreatives().getCreativeList().get(0);
            return creative.getLinear();
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "提取 Linear 异常: ", t);
            return null;
        }
    }

    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> extractTrackingList(
            VAST.Ad.InLine.Creatives.Creative.Linear linear
    ) {
        try {
            // A null linear, as from a failed lookup, gives a null list rather than an error.
            if (linear == null) return null;
            if (linear.getTrackingEvents() == null) return null;
            return linear.getTrackingEvents().getTrackingList();
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "提取 trackingList 异常: ", t);
            return null;
        }
    }

    private List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> extractClickTrackingList(
            VAST.Ad.InLine.Creatives.Creative.Linear linear
    ) {
        try {
            // Same null handling as the tracking list: missing video clicks give a null list.
            if (linear == null) return null;
            if (linear.getVideoClicks() == null) return null;
            return linear.getVideoClicks().getClickTrackingList();
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "提取 clickTrackingList 异常: ", t);
            return null;
        }
    }

    /**
     * Impressions, billing URLs and START sit in separate try blocks, so a failure in one still
     * lets the next be sent.
     */
    public void reportShow() {
        try {
            if (inLine != null) {
                AdTrackingReporter.reportImpressions(inLine.getImpList(), successPrice, tag);
            }
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST Impression 上报异常: ", t);
        }

        // 三方 burl 上报
        try {
            if (ad != null) {
                List<String> burlList = AdClickUtils.getBurlList(ad);
                if (burlList != null && !burlList.isEmpty()) {
                    // Each URL is reported under the tag plus a suffix ending in its index, so two
                    // URLs get suffixes ending in 0 and 1 and their reports can be told apart.
                    for (int i = 0; i < burlList.size(); i++) {
                        String burl = burlList.get(i);
                        TrackingReporter.reportExposure(successPrice, burl, tag + "三方-" + i);
                    }
                }
            }
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "三方 burl 上报异常: ", t);
        }

        try {
            // START carries position 0 and no player, because it is sent at show time.
            TrackingEventDispatcher.dispatchEvent(
                    "START",
                    trackingList,
                    successPrice,
                    0,
                    null,
                    tag
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST START 上报异常: ", t);
        }
    }

    public void reportPause() {
        try {
            TrackingEventDispatcher.dispatchEvent(
                    "PAUSE",
                    trackingList,
                    successPrice,
                    0,
                    null,
                    tag
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST PAUSE 上报异常: ", t);
        }
    }

    public void reportResume() {
        try {
            TrackingEventDispatcher.dispatchEvent(
                    "RESUME",
                    trackingList,
                    successPrice,
                    0,
                    null,
                    tag
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST RESUME 上报异常: ", t);
        }
    }

    public void reportClick() {
        try {
            // Uses the click tracking list, not the event list, so click trackers fire here and
            // nowhere else in this class.
            AdTrackingReporter.reportClicks(clickTrackingList, successPrice, tag);
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST ClickTracking 上报异常: ", t);
        }
    }

    public void reportComplete() {
        try {
            TrackingEventDispatcher.dispatchEvent(
                    "COMPLETE",
                    trackingList,
                    successPrice,
                    0,
                    null,
                    tag
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST COMPLETE 上报异常: ", t);
        }
    }

    public void reportProgress(int currentTimePos, VideoPlayer player) {
        try {
            // Progress is the only event here that gets the real position and the player; the
            // coordinator calls it once per second of playback.
            TrackingEventDispatcher.dispatchEvent(
                    "PROGRESS",
                    trackingList,
                    successPrice,
                    currentTimePos,
                    player,
                    tag
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "VAST PROGRESS 上报异常: ", t);
        }
    }
}

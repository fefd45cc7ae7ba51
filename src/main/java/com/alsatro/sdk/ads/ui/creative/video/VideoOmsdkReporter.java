/*
 * Maps video playback events onto an Open Measurement session for one ad. initSession creates the
 * session only when the bid declares OMSDK support and verification parameters can be read from
 * the inline creative; until then, and after destroy, the session field is null. Each report
 * method forwards a named event with its values to a shared event dispatcher and logs the error
 * instead of throwing on failure. reportLoaded records the prepared duration that reportPlayState
 * later sends, so loading must be reported before play state to get a nonzero duration.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.content.Context;
import android.view.View;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.mraid.MraidLogger;
import com.alsatro.sdk.omsdk.VerificationParams;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmEventDispatcher;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.player.VideoPlayer;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

public class VideoOmsdkReporter {

    private final Context context;
    private final String tag;
    private final AdData.BidResponse.SeatBid.Bid ad;
    private final VAST.Ad.InLine inLine;

    /**
     * Null until initSession succeeds and null again after destroy; hasSession reads it directly.
     */
    private OmidAdSession omSession;

    /**
     * Ensures LOADED is sent at most once per reporter, even if the player prepares again.
     */
    private volatile boolean hasReportedLoaded = false;
    private int preparedDurationSeconds;

    public VideoOmsdkReporter(Context context, AdData.BidResponse.SeatBid.Bid ad, VAST.Ad.InLine inLine, String tag) {
        this.context = context;
        this.ad = ad;
        this.inLine = inLine;
        this.tag = (tag == null) ? "OmsdkReporter->" : tag;
    }

    public boolean hasSession() {
        return omSession != null;
    }

    public void addFriendlyObstruction(
            View obstructionView,
            FriendlyObstructionPurpose purpose,
            String detailReason
    ) {
        try {
            if (omSession == null || obstructionView == null) return;
            omSession.addFriendlyObstruction(obstructionView, purpose, detailReason);
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "addFriendlyObstruction 异常: ", t);
        }
    }

    public boolean initSession(View adView) {
        // A second call returns false even though a session is active, so false does not mean that
        // no session exists; hasSession tells the two cases apart.
        if (omSession != null || adView == null) return false;
        try {
            if (!OMSDKManager.supportsOmsdk(ad)) {
                AdLogger.logDebug(tag + "OMSDK 跳过:广告不支持 OMSDK(ad.api 未含 OMID_1)");
                return false;
            }

            VerificationParams params = OMSDKManager.extractParamsFromLine(inLine);
            if (params == null) {
                AdLogger.logDebug(tag + "OMSDK 跳过:inLine.params 为空");
                return false;
            }

            // True only when the manager returned a session.
            omSession = OMSDKManager.createVideoSession(context, adView, params, tag);
            return omSession != null;
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "initSession 异常: ", t);
            return false;
        }
    }

    public void reportLoaded(int durationSeconds) {
        // Stored before the session check, so the duration is kept for reportPlayState even when
        // no session exists or LOADED was already sent.
        preparedDurationSeconds = durationSeconds;
        try {
            if (omSession != null && !hasReportedLoaded) {
                // Set before the trigger call, so if the trigger throws, LOADED is not retried on
                // a later prepare.
                hasReportedLoaded = true;

                OmEventDispatcher.trigger(
                        "LOADED",
                        omSession,
                        0,
                        0,
                        null,
                        true,
                        0.0f
                );
            }
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK LOADED 上报异常: ", t);
        }
    }

    public void reportPlayState() {
        try {
            // Sends the duration saved by reportLoaded; if that has not run, the value is 0. For
            // example, a show before prepare sends 0 instead of the 30 that a 30-second video
            // would give.
            OmEventDispatcher.trigger(
                    "PLAY_STATE",
                    omSession,
                    preparedDurationSeconds,
                    0,
                    null,
                    true,
                    0.0f
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK PLAY_STATE 上报异常: ", t);
        }
    }

    public void reportPause() {
        try {
            OmEventDispatcher.trigger(
                    "PAUSE",
                    omSession,
                    0,
                    0,
                    null,
                    true,
                    0.0f
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK PAUSE 上报异常: ", t);
        }
    }

    public void reportResume() {
        try {
            OmEventDispatcher.trigger(
                    "RESUME",
                    omSession,
                    0,
                    0,
                    null,
                    true,
                    0.0f
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK RESUME 上报异常: ", t);
        }
    }

    public void reportClick() {
        try {
            OmEventDispatcher.trigger(
                    "CLICK",
                    omSession,
                    0,
                    0,
                    null,
                    true,
                    0.0f
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK CLICK 上报异常: ", t);
        }
    }

    public void reportComplete() {
        try {
            OmEventDispatcher.trigger(
                    "COMPLETE",
                    omSession,
                    0,
                    0,
                    null,
                    true,
                    0.0f
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK COMPLETE 上报异常: ", t);
        }
    }

    public void reportProgress(int currentTimePos, VideoPlayer player) {
        try {
            // Only progress passes the current position and the player; the other events send
            // zeros and no player.
            OmEventDispatcher.trigger(
                    "PROGRESS",
                    omSession,
                    0,
                    currentTimePos,
                    player,
                    true,
                    0.0f
            );
        } catch (Throwable t) {
            MraidLogger.logError(new StringBuilder(), tag, "OMSDK PROGRESS 上报异常: ", t);
        }
    }

    /**
     * Clearing the field makes hasSession return false and lets initSession build a new session;
     * errors while ending the session are ignored.
     */
    public void destroy() {
        try {
            if (omSession != null) {
                OMSDKManager.endSession(omSession);
                omSession = null;
            }
        } catch (Throwable ignored) {}
    }
}

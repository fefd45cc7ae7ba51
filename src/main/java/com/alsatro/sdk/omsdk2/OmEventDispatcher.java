/*
 * Turns player events, named by EventTypes strings, into Open Measurement reports along two
 * routes. trigger forwards each event to a matching OmidAdSession method, but only while that
 * session is valid. reportEvent drives OMID AdEvents and MediaEvents objects directly, and for
 * progress it keeps a per-MediaEvents count in sentQuartiles so each quartile is sent once.
 * PROGRESS calls must carry a rising currentTimeMs for quartiles to fire in order. Both routes
 * catch every Throwable and only log it.
 */
package com.alsatro.sdk.omsdk2;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.player.VideoPlayer;
import com.iab.omid.library.bluexadai.adsession.AdEvents;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;
import com.iab.omid.library.bluexadai.adsession.media.PlayerState;
import com.iab.omid.library.bluexadai.adsession.media.Position;
import com.iab.omid.library.bluexadai.adsession.media.VastProperties;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * OMSDK事件分发器
 * 负责根据事件类型分发到对应的OMSDK事件上报
 */
public class OmEventDispatcher {

    /**
     * 事件类型常量
     */
    public static class EventTypes {
        /**
         * Event names are matched as exact strings by both trigger and reportEvent. A value not
         * listed here is logged and ignored by trigger and silently ignored by reportEvent.
         */
        public static final String PLAY_STATE = "PLAY_STATE";
        public static final String PROGRESS = "PROGRESS";
        public static final String COMPLETE = "COMPLETE";
        public static final String PAUSE = "PAUSE";
        public static final String RESUME = "RESUME";
        public static final String CLICK = "CLICK";
        public static final String VOLUME_CHANGE = "VOLUME_CHANGE";
        public static final String LOADED = "LOADED";
    }

    /**
     * 每个媒体事件对象已上报的分位点数量(0-3)
     */
    private static final Map<MediaEvents, Integer> sentQuartiles =
            Collections.synchronizedMap(new WeakHashMap<MediaEvents, Integer>());

    /**
     * 触发OMSDK事件(简化参数,无播放器和进度信息)
     */
    public static void trigger(String event, OmidAdSession omidAdSession, int durationMillis, float volume) {
        // Passes a null player, so a PROGRESS event sent through this overload is always skipped;
        // currentTimeMs is 0 and the first-offer flag is true.
        trigger(event, omidAdSession, durationMillis, 0, null, true, volume);
    }

    /**
     * 触发OMSDK事件
     *
     * @param event           事件类型
     * @param omidAdSession   OMSDK广告会话
     * @param durationMillis  视频时长(毫秒)
     * @param currentTimeMs   当前播放时间(毫秒)
     * @param videoPlayer     视频播放器
     * @param isFirstOfferPlaying 是否第一贴播放
     * @param volume          音量大小(0.0-1.0)
     */
    public static void trigger(String event, OmidAdSession omidAdSession, int durationMillis, int currentTimeMs,
                               VideoPlayer videoPlayer, boolean isFirstOfferPlaying, float volume) {
        AdLogger.logDebug("[OMSDK事件] trigger() 调用, eventType=" + event
                + ", tag=" + (omidAdSession != null ? omidAdSession.getTag() : "null")
                + ", duration=" + durationMillis
                + ", currentPosition=" + currentTimeMs
                + ", volume=" + volume
                + ", isFirstOfferPlaying=" + isFirstOfferPlaying);

        // An absent or invalid session drops every event, LOADED included.
        if (null == omidAdSession || !omidAdSession.isSessionValid()) {
            AdLogger.logDebug("[OMSDK事件] trigger() 跳过: session 无效"
                    + ", session=" + omidAdSession
                    + ", isValid=" + (omidAdSession != null ? omidAdSession.isSessionValid() : false));
            return;
        }

        try {
            // A null event makes the string switch throw a NullPointerException, which the catch
            // below logs; an unlisted name reaches default and is only logged.
            switch (event) {
                case EventTypes.LOADED:
                    AdLogger.logDebug("[OMSDK事件] 处理 LOADED 事件");
                    omidAdSession.reportLoaded();
                    break;

                case EventTypes.PLAY_STATE:
                    AdLogger.logDebug("[OMSDK事件] 处理 PLAY_STATE 事件, duration=" + durationMillis);
                    omidAdSession.reportVideoStart(durationMillis);
                    break;

                case EventTypes.PROGRESS:
                    AdLogger.logDebug("[OMSDK事件] 处理 PROGRESS 事件, currentPosition=" + currentTimeMs);
                    // 播放中,对第一贴播放进行进度回传
                    if (isFirstOfferPlaying && videoPlayer != null) {
                        // Progress uses the player's own duration, not the durationMillis
                        // argument, and passes it with currentTimeMs to the session.
                        int videoDuration = videoPlayer.getDuration();
                        if (videoDuration <= 0) {
                            AdLogger.logDebug("[OMSDK事件] PROGRESS 跳过: videoDuration=" + videoDuration);
                            // This early return, like the one in the else branch, skips the
                            // completion log after the switch.
                            return;
                        }
                        omidAdSession.reportVideoProgress(currentTimeMs, videoDuration);
                    } else {
                        AdLogger.logDebug("[OMSDK事件] PROGRESS 跳过: isFirstOfferPlaying=" + isFirstOfferPlaying
                                + ", videoPlayer=" + videoPlayer);
                        return;
                    }
                    break;

                case EventTypes.COMPLETE:
                    AdLogger.logDebug("[OMSDK事件] 处理 COMPLETE 事件");
                    omidAdSession.reportVideoComplete();
                    break;

                case EventTypes.PAUSE:
                    AdLogger.logDebug("[OMSDK事件] 处理 PAUSE 事件");
                    omidAdSession.reportVideoPause();
                    break;

                case EventTypes.RESUME:
                    AdLogger.logDebug("[OMSDK事件] 处理 RESUME 事件");
                    omidAdSession.reportVideoResume();
                    break;

                case EventTypes.VOLUME_CHANGE:
                    AdLogger.logDebug("[OMSDK事件] 处理 VOLUME_CHANGE 事件, volume=" + volume);
                    omidAdSession.reportVolumeChange(volume);
                    break;

                case EventTypes.CLICK:
                    AdLogger.logDebug("[OMSDK事件] 处理 CLICK 事件");
                    omidAdSession.reportVideoClick();
                    break;
                default:
                    AdLogger.logDebug("[OMSDK事件] 未知事件类型: " + event);
                    break;
            }

            AdLogger.logDebug("[OMSDK事件] trigger() 完成, eventType=" + event);
        } catch (Throwable e) {
            AdLogger.logError("[OMSDK事件] trigger() 异常: eventType=" + event + ", error=" + e);
        }
    }

    /**
     * 根据事件类型上报OMSDK事件
     *
     * @param event              事件类型
     * @param omidMediaEvents    OMSDK媒体事件
     * @param omidAdEvents       OMSDK广告事件
     * @param durationMillis     视频时长(毫秒)
     * @param currentTimeMs      当前播放时间(毫秒)
     * @param videoPlayer        视频播放器
     * @param isFirstOfferPlaying 是否第一贴播放
     * @param volume             音量大小(0.0-1.0)
     * @param sdkLogger          日志前缀
     */
    public static void reportEvent(String event, MediaEvents omidMediaEvents, AdEvents omidAdEvents,
                                   int durationMillis, int currentTimeMs,
                                   VideoPlayer videoPlayer, boolean isFirstOfferPlaying,
                                   float volume, String sdkLogger) {
        try {
            // Unlike trigger, there is no session validity check and no default branch. An
            // unlisted name does nothing, a null one throws into the catch, and each OMID call
            // runs only when its events object is non-null.
            switch (event) {
                case EventTypes.LOADED:
                    // 上报loaded
                    if (omidAdEvents != null) {
                        // Reports the ad as non-skippable, auto-playing and standalone; these
                        // properties are the same for every caller.
                        omidAdEvents.loaded(VastProperties.createVastPropertiesForNonSkippableMedia(
                                true, Position.STANDALONE));
                        AdLogger.logError(sdkLogger + "OM-SDK 上报加载事件");
                    }
                    break;

                // Impression and start have separate guards, so a caller holding only one of the
                // two objects still gets that half reported.
                case EventTypes.PLAY_STATE:
                    // 上报曝光
                    if (omidAdEvents != null) {
                        omidAdEvents.impressionOccurred();
                        AdLogger.logError(sdkLogger + "OM-SDK 上报曝光事件");
                    }

                    // 上报开始和全屏
                    if (omidMediaEvents != null) {
                        // start takes seconds, so 30000 ms becomes 30.0. The volume argument is
                        // not used here and 1.0 is always sent, followed by a fullscreen state
                        // change.
                        omidMediaEvents.start(durationMillis / 1000f, 1.0f);//视频时长(秒)，音量大小，默认就是1.0f
                        omidMediaEvents.playerStateChange(PlayerState.FULLSCREEN);
                        AdLogger.logError(sdkLogger + "OM-SDK 上报开始播放和全屏播放事件");
                    }
                    break;

                case EventTypes.PROGRESS:
                    // 播放中,对第一贴播放进行进度回传
                    if (isFirstOfferPlaying && videoPlayer != null) {
                        // As in trigger, the length comes from the player, and a non-positive
                        // value reports nothing.
                        int duration = videoPlayer.getDuration();
                        if (duration <= 0) {
                            return;
                        }

                        // Marks are in milliseconds: a 30000 ms video gives 7500, 15000 and 22500,
                        // and a 3000 ms one 750, 1500 and 2250. duration * 75 leaves int range
                        // above 28,633,115 ms.
                        int firstQuartile = duration * 25 / 100;  // 25%
                        int midPoint = duration * 50 / 100;       // 50%
                        int thirdQuartile = duration * 75 / 100;   // 75%

                        // 当前进度到达对应分位点时上报进度事件
                        if (omidMediaEvents != null) {
                            // Quartiles catch up in order within one call. With a 30000 ms video,
                            // a stored count of 0 and currentTimeMs 16000, firstQuartile and
                            // midpoint both fire and 2 is stored. A later call at 23000 sends only
                            // thirdQuartile, and once 3 is stored nothing more is sent for that
                            // object. A missing entry counts as 0.
                            Integer sentObj = sentQuartiles.get(omidMediaEvents);
                            int sent = sentObj == null ? 0 : sentObj;
                            if (sent < 1 && currentTimeMs >= firstQuartile) {
                                omidMediaEvents.firstQuartile();
                                sent = 1;
                            }
                            if (sent < 2 && currentTimeMs >= midPoint) {
                                omidMediaEvents.midpoint();
                                sent = 2;
                            }

                            if (sent < 3 && currentTimeMs >= thirdQuartile) {
                                omidMediaEvents.thirdQuartile();
                                sent = 3;
                            }
                            // The count is written back even when unchanged. Entries live in a
                            // WeakHashMap, so a stored count disappears once its MediaEvents
                            // object is no longer reachable elsewhere; this class never removes or
                            // lowers one.
                            sentQuartiles.put(omidMediaEvents, sent);
                        }
                    }
                    break;

                // Completion does not clear sentQuartiles, so further PROGRESS calls with the same
                // MediaEvents send no quartile again.
                case EventTypes.COMPLETE:
                    // 上报完成事件
                    if (omidMediaEvents != null) {
                        omidMediaEvents.complete();

                    }
                    break;

                case EventTypes.PAUSE:
                    // 上报暂停
                    if (omidMediaEvents != null) {
                        omidMediaEvents.pause();

                    }
                    break;

                case EventTypes.RESUME:
                    // 上报继续播放
                    if (omidMediaEvents != null) {
                        omidMediaEvents.resume();

                    }
                    break;

                case EventTypes.VOLUME_CHANGE:
                    // 上报音量变化
                    if (omidMediaEvents != null) {
                        // The volume is forwarded unchanged; the documented range is 0.0 to 1.0,
                        // but nothing here clamps it.
                        omidMediaEvents.volumeChange(volume);

                    }
                    break;

                case EventTypes.CLICK:
                    // 上报用户交互
                    if (omidMediaEvents != null) {
                        omidMediaEvents.adUserInteraction(InteractionType.CLICK);

                    }
                    break;
            }
        } catch (Throwable e) {
            // The prefix is concatenated as given, so a null sdkLogger prints as "null".
            AdLogger.logError(sdkLogger + "OM-SDK事件处理异常: " + event + ", " + e);
        }
    }
}

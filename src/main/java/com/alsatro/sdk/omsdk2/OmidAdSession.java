/*
 * Wraps one OM SDK AdSession together with the AdEvents and, for VIDEO creatives, the MediaEvents
 * objects built from it in the constructor, and turns each ad lifecycle step into a guarded call
 * that logs instead of throwing. Each report method checks that the SDK object it needs is not
 * null, and video-only methods also check the creative type. Any Throwable from the SDK is caught,
 * so a missing or failed session degrades to log lines. The three quartile flags are the only
 * playback state kept between calls, and the quartile order in reportVideoProgress is the only
 * call order the class itself enforces. finishSession nulls all three SDK references, after which
 * every other method becomes a logged or silent no-op.
 */
package com.alsatro.sdk.omsdk2;

import android.view.View;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.mraid.MraidLogger;
import com.iab.omid.library.bluexadai.adsession.AdEvents;
import com.iab.omid.library.bluexadai.adsession.AdSession;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

/**
 * OMSDK 广告会话封装
 *
 * <p>支持的广告类型:
 * <ul>
 *   <li>视频广告 (VIDEO) - 上报加载、曝光及视频播放相关事件</li>
 *   <li>WebView 广告 (WEBVIEW) - 上报加载、曝光事件</li>
 *   <li>原生广告 (NATIVE) - 上报加载、曝光事件</li>
 * </ul>
 */
public class OmidAdSession {

    /**
     * The creative kind decides which SDK objects exist and which calls are sent: only VIDEO gets
     * a MediaEvents, uses the VastProperties form of loaded, and passes the type guard of the
     * media report methods.
     */
    public enum CreativeType2 {
        VIDEO,      // 视频广告
        WEBVIEW,    // WebView广告
        NATIVE;
        /**
         * Builds a new array on each call in declaration order, so a caller may change the
         * returned array without affecting other callers.
         */
        public static CreativeType2[] allTypes() {
            return new CreativeType2[]{VIDEO, WEBVIEW, NATIVE};
        }
    }

    /**
     * Public and mutable; set in the constructor and cleared by finishSession, and isSessionValid
     * looks only at this field.
     */
    public AdSession adSession;
    /**
     * Null when the constructor got a null session, when createAdEvents threw, or after
     * finishSession; reportImpression, reportLoaded and reportVideoStart skip on null.
     */
    public AdEvents adEvents;
    /**
     * Also stays null if creation threw, including when createAdEvents failed first, since both
     * are created inside the same try.
     */
    public MediaEvents mediaEvents;  // 仅视频广告使用，非VIDEO类型为null
    public CreativeType2 adType;
    public String tag;
    /**
     * Set once the 25% mark is reported and never cleared by any shown method, so each quartile
     * fires at most once per instance; each flag also gates the next quartile.
     */
    private boolean firstQuartileReported;
    private boolean midpointReported;
    private boolean thirdQuartileReported;

    /**
     * If createAdEvents throws, MediaEvents is never attempted and both stay null; if only
     * createMediaEvents throws, adEvents is kept and load and impression can still be sent. A null
     * adSession leaves only type and tag set and does not throw.
     */
    public OmidAdSession(AdSession adSession,CreativeType2 adType, String tag) {
        this.adSession = adSession;
        this.adType = adType;
        this.tag = tag;
        if (adSession != null) {
            try {
                AdLogger.logDebug(tag + " [创建会话] 创建 AdEvents");
                this.adEvents = AdEvents.createAdEvents(adSession);
                if (adType == CreativeType2.VIDEO) {
                    AdLogger.logDebug(tag + " [创建会话] 创建 MediaEvents");
                    this.mediaEvents = MediaEvents.createMediaEvents(adSession);
                }
            } catch (Throwable e) {
                AdLogger.logError(tag + " [创建会话] 创建事件对象异常: " + e);
            }
        } else {
            AdLogger.logError(tag + " [创建会话] 失败: adSession 为 null");
        }

    }

    /**
     * 添加 View 作为 "FRIENDLY OBSTRUCTION"。
     */
    public void addFriendlyObstruction(View view,
                                       FriendlyObstructionPurpose purpose,
                                       String reason) {
        // Only the session and view are checked; purpose and reason go to the SDK as given, and
        // when both session and view are null two separate errors are logged.
        if (adSession != null && view != null) {
            try {
                adSession.addFriendlyObstruction(view, purpose, reason);
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ 友好遮挡添加成功: " + reason);
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] 友好遮挡添加异常: ", e);
            }
        } else {
            // 记录错误日志，帮助调试
            if (adSession == null) {
                AdLogger.logError(tag + " [OMSDK测试] 友好遮挡添加失败: adSession 为 null");
            }
            if (view == null) {
                AdLogger.logError(tag + " [OMSDK测试] 友好遮挡添加失败: view 为 null");
            }
        }
    }


    /**
     * 获取 AdEvents（用于上报曝光、加载等事件）
     * <p>注意：此方法主要供内部使用，外部应该使用具体的上报方法</p>
     */
    @Deprecated
    public AdEvents getAdEvents() {
        return adEvents;
    }

    /**
     * 获取 AdSession
     * <p>注意：此方法主要供内部使用，外部应该使用具体的管理方法</p>
     */
    @Deprecated
    public AdSession getAdSession() {
        return adSession;
    }
    
    /**
     * 获取 MediaEvents（仅视频广告使用）
     * <p>注意：此方法主要供内部使用，外部应该使用具体的上报方法</p>
     */
    @Deprecated
    public MediaEvents getMediaEvents() {
        return mediaEvents;
    }

    public CreativeType2 getAdType() { return adType; }

    public String getTag() { return tag; }


    /**
     * True only means the session reference is present; it stays true even when the event objects
     * failed to be created, and becomes false after finishSession.
     */
    public boolean isSessionValid() {
        return adSession != null;
    }

    /**
     * Has no type check, so it sends impressionOccurred for all three kinds; reportVideoStart
     * sends the same call on its own.
     */
    public void reportImpression() {
        AdLogger.logDebug(tag + " [OMSDK测试] ========== 上报曝光事件 ==========");
        if (adEvents != null) {
            try {
                adEvents.impressionOccurred();
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ impressionOccurred() 上报成功");
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] ❌ impressionOccurred() 上报异常: ", e);
            }
        } else {
            AdLogger.logError(tag + " [OMSDK测试] ❌ impressionOccurred() 跳过: adEvents 为 null");
        }
    }

    /**
     * Start failures are only logged and do not clear the session, so later report calls still go
     * to the SDK.
     */
    public void startSession() {
        if (adSession != null) {
            try {
                adSession.start();
                AdLogger.logDebug(tag + " [启动会话] 成功");
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [启动会话] 异常: ", e);
            }
        } else {
            AdLogger.logError(tag + " [启动会话] 失败: adSession 为 null");
        }
    }

    /**
     * 上报视频广告点击事件
     * 仅适用于视频广告类型
     */
    public void reportVideoClick() {
        // Other types return with a debug line; a null mediaEvents falls through with no log at
        // all, unlike complete and resume, which log an error for it.
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logDebug(tag + "reportVideoClick() 仅适用于视频广告");
            return;
        }
        if (mediaEvents != null) {
            try {
                mediaEvents.adUserInteraction(InteractionType.CLICK);
                AdLogger.logDebug(tag + "OMSDK 上报视频点击事件");
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, "OMSDK 上报视频点击事件异常: ", e);
            }
        }
    }

    /**
     * 上报视频广告完成事件
     * 仅适用于视频广告类型
     */
    public void reportVideoComplete() {
        // Logs a wrong type at error level, where click, pause and player state only log at debug
        // level.
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logError(tag + " [OMSDK测试] reportVideoComplete() 跳过: 仅适用于视频广告, 当前类型=" + adType);
            return;
        }

        if (mediaEvents != null) {
            try {
                mediaEvents.complete();
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ complete() 上报成功");
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] complete() 上报异常: ", e);
            }
        } else {
            AdLogger.logError(tag + " [OMSDK测试] complete() 跳过: mediaEvents 为 null");
        }
    }
    
    /**
     * 上报视频广告暂停事件
     * 仅适用于视频广告类型
     */
    public void reportVideoPause() {
        // Same guards as click: a debug line for other types and silence when mediaEvents is null.
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logDebug(tag + "reportVideoPause() 仅适用于视频广告");
            return;
        }
        if (mediaEvents != null) {
            try {
                mediaEvents.pause();
                AdLogger.logDebug(tag + "OMSDK 上报视频暂停事件");
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, "OMSDK 上报视频暂停事件异常: ", e);
            }
        }
    }
    
    /**
     * 上报视频广告恢复播放事件
     * 仅适用于视频广告类型
     */
    public void reportVideoResume() {
        // Does not track whether a pause was reported before; resume is sent whatever the current
        // player state.
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logError(tag + " [OMSDK测试] reportVideoResume() 跳过: 仅适用于视频广告, 当前类型=" + adType);
            return;
        }

        if (mediaEvents != null) {
            try {
                mediaEvents.resume();
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ resume() 上报成功");
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] resume() 上报异常: ", e);
            }
        } else {
            AdLogger.logError(tag + " [OMSDK测试] resume() 跳过: mediaEvents 为 null");
        }
    }

    /**
     * The references are cleared in finally, so even when finish throws the wrapper counts as
     * destroyed and a second call only logs the skip message.
     */
    public void finishSession() {
        if (adSession != null) {
            try {
                adSession.finish();
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ finish() 调用成功");
            } catch (Throwable e) {
                AdLogger.logError(tag + " [OMSDK测试] finish() 调用异常: " + e);
            } finally {
                // From here on isSessionValid returns false and every report method finds null
                // objects and skips.
                adSession = null;
                mediaEvents = null;
                adEvents = null;

                AdLogger.logDebug(tag + " [OMSDK测试] ✅ 已清空所有引用 (adSession, mediaEvents, adEvents)");
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ 会话销毁完成");
            }
        } else {
            AdLogger.logDebug(tag + " [OMSDK测试] ⚠️ 跳过销毁: adSession 已为 null（可能已经销毁过）");
        }
    }


    /**
     * 上报加载事件。
     * - VIDEO: 使用 loaded(VastProperties)
     * - 其他类型: 使用无参数的 loaded()
     */
    public void reportLoaded() {
        // The type choice sits inside the adEvents null check, so a session without adEvents sends
        // nothing for any kind.
        AdLogger.logDebug(tag + " [OMSDK测试] ========== 上报加载事件 ==========");
        if (adEvents != null) {
            try {
                // For example VIDEO sends loaded(VastProperties), while WEBVIEW and NATIVE send
                // loaded() with no arguments.
                if (adType == CreativeType2.VIDEO) {
                    // 视频广告使用 loaded(VastProperties) 方法，不可跳过、独立视频
                    com.iab.omid.library.bluexadai.adsession.media.VastProperties vastProperties =
                            com.iab.omid.library.bluexadai.adsession.media.VastProperties.createVastPropertiesForNonSkippableMedia(
                                    true,
                                    com.iab.omid.library.bluexadai.adsession.media.Position.STANDALONE
                            );
                    // The properties are built fresh on each call with autoplay true and
                    // standalone position; the SDK receives no skip offset.
                    adEvents.loaded(vastProperties);
                    AdLogger.logDebug(tag + " [OMSDK测试] ✅ loaded(VIDEO) 上报成功");
                } else {
                    // 非视频广告使用无参数的 loaded() 方法
                    adEvents.loaded();
                    AdLogger.logDebug(tag + " [OMSDK测试] ✅ loaded(" + adType + ") 上报成功");
                }
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] ❌ loaded() 上报异常: ", e);
            }
        } else {
            AdLogger.logError(tag + " [OMSDK测试] ❌ loaded() 跳过: adEvents 为 null");
        }
    }

    /**
     * 上报播放器状态变化事件
     * 仅适用于视频广告类型
     * @param playerStateChange true: 全屏, false: 普通
     */
    public void reportPlayerStateChange(boolean playerStateChange)
    {
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logDebug(tag + "reportPlayerStateChange() 仅适用于视频广告");
            return;
        }
        if (mediaEvents != null) {
            try {
                // Starts at NORMAL and switches only when the argument is true, so false sends
                // NORMAL and true sends FULLSCREEN; no other PlayerState value can be sent from
                // here.
                com.iab.omid.library.bluexadai.adsession.media.PlayerState state = com.iab.omid.library.bluexadai.adsession.media.PlayerState.NORMAL;
                if (playerStateChange) {
                    state = com.iab.omid.library.bluexadai.adsession.media.PlayerState.FULLSCREEN;
                }
                mediaEvents.playerStateChange(state);
                AdLogger.logDebug(tag + "OMSDK 上报播放器状态变化: " + (playerStateChange ? "FULLSCREEN" : "NORMAL"));
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, "OMSDK 上报播放器状态变化异常: ", e);
            }
        }
    }

    /**
     * 上报视频播放进度事件
     * 仅适用于视频广告，自动检测并上报 firstQuartile(25%)、midpoint(50%)、thirdQuartile(75%)
     *
     * @param currentPositionMs 当前播放位置（毫秒）
     * @param videoDurationMs 视频总时长（毫秒）
     */
    public void reportVideoProgress(int currentPositionMs, int videoDurationMs) {
        // The type check comes first, so a non-video call returns before duration or mediaEvents
        // are looked at.
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logDebug(tag + " [OMSDK测试] reportVideoProgress() 跳过: 仅适用于视频广告, 当前类型=" + adType);
            return;
        }

        // When mediaEvents is null and the duration is not positive, both problems are logged as
        // separate lines.
        if (mediaEvents != null && videoDurationMs > 0) {
            try {
                // 计算关键位置（毫秒）：25%、50%、75%
                int firstQuartilePosition = videoDurationMs * 25 / 100;
                // Integer division truncates: for a 10,001 ms video the marks are 2,500, 5,000 and
                // 7,500 ms.
                int midpointPosition = videoDurationMs * 50 / 100;
                int thirdQuartilePosition = videoDurationMs * 75 / 100;

                // 以毫秒进行比较，每个事件只上报一次
                // 检测并上报 firstQuartile (25%)
                if (!firstQuartileReported && currentPositionMs >= firstQuartilePosition && currentPositionMs > 0) {
                    // The extra position-above-zero test keeps a zero position from firing on very
                    // short videos whose 25% mark rounds down to 0, e.g. duration 3 ms gives 3 *
                    // 25 / 100 = 0.
                    mediaEvents.firstQuartile();
                    firstQuartileReported = true;
                    AdLogger.logDebug(tag + " [OMSDK测试] ✅ firstQuartile() 上报成功");
                }

                // 检测并上报 midpoint (50%)
                if (firstQuartileReported && !midpointReported && currentPositionMs >= midpointPosition) {
                    // The gate may have been set just above in the same call, so one late report
                    // can fire several events in order: duration 8,000 and position 5,000 give
                    // marks 2,000, 4,000 and 6,000, firing firstQuartile and midpoint but not
                    // thirdQuartile.
                    mediaEvents.midpoint();
                    midpointReported = true;
                    AdLogger.logDebug(tag + " [OMSDK测试] ✅ midpoint() 上报成功");
                }

                // 检测并上报 thirdQuartile (75%)
                if (midpointReported && !thirdQuartileReported && currentPositionMs >= thirdQuartilePosition) {
                    // Each flag is set only after its SDK call returns, so a throw leaves that
                    // quartile unreported, skips the later ones in this call, and lets the next
                    // progress call retry it.
                    mediaEvents.thirdQuartile();
                    thirdQuartileReported = true;
                    AdLogger.logDebug(tag + " [OMSDK测试] ✅ thirdQuartile() 上报成功");
                }
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] reportVideoProgress() 异常: ", e);
            }
        } else {
            if (mediaEvents == null) {
                AdLogger.logError(tag + " [OMSDK测试] reportVideoProgress() 跳过: mediaEvents 为 null");
            }
            if (videoDurationMs <= 0) {
                AdLogger.logError(tag + " [OMSDK测试] reportVideoProgress() 跳过: videoDuration=" + videoDurationMs + " <= 0");
            }
        }
    }


    /**
     * 上报视频广告开始播放事件
     * 仅适用于视频广告类型；同时上报曝光事件和全屏状态
     *
     * @param videoDurationMs 视频总时长
     */
    public void reportVideoStart(int videoDurationMs) {
        // The duration goes to MediaEvents.start in seconds as a float, e.g. 15,000 ms becomes
        // 15.0, with no check for zero or negative values, unlike reportVideoProgress.
        AdLogger.logDebug(tag + " [OMSDK测试] ========== 上报视频开始播放 ==========");

        if (adType != CreativeType2.VIDEO) {
            AdLogger.logError(tag + " [OMSDK测试] ❌ reportVideoStart() 跳过: 仅适用于视频广告, 当前类型=" + adType);
            return;
        }

        // One try covers the whole sequence, so a throw from impressionOccurred skips start and
        // the player state, while a null adEvents only logs and still lets start run.
        try {
            // 1. 首先上报曝光事件
            if (adEvents != null) {
                adEvents.impressionOccurred();
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ impressionOccurred() 上报成功");
            } else {
                AdLogger.logError(tag + " [OMSDK测试] ❌ impressionOccurred() 跳过: adEvents 为 null");
            }

            // 2. 然后调用 MediaEvents.start() 方法
            if (mediaEvents != null) {
                // Player volume is always reported as 1.0 at start, whatever the real volume is.
                // Later changes go through reportVolumeChange.
                mediaEvents.start(videoDurationMs / 1000f, 1.0f);
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ start() 上报成功");

                // 3. 上报播放器状态：全屏
                com.iab.omid.library.bluexadai.adsession.media.PlayerState state =
                    com.iab.omid.library.bluexadai.adsession.media.PlayerState.FULLSCREEN;
                // The state is always FULLSCREEN at start. Use reportPlayerStateChange(false) to
                // report NORMAL afterwards.
                mediaEvents.playerStateChange(state);
                AdLogger.logDebug(tag + " [OMSDK测试] ✅ playerStateChange(FULLSCREEN) 上报成功");

                AdLogger.logDebug(tag + " [OMSDK测试] ✅ 视频开始播放事件上报完成");
            } else {
                AdLogger.logError(tag + " [OMSDK测试] ❌ start() 跳过: mediaEvents 为 null");
            }
        } catch (Throwable e) {
            MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] ❌ reportVideoStart() 异常: ", e);
        }
    }

    /**
     * 上报视频广告音量变化事件
     * 仅适用于视频广告类型 - 可多次调用
     *
     * @param volume 音量值 (0.0 到 1.0)
     */
    public void reportVolumeChange(float volume) {
        // The value goes to the SDK as given, without clamping to the documented range.
        if (adType != CreativeType2.VIDEO) {
            AdLogger.logError(tag + " [OMSDK测试] reportVolumeChange() 跳过: 仅适用于视频广告, 当前类型=" + adType);
            return;
        }

        if (mediaEvents != null) {
            try {
                mediaEvents.volumeChange(volume);

                // 格式化日志输出
                String volumeDesc;
                // Exact float comparison picks the label: 0.0 and 1.0 get words, anything else,
                // including values outside the range, prints as a rounded percentage, e.g. 0.456
                // prints as 46%.
                if (volume == 0.0f) {
                    volumeDesc = "静音";
                } else if (volume == 1.0f) {
                    volumeDesc = "最大音量";
                } else {
                    volumeDesc = String.format("%.0f%%", volume * 100);
                }

                AdLogger.logDebug(tag + " [OMSDK测试] ✅ volumeChange() 上报成功, 当前音量: " + volumeDesc);
            } catch (Throwable e) {
                MraidLogger.logError(new StringBuilder(), tag, " [OMSDK测试] volumeChange() 上报异常: ", e);
            }
        } else {
            AdLogger.logError(tag + " [OMSDK测试] volumeChange() 跳过: mediaEvents 为 null");
        }
    }
}

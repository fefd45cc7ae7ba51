/*
 * Turns ad lifecycle callbacks into chain-tracking metric events. Each reporting callback checks
 * that onChainAttached has supplied a tracker, builds an event-specific parameter map, passes it
 * through the shared BaseMetricsProvider's mergeWithBase, and hands the result to
 * MetricsManager.trackChainEvent with the tracker and an event name. Load durations are read
 * against the dev_load_start event from onResume, and show durations against dev_show_start from
 * onClose, so those must run first for a duration to refer to the same attempt. Click outcomes are
 * paired with click starts through clickInProgress. The auction id set in onBidReceived feeds the
 * hit area mark, and every reporting callback catches Throwable and forwards it to ErrorReporter.
 */
package com.alsatro.sdk.metrics;

import android.content.Context;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.PlaybackStateProvider;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.provider.BaseMetricsProvider;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.metrics3.MetricsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告链路度量实现类
 * 负责记录广告展示、点击、关闭等生命周期事件
 */
public class AdChainMetricsImpl implements AdEventHandler{

    public static final String TAG = "AdChainMetricsImpl";
    /**
     * Fallback hit area mark, used when no tracker is attached or the tracker's auction id is null
     * or empty.
     */
    public static final String DEFAULT_HIT_AREA_MARK = "100_100";

    // 广告链路追踪器
    public AdChainTracker tracker;
    // 公共参数提供者
    public BaseMetricsProvider commonParams;

    // 点击进行中标记
    public volatile boolean clickInProgress = false;

    /**
     * Only the shared metrics provider is set here. The tracker stays null, and every reporting
     * callback returns early, until onChainAttached supplies one.
     */
    public AdChainMetricsImpl(Context context) {
        this.commonParams = BaseMetricsProvider.getInstance(context);
    }

    /**
     * 添加热区标识到参数 Map
     * @param params 参数 Map
     */
    public final void addHitAreaMark(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        // The mark is the tracker's auction id, which onBidReceived sets from the bid's hot area
        // tag, and with no tracker the empty string forces the default. Example: an auction id of
        // null or "" yields "100_100", while any non-empty id is used unchanged.
        String hotAreaTag = tracker != null ? tracker.getAuctionId() : "";
        String hitAreaMark = hotAreaTag == null || hotAreaTag.isEmpty() ? DEFAULT_HIT_AREA_MARK : hotAreaTag;
        // Overwrites any existing value for this key; both click start and click outcome events
        // carry it.
        params.put("click_hit_area_mark", hitAreaMark);
    }

    // ========== AdEventHandler 主要回调 ==========

    @Override
    public void onBidReceived(AdData.BidResponse.SeatBid.Bid bid) {
        try {
            // The tag is stored as the tracker's auction id, which addHitAreaMark later reports.
            // If no tracker is attached yet the tag is dropped, so onChainAttached must run before
            // the bid arrives for clicks to carry it.
            if (tracker == null) return;
            tracker.setAuctionId(AdClickUtils.buildHotAreaTag(bid));
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 更新点击热区标记失败: "));
        }
    }

    @Override
    public void onChainAttached(AdChainTracker tracker) {
        // Replaces any previous tracker, and all later events and durations use this one;
        // clickInProgress is not reset here.
        this.tracker = tracker;
    }

    @Override
    public void onStageChanged(int endCardIndex) {
        try{
            if (tracker == null) return;

            Map<String,Object> params = new HashMap<>();
            // The end card index is sent as given, without range checks.
            params.put("endCardIndex",endCardIndex);
            // The map returned by the provider is what gets sent, so the reassignment is needed;
            // the map built above holds only the event-specific part.
            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"end_card_show",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录EndCard展示失败: "));
        }
    }

    @Override
    public void onDestroy() {
        try{
            if (tracker == null) return;

            Map<String,Object> params = new HashMap<>();
            params = commonParams.mergeWithBase(params);
            // Reported as video_play_complete with only the common parameters.
            MetricsManager.getInstance().trackChainEvent(tracker,"video_play_complete",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录视频播放完成失败: "));
        }
    }

    @Override
    public void onDurationUpdated(long skipTime) {
        // Delegates to the close path with no playback state and closeBtnTapBeforeExpand false.
        // The event therefore gets close_stage "video", ad_curr_duration 0 and, when a config
        // exists, the video delay key.
        onPlaybackStopped(skipTime, false, null);
    }

    @Override
    public void onPlaybackStopped(long skipTime, boolean closeBtnTapBeforeExpand, PlaybackStateProvider state) {
        try {
            if (tracker == null) return;

            // Defaults used when no state is given: close stage "video" and played duration 0.
            String closeStage = "video";
            long adCurrDuration = 0;
            if (state != null) {
                String stage = state.getCloseStageForMetrics();
                // A null or empty stage from the provider also falls back to "video", and a
                // negative played duration is clamped to 0.
                closeStage = stage != null && !stage.isEmpty() ? stage : "video";
                adCurrDuration = Math.max(0, state.getCurrentPlayedDurationMs());
            }
            // Any stage beginning with "endcard" counts as an end card close and selects the end
            // card delay below; every other stage selects the video delay.
            boolean isEndCard = closeStage.startsWith("endcard");

            // 双卡配置：无配置时默认关闭
            AdConfig2 config = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
            // Without a loaded config, dual end card is reported as false and no delay key is
            // added at all.
            boolean dualEndcardEnable = config != null && config.isDualEndcardEnable();

            // 添加参数
            Map<String, Object> params = new HashMap<>();
            params.put("skipTime", skipTime);
            params.put("close_stage", closeStage); // 关闭阶段：video/endcard
            if (config != null) {
                if (isEndCard) {
                    // The millisecond delay is divided by 1000 and floored at 0. For an integral
                    // delay, 2500 ms gives 2, and -1500 ms gives -1, which is then raised to 0.
                    params.put("endcard_close_delay_sec", Math.max(0, config.getEndcardCloseDelayMs() / 1000));
                } else {
                    params.put("video_close_delay_sec", Math.max(0, config.getVideoCloseDelayMs() / 1000));
                }
            }
            params.put("close_btn_tap_before_expand", closeBtnTapBeforeExpand); // 当前广告是否点击过关闭按钮（展开前）
            params.put("ad_curr_duration", adCurrDuration);
            params.put("dual_endcard_enable", dualEndcardEnable); // 是否启用双卡

            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker, "bx_ad_close", params);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录广告关闭失败: "));
        }
    }

    @Override
    public void onFinish(){
        try {
            if (tracker == null) return;

            // 添加参数
            Map<String, Object> params = new HashMap<>();
            // Abnormal destruction reuses the bx_ad_close event with skipTime 0 and a close_type
            // key, which onPlaybackStopped never sets, so the two cases can be told apart.
            params.put("skipTime",0L);
            params.put("close_type","abnormal_destroy");

            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"bx_ad_close",params);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录广告异常关闭失败: "));
        }
    }

    @Override
    public void onResume() {
        // 记录 load 开始
        try {
            if (tracker == null) return;

            // 添加通用参数
            Map<String, Object> params = new HashMap<>();
            params = commonParams.mergeWithBase(params);
            // This dev_load_start event is the reference point for the durations sent by
            // onComplete, onReplay and onFailedWithReason.
            MetricsManager.getInstance().trackChainEvent(tracker,"dev_load_start",params);
        }catch (Throwable e){
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录load开始失败: "));
        }
    }

    @Override
    public void onComplete() {
        // 记录网络来源的 load 成功
        try {
            if (tracker == null) return;

            // Time since the dev_load_start event from onResume; the event name here must match
            // the one sent there.
            long duration = tracker.getDuration("dev_load_start");

            // onComplete and onReplay send the same dev_load_success event and differ only in
            // adSourceFrom: network here, cache in onReplay.
            Map<String, Object> params = new HashMap<>();
            params.put("duration",duration);
            // 标记广告来源
            params.put("adSourceFrom", "network");
            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"dev_load_success",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录load成功失败: "));
        }
    }
    @Override
    public void onReplay(){
        // 记录缓存来源的 load 成功
        try{
            if (tracker == null) return;

            long duration = tracker.getDuration("dev_load_start");

            Map<String, Object> params = new HashMap<>();
            params.put("duration", duration);
            // 标记广告来源
            params.put("adSourceFrom", "cache");
            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker, "dev_load_success", params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录缓存load成功失败: "));
        }
    }

    @Override
    public void onClick() {
        // 记录 show 成功
        try{
            if (tracker == null) return;

            // Measured from the dev_show_start event that onClose records.
            long loadSuccDuration = tracker.getDuration("dev_show_start");
            Map<String,Object> params = new HashMap<>();
            params.put("duration",loadSuccDuration);
            params = commonParams.mergeWithBase(params);

            MetricsManager.getInstance().trackChainEvent(tracker,"dev_show_success",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录show成功失败: "));
        }
    }

    @Override
    public void onError(InnerError error) {
        // 记录 show 失败
        try{
            if (tracker == null) return;

            long duration = tracker.getDuration("dev_show_start");
            Map<String, Object> params = new HashMap<>();
            // Error fields are copied first and duration is put afterwards, so duration wins if
            // the error map has a key of that name. A null error throws here and is only seen by
            // ErrorReporter.
            params.putAll(error.toMap());
            params.put("duration", duration);

            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"dev_show_fail",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录show失败失败: "));
        }
    }

    @Override
    public void onErrorWithReason(String reqType, InnerError error) {
        // 记录点击失败
        try{
            if (tracker == null) return;

            // clickInProgress 防重
            if (!clickInProgress) {
                return;
            }
            // Clearing the flag means only the first outcome after an armed click start is
            // reported. A later onMessage or onErrorWithReason returns at the check above until
            // onVisibilityChanged sets the flag again.
            clickInProgress = false;
            // 处理请求和上报
            Map<String,Object> params = new HashMap<>();
            // reqType is stored as clickType without a null check; error fields copied next
            // replace same-named keys.
            params.put("clickType", reqType);
            params.putAll(error.toMap());
            addHitAreaMark(params);

            params = commonParams.mergeWithBase(params);
            MetricsManager instance = MetricsManager.getInstance();
            instance.trackChainEvent(tracker, "bx_click_fail", params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录点击失败失败: "));
        }
    }


    @Override
    public void onClose(){
        // 记录 show 开始
        try{
            if (tracker == null) return;

            Map<String, Object> params = new HashMap<>();
            params = commonParams.mergeWithBase(params);
            // This dev_show_start event is the start point for the durations reported by onClick
            // and onError.
            MetricsManager.getInstance().trackChainEvent(tracker,"dev_show_start",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录show开始失败: "));
        }
    }

    // ========== 其他 AdEventHandler 回调 ==========

    @Override
    public void onReady() {
        // 记录视频播放开始
        try{
            if (tracker == null) return;

            Map<String, Object> params = new HashMap<>();

            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"video_play_start",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录视频播放开始失败: "));
        }
    }
    @Override
    public void onEventDispatched(String ctaStage, boolean ctaBar, String stage, int expandDelay) {
        try{
            if (tracker == null) return;

            Map<String, Object> params = new HashMap<>();
            // The CTA values are passed through unchanged: stage becomes cta_banner_position and
            // expandDelay becomes cta_anim_duration.
            params.put("cta_stage", ctaStage);
            params.put("cta_banner_show", ctaBar);
            params.put("cta_banner_position", stage);
            params.put("cta_anim_duration", expandDelay);
            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"cta_show",params);
        }catch (Throwable e){
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录CTA展示失败: "));
        }
    }

    @Override
    public void onShow() {
        // 记录 AdView 出现
        try{
            if (tracker == null) return;

            Map<String, Object> params = new HashMap<>();
            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker,"ad_view_appear",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录AdView 出现失败 "));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // 记录点击开始
        try {
            if (tracker == null) return;

            // A call with visible true arms the flag that onErrorWithReason and onMessage consume.
            // Visible false still sends bx_click_start but disarms the flag, so no outcome is
            // reported for that click.
            clickInProgress = visible;
            // 处理请求和上报
            Map<String,Object> params = new HashMap<>();
            addHitAreaMark(params);
            params = commonParams.mergeWithBase(params);
            MetricsManager instance = MetricsManager.getInstance();
            instance.trackChainEvent(tracker, "bx_click_start", params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录点击开始失败: "));
        }
    }

    @Override
    public void onMessage(String msg) {
        try {
            if (tracker == null) return;

            // clickInProgress 防重
            if (!clickInProgress) {
                return;
            }
            clickInProgress = false;
            // The click type is derived from the message text, and the raw message is also sent as
            // clickUrl.
            String clickType = MetricsUtils.classifyClickType(msg);
            // 处理请求和上报
            Map<String,Object> params = new HashMap<>();
            params.put("clickType", clickType);
            params.put("clickUrl",msg);
            addHitAreaMark(params);

            params = commonParams.mergeWithBase(params);
            MetricsManager instance = MetricsManager.getInstance();
            instance.trackChainEvent(tracker, "bx_click_success", params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录点击成功失败: "));
        }
    }

    @Override
    public void onFailedWithReason(String reason, InnerError error) {
        // 记录 load 失败
        try {
            if (tracker == null) return;

            Map<String, Object> params = new HashMap<>();
            params.put("stage", reason);
            // Duration since dev_load_start is included, and adSource is fixed to network here.
            params.put("duration", tracker.getDuration("dev_load_start"));
            params.put("adSource", "network");
            // Error fields are copied last, so any error key named stage, duration or adSource
            // replaces the value set above.
            params.putAll(error.toMap());

            params = commonParams.mergeWithBase(params);
            MetricsManager.getInstance().trackChainEvent(tracker, "dev_load_fail", params);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录load失败失败: "));
        }
    }
}

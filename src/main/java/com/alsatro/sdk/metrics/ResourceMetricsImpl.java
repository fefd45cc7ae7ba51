/*
 * Reports material download and render metrics on the ad chain, using four flags that
 * onSessionAttached clears for each new tracker. onSessionReset records the render start once,
 * setting renderStarted only when MetricsManager accepts the event. After that, at most one of
 * onSessionEnd (success) or onSessionError (failure) reports, with the duration since render
 * start. onSessionStart records a prewarm start whose duration onSessionEnd attaches when
 * available. onSessionEvent records a download start and sets downloadStarted if it is accepted;
 * onSessionEventOther and onSessionErrorDetail require that flag before reporting download success
 * or failure.
 */
package com.alsatro.sdk.metrics;

import android.content.Context;

import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.provider.BaseMetricsProvider;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.metrics3.MetricsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 素材层指标实现类
 * 实现 AdSessionCallback 回调，记录素材下载和渲染指标
 */
public class ResourceMetricsImpl implements AdSessionCallback {
    public static final String TAG = "ResourceMetricsImpl";
    
    /**
     * Supplied by onSessionAttached; while it is null every callback returns without reporting.
     */
    public AdChainTracker tracker;

    // 公共参数提供者
    public BaseMetricsProvider commonParams;
    
    // 素材指标开始状态标识
    public boolean renderStarted = false;
    /**
     * renderSuccessReported and renderFailed make the render outcome report at most once, and each
     * blocks the other.
     */
    public boolean renderSuccessReported = false;
    public boolean renderFailed = false;
    /**
     * Set only when bx_res_down_start is accepted; download success and failure require it.
     */
    public boolean downloadStarted = false;

    public ResourceMetricsImpl(Context context) {
        this.commonParams = BaseMetricsProvider.getInstance(context);
    }

    @Override
    public void onSessionAttached(AdChainTracker tracker) {
        // Resetting all four flags starts a fresh render and download cycle for the new tracker,
        // so an earlier session's outcome does not suppress this one.
        this.tracker = tracker;
        renderStarted = false;
        renderSuccessReported = false;
        renderFailed = false;
        downloadStarted = false;
    }

    @Override
    public void onSessionEnd() {
        try {
            // 防重：已记录渲染结果时跳过
            if (tracker == null || !renderStarted) {
                return;
            }
            // A render failure already reported also blocks the success report.
            if (renderFailed || renderSuccessReported) {
                MetricsLogger.logDebug(TAG + " 渲染结果已记录，跳过重复埋点");
                return;
            }
            // The flag is set before tracking, so a success is attempted only once even if the
            // event is not recorded.
            renderSuccessReported = true;
            // 上报渲染成功指标
            Map<String, Object> params = new HashMap<>();
            long duration = tracker.getDuration("bx_res_render_start");
            params.put("duration", duration);
            params.put("success", true);
            // 预热数据
            long prewarmDuration = tracker.getDuration("bx_video_prewarm_start");
            // Prewarm fields are added only when the tracker gives a non-negative duration for
            // bx_video_prewarm_start, the event that onSessionStart sends.
            if (prewarmDuration >= 0) {
                params.put("prewarmDuration", prewarmDuration);
                params.put("isPrewarmed", true);
            }
            params = commonParams.mergeWithBase(params);
            // 记录素材渲染成功
           MetricsManager.getInstance().trackChainEvent(tracker, "bx_res_render_success", params);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录素材渲染成功失败: "));
        }
    }

    @Override
    public void onSessionReset() {
        try{
            // 检查AdChain 链是否启动
            if (tracker == null) {
                // With no tracker the start flag is cleared, which keeps success and failure
                // reports off.
                renderStarted = false;
                return;
            }
            if (renderStarted) {
                MetricsLogger.logDebug(TAG + " 渲染已开始，跳过重复埋点");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params = commonParams.mergeWithBase(params);
            boolean trackChainEvent =  MetricsManager.getInstance().trackChainEvent(tracker, "bx_res_render_start", params);
            // renderStarted follows the tracker's result. If the start event is rejected, the flag
            // stays false, a later call can try again, and no outcome is reported in the meantime.
            if (trackChainEvent){
                renderStarted = true;
            }
        }catch (Throwable e){
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录素材渲染开始失败: "));
        }
    }

    @Override
    public void onSessionError(InnerError error) {
        try {

            // Reports only after an accepted render start and before any outcome. renderFailed is
            // set before the error is read, so even a null error blocks later outcome reports.
            if (tracker == null || !renderStarted || renderFailed || renderSuccessReported) return;

            // 进入失败状态
            renderFailed = true;

            long duration = tracker.getDuration("bx_res_render_start");

            Map<String, Object> params = new HashMap<>();
            params.put("duration",duration);
            params.putAll(error.toMap());

            params = commonParams.mergeWithBase(params);

            MetricsManager.getInstance().trackChainEvent(tracker,"bx_res_render_fail",params);
        }catch (Throwable e){
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录素材渲染失败失败: "));
        }
    }

    @Override
    public void onSessionStart() {
        try {
            if (tracker == null) return;

            Map<String, Object> params = new HashMap<>();
            params = commonParams.mergeWithBase(params);
            // Start point for the prewarm duration that onSessionEnd reads.
            MetricsManager.getInstance().trackChainEvent(tracker,"bx_video_prewarm_start",params);
        }catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录视频预热开始失败: "));
        }
    }

    @Override
    public void onSessionEvent(String resType, String url, boolean isCacheReq) {
        try {
            // 检查链路追踪器是否存在
            if (tracker == null){
                // A missing tracker clears downloadStarted, so no download result is reported.
                downloadStarted = false;
                return;
            }

            // 添加参数
            Map<String, Object> params = new HashMap<>();
            params.put("resType", resType);
            params.put("materialUrl", url);
            params.put("fromCache",isCacheReq);
            params = commonParams.mergeWithBase(params);

            boolean trackChainEvent = MetricsManager.getInstance().trackChainEvent(tracker, "bx_res_down_start", params);
            // downloadStarted is not cleared by a success or failure, so each later result call
            // reports again until onSessionAttached resets it.
            if (trackChainEvent){
                downloadStarted = true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录素材下载开始失败: "));
        }
    }

    @Override
    public void onSessionEventOther(String resType, String url, boolean isCacheReq) {
        try {
            // 检查下载是否已开始
            if (tracker == null || !downloadStarted) return;

            // Duration since bx_res_down_start as the tracker measures it; resType, url and the
            // cache flag come from this call, not from the start.
            long duration = tracker.getDuration("bx_res_down_start");

            // 准备扩展参数
            Map<String, Object> params = new HashMap<>();
            params.put("resType", resType);
            params.put("materialUrl", url);
            params.put("fromCache",isCacheReq);
            params.put("duration", duration);

            // 添加通用参数
            params = commonParams.mergeWithBase(params);

            // 上报成功指标
            MetricsManager.getInstance().trackChainEvent(tracker,"bx_res_down_success",params);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录素材下载成功失败: "));
        }
    }

    @Override
    public void onSessionErrorDetail(String resType, String url, InnerError error) {
        try {
            // 检查下载是否已开始
            if (tracker == null || !downloadStarted) return;

            long duration = tracker.getDuration("bx_res_down_start");

            // 准备扩展参数
            Map<String, Object> params = new HashMap<>();
            params.put("resType", resType);
            params.put("materialUrl", url);
            params.put("duration", duration);
            // Unlike the success event no fromCache key is sent, and error fields are copied last,
            // replacing same-named keys.
            params.putAll(error.toMap());
            params = commonParams.mergeWithBase(params);

            // 上报失败指标
            MetricsManager.getInstance().trackChainEvent(tracker,"bx_res_down_fail",params);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录素材下载失败失败: "));
        }
    }
}

/*
 * Reports network request metrics for the ad chain. onPlayStateChanged sends a request start event
 * and clears requestInProgress. The first of onCacheStateChanged or onLoadFailed after that sends
 * the matching success or failure with the duration since the start, then sets the flag so the
 * other is dropped. Cache and normal requests use parallel event names chosen by isCacheReq, and
 * the duration lookups use the same start names. onTrackEvent reports retry counts independently
 * of that flag, and each callback merges common parameters and catches Throwables into
 * ErrorReporter.
 */
package com.alsatro.sdk.metrics;

import android.content.Context;

import com.alsatro.sdk.R.AdLifecycleListener;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.provider.BaseMetricsProvider;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.metrics3.MetricsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络层指标实现类
 * 实现 AdLifecycleListener 回调，记录网络请求指标
 */
public class NetworkMetricsImpl implements AdLifecycleListener {
    public static final String TAG = "NetworkMetricsImpl";
    // 公共参数提供者
    public BaseMetricsProvider commonParams;
    /**
     * Set by onChainStarted; until then the start, success and failure callbacks return without
     * reporting.
     */
    public AdChainTracker tracker;

    /**
     * True once a success or failure has been reported for the current request; only
     * onPlayStateChanged clears it.
     */
    public volatile boolean requestInProgress = false;

    public NetworkMetricsImpl(Context context) {
        this.commonParams = BaseMetricsProvider.getInstance(context);
    }

    @Override
    public void onChainStarted(AdChainTracker tracker) {
        // Replacing the tracker leaves requestInProgress as it was, so results stay suppressed
        // until the next request start.
        this.tracker = tracker;

    }

    @Override
    public void onPlayStateChanged(String url, String reqType,boolean isCacheReq) {
        try {
            if (tracker == null) return;
            
            // 重置进行中标识
            requestInProgress = false;

            // URL 为空时跳过上报
            if (url == null || url.trim().isEmpty()) {
                // The flag was already cleared above, so a following success or failure is still
                // reported even though no start event was sent for this request.
                MetricsLogger.logWarning(TAG + " URL为空，跳过网络请求开始埋点");
                return;
            }
            // 准备参数
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            // A null reqType is reported as unknown, and isCacheReq is sent as the string cache or
            // normal rather than a boolean.
            params.put("reqType", reqType != null ? reqType : "unknown");
            params.put("isCacheReq", isCacheReq ? "cache" : "normal");
            params = commonParams.mergeWithBase(params);

            // 根据请求类型选择事件名称
            String eventName = isCacheReq ? "bx_net_cache_request_start" : "bx_net_request_start";

            // 上报开始指标
            MetricsManager instance = MetricsManager.getInstance();
            instance.trackChainEvent(tracker, eventName, params);

        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录网络请求开始失败: "));
        }
    }

    @Override
    public void onCacheStateChanged(String isRetry, boolean isCacheReq) {
        try {
            if (tracker == null) return;

            if (requestInProgress) {
                return;
            }
            // Set before reporting, so a later onLoadFailed or repeated success for the same
            // request returns at the check above.
            requestInProgress = true;
 
            // 根据请求类型选择事件名称
            String eventName = isCacheReq ? "bx_net_cache_request_success" : "bx_net_request_success";
            
            // 计算网络请求耗时（从开始到现在的耗时）
            long duration = tracker.getDuration(isCacheReq ? "bx_net_cache_request_start" : "bx_net_request_start");
            
            // 准备参数
            Map<String, Object> params = new HashMap<>();
            // The duration was looked up by the start event name matching isCacheReq, so a cache
            // success pairs with bx_net_cache_request_start.
            params.put("duration", duration);
            params.put("isCacheReq", isCacheReq ? "cache" : "normal");
            // isRetry is passed through exactly as the caller gave it.
            params.put("isRetry", isRetry);
            
            // 添加通用参数
            params = commonParams.mergeWithBase(params);
            
            // 上报成功指标
            MetricsManager.getInstance().trackChainEvent(tracker, eventName, params);
            
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录网络请求成功失败: "));
        }
    }

    @Override
    public void onTrackEvent(String url, String reqType, int retryCount, boolean isCacheReq) {
        // This callback checks neither the tracker nor requestInProgress, so every call is sent to
        // MetricsManager and logged at debug level.
        try {
            // 附加通用指标参数
            Map<String, Object> additionalParams = new HashMap<>();
            additionalParams.put("url",url);
            additionalParams.put("reqType",reqType);
            additionalParams.put("retryCount",retryCount);
            additionalParams.put("isCache",isCacheReq);
            // The cache state is sent twice: as the boolean isCache and as the string
            // requestSource.
            additionalParams.put("requestSource",isCacheReq ? "cache" : "normal");
            additionalParams = commonParams.mergeWithBase(additionalParams);

            // 根据请求类型选择事件名称
            String eventName;
            eventName = isCacheReq ? "bx_net_cache_retry_count" : "bx_net_retry_count";
            // 上报重试指标
            MetricsManager.getInstance().trackChainEvent(tracker, eventName, additionalParams);
            MetricsLogger.logDebug(TAG + " 记录网络请求重试: " + url + ", " + reqType + ", 重试次数: " + retryCount + ", 缓存:" + isCacheReq);
            
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录网络请求重试失败: "));
        }
    }

    @Override
    public void onLoadFailed(String url, InnerError error, boolean isCacheReq) {
        try {
            // 检查链路追踪器是否存在
            if (tracker == null) return;
            
            // 防止重复上报
            if (requestInProgress) {
                return;
            }
            // Shares the guard with onCacheStateChanged, so whichever result arrives first after a
            // start is the only one reported.
            requestInProgress = true;

            // 计算网络请求耗时（从开始到现在的耗时）
            long duration = tracker.getDuration(isCacheReq ? "bx_net_cache_request_start" : "bx_net_request_start");
            
            // 准备参数
            Map<String, Object> params = new HashMap<>();
            params.put("duration", duration);
            params.put("isCacheReq", isCacheReq ? "cache" : "normal");
            // Error fields are copied after duration and isCacheReq, so same-named error keys
            // replace them.
            params.putAll(error.toMap());  // 扁平注入错误字段
            
            // 添加通用参数
            params = commonParams.mergeWithBase(params);
            
            // 根据请求类型上报不同的失败指标
            String eventName = isCacheReq ? "bx_net_cache_request_fail" : "bx_net_request_fail";
            
            // 上报失败指标
            MetricsManager.getInstance().trackChainEvent(tracker, eventName, params);
            
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录网络请求失败失败: "));
        }
    }
}

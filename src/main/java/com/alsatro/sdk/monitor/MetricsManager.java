/*
 * A process-wide singleton that owns the metrics pipeline. init runs one-time setup: it creates
 * the session ID, the sink for SDK-init events, the network reporter and the stability collector.
 * trackChainEvent filters events by priority and sampling and then calls AdChainTracker.track.
 * That builds the report and comes back through trackEvent to the network reporter. destroy stops
 * the collector and reporter once, and trackEvent rejects everything after that. The record
 * methods rely on init having created the sink; without it they fail and only log the error.
 */
package com.alsatro.sdk.monitor;

import android.content.Context;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.config2.MonitorConfig;
import com.alsatro.sdk.metrics.CoreMetricsReporter;
import com.alsatro.sdk.metrics2.NetworkReporter;
import com.alsatro.sdk.metrics3.MetricsLogger;
import com.alsatro.sdk.R.MetricsReporter;
import com.alsatro.sdk.stability.StabilityMetricsCoordinator;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 指标管理器
 */
public class MetricsManager {
    public static final String TAG = "MetricsManager";

    public  Context context;
    public MetricsReporter sink;
    public final StabilityMetricsCoordinator registry = new StabilityMetricsCoordinator();
    public NetworkReporter reporter;

    public String sessionId;

    /**
     * Captured once from the MetricsConfig singleton when the manager is constructed.
     */
    public final MetricsConfig samplingConfig = MetricsConfig.getInstance();
    /**
     * Neither flag is ever reset. A later init after destroy does not rebuild anything, and
     * trackEvent keeps returning false.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    public static volatile MetricsManager instance = null;

    public static MetricsManager getInstance() {
        if (instance == null) {
            synchronized (MetricsManager.class) {
                if (instance == null) {
                    instance = new MetricsManager();
                }
            }
        }
        return instance;
    }

    /**
     * A blank tagId yields null, so callers must handle a missing tracker. The tagId becomes the
     * chain key, but the tracker's tagId field stays "" until it is set separately.
     */
    public AdChainTracker createChain(String tagId) {
        try {
            if (tagId == null || tagId.trim().isEmpty()) {
                MetricsLogger.logWarning(TAG + " 链路Key为空，跳过链路创建");
                return null;
            }
            return new AdChainTracker(tagId);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 链路创建失败: "));
            return null;
        }
    }

    public final String createSessionId() {
        try {
            // The format is "session_", then the current millisecond time, then "_", then the
            // first 8 hex characters of a random UUID with dashes removed.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            return "session_" + System.currentTimeMillis() + "_" + uuid.substring(0, 8);
        } catch (Throwable e) {
            MetricsLogger.logError(TAG + " 生成 Session ID 失败: " + e.getMessage());
            // The fallback suffix is a random integer from 0 to 9999.
            return "session_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 10000);
        }
    }

    public MetricsConfig getSamplingConfig() {
        return samplingConfig;
    }

    public String getSessionId() {
        return sessionId;
    }

    public final void initReporter() {
        try {
            reporter = new com.alsatro.sdk.metrics2.NetworkMetricsReporter(context);
            MonitorConfig.Builder builder = new MonitorConfig.Builder();
            // The policy values are copied from the sampling config: sample rate to maxEvents,
            // timeout to intervalMs, and report-enabled to coldStartEnabled.
            builder.maxEvents = samplingConfig.getSampleRate();
            builder.intervalMs = samplingConfig.getTimeoutMs();
            builder.enabled = true;
            builder.coldStartEnabled = samplingConfig.isReportEnabled();
            MonitorConfig policy = builder.build();
            reporter.setPolicy(policy);
            reporter.start();
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 网络上报器初始化失败: "));
        }
    }

    public void recordSdkInitSuccess() {
        try {
            // Before init, sink is null; the resulting exception is caught and only logged.
            sink.onInitSuccess();
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录SDK初始化成功埋点失败: "));
        }
    }

    public final boolean isSampling() {
        // Sampling is a yes-or-no check on the whole config, not a random decision per event.
        return samplingConfig != null && samplingConfig.isRateValid();
    }

    public void destroy() {
        // compareAndSet lets only the first of several concurrent destroy calls stop the
        // components.
        if (destroyed.compareAndSet(false, true)) {
            MetricsLogger.logInfo(TAG + " 开始销毁");
            try {
                registry.stop();
                if (reporter != null) {
                    reporter.stop();
                    MetricsLogger.logDebug(TAG + " 网络上报器已停止");
                }
                MetricsLogger.logInfo(TAG + " 销毁完成");
            } catch (Throwable e) {
                ErrorReporter.report(e, new StringBuilder(TAG + " 销毁异常: "));
            }
        }
    }

    /**
     * Init and crash keys bypass the sampling check in trackChainEvent.
     */
    public final boolean isInitEvent(String key) {
        return "bx_init_start".equals(key)
            || "bx_init_success".equals(key)
            || "bx_init_fail".equals(key);
    }

    public final boolean isCrashEvent(String key) {
        return "bx_crash_session_start".equals(key)
            || "bx_crash_uncaught".equals(key)
            || "anr".equals(key);
    }

    public final boolean isPriorityEvent(String key) {
        return isInitEvent(key) || isCrashEvent(key);
    }

    public void init(Context context) {
        try {
            // The context is stored on every call, but setup runs only on the first.
            this.context = context;
            if (initialized.compareAndSet(false, true)) {
                sessionId = createSessionId();
                sink = new CoreMetricsReporter(context);
                initReporter();
                //初始化埋点收集器
                registry.start(context);
            }
            // onInitStart fires on every init call, including repeated ones after setup is done.
            sink.onInitStart();
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " Metrics初始化异常: "));
            this.context = context;
        }
    }

    public void recordInitFailure(int errorCode, String errorMessage) {
        try {
            InnerError error = InnerError.fromCodeWithMessage(errorCode, errorMessage);
            sink.onInitFailed(error);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录SDK初始化失败埋点失败: "));
        }
    }

    public boolean trackEvent(String key, Map<String, Object> data) {
        try {
            if (key != null && data != null && !destroyed.get()) {
                // Reading the field once lets the null check and the call use the same reference,
                // even if the field changes meanwhile.
                NetworkReporter reporter = this.reporter;
                if (reporter != null) {
                    return reporter.report(key, data);
                }
            }
            MetricsLogger.logDebug(TAG + " 参数无效或系统已销毁，跳过事件上报");
            return false;
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 事件上报失败: "));
            return false;
        }
    }

    public boolean trackChainEvent(AdChainTracker tracker, String key, Map<String, Object> data) {
        try {
            if (tracker == null) {
                MetricsLogger.logWarning(TAG + " 链路追踪器为空，跳过事件跟踪");
                return false;
            }
            if (key == null || key.trim().isEmpty()) {
                MetricsLogger.logWarning(TAG + " 事件Key为空，跳过事件跟踪");
                return false;
            }
            // Priority events are tracked even when sampling is off.
            if (isPriorityEvent(key)) {
                return tracker.track(key, data);
            }
            // Non-priority events are dropped with false when the sampling config is not valid.
            if (isSampling()) {
                return tracker.track(key, data);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 事件跟踪失败: "));
        }
        return false;
    }
}

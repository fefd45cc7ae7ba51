/*
 * Sends single analytics events as JSON over HTTP POST and hands failed sends to a RetryManager
 * that shares this class's one-thread scheduled executor. report checks the key and map, requires
 * start() to have run and the policy to allow the key, and stamps a running counter into the map.
 * buildPayload then splits fields into plain top-level strings and an AES-encrypted block holding
 * the keys in SENSITIVE_KEYS, and sendRequest adds a send timestamp and posts. stop() stops the
 * retry manager, drops it and shuts the executor down, so after a later start() events are still
 * posted but failures are no longer retried.
 */
package com.alsatro.sdk.metrics2;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.config2.ConfigSource;
import com.alsatro.sdk.config2.MonitorConfig;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.http.HttpClients;
import com.alsatro.sdk.metrics3.MetricsLogger;
import com.alsatro.sdk.retry.RetryManager;
import com.alsatro.sdk.concurrent.SafeThreadFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class NetworkMetricsReporter implements NetworkReporter {
    public static final String TAG = "NetworkMetricsReporter";

    // 定义敏感字段Key
    public static final Set<String> SENSITIVE_KEYS = new HashSet<String>() {{
        // Keys are matched exactly and case-sensitively; any key listed here leaves the plain
        // payload and goes into the encrypted secData block, or is dropped entirely if encryption
        // fails.
        add("ifa");
        add("userId");
        add("ifv");
        add("installList");
        add("model");
        add("brand");
        add("product");
        add("screenSize");
        add("countryCode");
        add("operatorName");
        add("language");
    }};
    /**
     * Payload field holding the encrypted JSON string of the sensitive keys; absent when no
     * sensitive key is present or encryption fails.
     */
    public static final String SEC_DATA_KEY = "secData";

    /**
     * One worker thread runs both the retry timers and the retry scheduler's periodic cleanup, so
     * a slow task here delays every retry; it is shut down in stop() and never recreated.
     */
    public final ScheduledExecutorService executor =
            Executors.newScheduledThreadPool(1, new SafeThreadFactory("Metrics-BatchReporter", Thread.NORM_PRIORITY, true));

    /**
     * Set in the constructor and nulled by stop(); every use checks for null, so after stop
     * failures are logged but not retried.
     */
    public RetryManager retry;
    /**
     * Never null through setPolicy; the same object is handed to the retry manager at start, so a
     * policy set after start() gates new reports but does not change retry limits or delays.
     */
    public ConfigSource policy = new NetworkMetricsReporter.DefaultConfig();
    /**
     * Guards report(): events sent before start() or after stop() are rejected.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Per-instance sequence; each event that passes the checks in report gets the next value,
     * starting at 1, under the key countNum.
     */
    public final AtomicLong atomicLong = new AtomicLong(0);

    /**
     * The shared HTTP client singleton is initialised with the context before any request can be
     * made; the retry manager built here does nothing until start() starts it.
     */
    public NetworkMetricsReporter(Context context) {
        HttpClient.InstanceHolder.getInstance().init(context);
        retry = new RetryManager(executor);
    }

    /**
     * The body is empty: the given events are neither sent nor kept.
     */
    @Override
    public void reportBatch(List<Map<String, Object>> events) {
    }

    /**
     * 构建JSON Payload
     */
    public JSONObject buildPayload(String eventKey, Map<String, Object> data) throws Exception {
        // Every kept value becomes a string via toStringValue, so numbers reach the server as
        // strings; for example {userId: 42, page: 3} yields typeKey and page "3" in the clear and
        // userId only inside secData.
        JSONObject payload = new JSONObject();
        // Set first, so a data entry named typeKey, not being sensitive, overwrites it with its
        // own string value.
        payload.put("typeKey", eventKey);
        
        // 分离敏感和非敏感字段，非敏感字段直接添加到payload
        JSONObject sensitiveData = new JSONObject();
        
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Null values are skipped rather than sent as empty strings.
                if (entry == null || entry.getValue() == null) continue;
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) continue;
                
                boolean isSensitive = SENSITIVE_KEYS.contains(key);
                String valueStr = toStringValue(entry.getValue());
                
                if (isSensitive) {
                    sensitiveData.put(key, valueStr);
                } else {
                    payload.put(key, valueStr);
                }
            }
        }

        // 如果有敏感字段，进行加密并添加到secData
        if (sensitiveData.length() > 0) {
            try {
                // The whole sensitive object is encrypted as one JSON string; a null or empty
                // result or any throwable drops only the sensitive fields, and the event is still
                // sent with its plain fields.
                String encryptedData = AesUtils.encrypt(sensitiveData.toString());
                if (encryptedData != null && !encryptedData.isEmpty()) {
                    payload.put(SEC_DATA_KEY, encryptedData);
                } else {
                    // 加密失败，不上报敏感字段
                    MetricsLogger.logWarning("NetworkMetricsReporter 敏感字段加密失败，已省略敏感字段: " + eventKey);
                }
            } catch (Throwable e) {
                // 加密发生异常，不上报敏感字段
                MetricsLogger.logWarning("NetworkMetricsReporter 敏感字段加密异常，已省略敏感字段: " + eventKey);
            }
        }

        return payload;
    }

    /**
     * 单条事件上报
     */
    @Override
    public boolean report(String eventKey, Map<String, Object> content) {
        // Any throwable below is reported and becomes false; true only means the payload reached
        // sendRequest, which catches its own errors and gets the HTTP outcome later, so it does
        // not mean delivery.
        try {
            // 1. 校验入参
            if (eventKey == null || eventKey.trim().isEmpty()) {
                MetricsLogger.logWarning("NetworkMetricsReporter 事件Key为空，跳过事件上报");
                return false;
            }

            if (content == null) {
                MetricsLogger.logWarning("NetworkMetricsReporter 事件数据为空，跳过事件上报: " + eventKey);
                return false;
            }
            // 2. 检查启动状态
            if (!started.get()) {
                MetricsLogger.logWarning("NetworkMetricsReporter 上报器未启动，跳过事件上报: " + eventKey);
                return false;
            }
            // 3. 检查策略配置
            if (policy == null || !policy.isAllowed(eventKey)) {
                // 策略不允许上报该事件
                return false;
            }

            // The caller's own map is modified; an unmodifiable map makes put throw, which lands
            // in the catch and returns false.
            content.put("countNum", atomicLong.incrementAndGet());

            // 4. 构建Payload
            JSONObject payload = buildPayload(eventKey, content);
            // 5. 发送HTTP请求
            sendRequest(payload, eventKey);

            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("NetworkMetricsReporter 事件上报失败: "));
        }
        return false;
    }

    /**
     * 启动上报器
     */
    @Override
    public void start() {
        try {
            // compareAndSet makes a second start() do nothing; the retry manager gets the current
            // policy and the same endpoint that sendRequest posts to, which it uses for every
            // retried post.
            if (started.compareAndSet(false, true)) {
                if (retry != null) {
                    retry.start(policy, "https://track.metrics.example/track/request_flow");
                }
            }
        } catch (Throwable e) {
            MetricsLogger.logInfo("NetworkMetricsReporter 启动 reporter 异常" + e.getMessage());
        }
    }

    /**
     * The timestamp is written into the payload object itself, and that same object is what a
     * retry later re-posts, so retried requests carry the time of the first send.
     */
    public void sendRequest(JSONObject payload, String eventKey) {
        try {
            // 添加上报时间戳
            payload.put("sendTs", String.valueOf(System.currentTimeMillis()));

            MetricsLogger.logEventCreated(eventKey, payload);
            HttpClient.InstanceHolder.getInstance().postJson("https://track.metrics.example/track/request_flow", payload.toString(), true, new HttpCallback() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // HTTP上报成功
                }
                @Override
                public void onError(InnerError error) {
                    MetricsLogger.logError("NetworkMetricsReporter 上报失败: " + error.getErrorCode() + " " + error.getMessage());
                    // Runs when the HTTP client reports failure; retry is read at that moment, so
                    // a failure arriving after stop() is not retried, and a new failure for an
                    // event key replaces any retry still pending for that key.
                    if (retry != null) {
                        retry.scheduleRetry(payload, eventKey);
                    }
                }
            }, HttpClients.ClientType.METRICS);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder("NetworkMetricsReporter 发送HTTP请求异常: "));
        }
    }

    /**
     * 设置策略
     */
    @Override
    public void setPolicy(ConfigSource cfg) {
        // Passing null restores the allow-all default.
        policy = cfg != null ? cfg : new NetworkMetricsReporter.DefaultConfig();
    }


    /**
     * 统一的线程池关闭方法
     */
    public void shutdownExecutor(ExecutorService executor, String executorName, int timeoutSeconds) {
        // Returns early for null or an already shut-down executor, so a second call does nothing.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        
        try {
            MetricsLogger.logDebug("NetworkMetricsReporter 开始关闭 " + executorName);
            
            // Waits up to timeoutSeconds, then interrupts with shutdownNow and waits one more
            // second; with the 2 passed by stop(), the caller can block about 3 seconds at worst.
            executor.shutdown();
            
            // 等待正常关闭，使用TimeUnit.SECONDS
            if (!executor.awaitTermination(timeoutSeconds, java.util.concurrent.TimeUnit.SECONDS)) {
                MetricsLogger.logWarning("NetworkMetricsReporter " + executorName + " 未能在 " + timeoutSeconds + " 秒内正常关闭，强制关闭");
                
                executor.shutdownNow();
                
                // 再次等待强制关闭
                if (!executor.awaitTermination(1, java.util.concurrent.TimeUnit.SECONDS)) {
                    MetricsLogger.logError("NetworkMetricsReporter " + executorName + " 强制关闭失败");
                }
            } else {
                MetricsLogger.logDebug("NetworkMetricsReporter " + executorName + " 已正常关闭");
            }
        } catch (InterruptedException e) {
            MetricsLogger.logError("NetworkMetricsReporter 关闭 " + executorName + " 时被中断: " + e.getMessage());
            executor.shutdownNow();
            // Restores the interrupt flag so the caller's thread still sees the interruption after
            // the forced shutdown.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 停止上报器
     */
    @Override
    public void stop() {
        // Only the first stop after a start does work; the retry manager is stopped before the
        // executor so its pending timers are cancelled instead of waiting through the shutdown.
        if (started.compareAndSet(true, false)) {
            MetricsLogger.logInfo("NetworkMetricsReporter 停止网络上报器");        
            try {
                // 停止重试管理器
                if (retry != null) {
                    retry.stop();
                    retry = null;
                }
                
                // 统一关闭线程池
                shutdownExecutor(executor, "batchExecutor", 2);
                
            } catch (Throwable e) {
                ErrorReporter.report(e, new StringBuilder("NetworkMetricsReporter 停止网络上报器时发生异常: "));
            }
        }
    }

    /**
     * 将对象转换为字符串表示
     */
    public String toStringValue(Object o) {
        // Enums are sent by name(), so an enum that overrides toString still reports its constant
        // name; a throwing toString yields an empty string instead of failing the event.
        if (o == null) return "";
        try {
            if (o instanceof Enum) {
                return ((Enum<?>) o).name();
            }
            return String.valueOf(o);
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * 默认策略：允许上报所有事件
     */
    public static class DefaultConfig extends MonitorConfig {
        /**
         * Only isAllowed is overridden; the retry limit and interval used by the retry code are
         * those inherited from MonitorConfig.
         */
        @Override
        public boolean isAllowed(String eventKey) {
            return true;
        }
    }
}

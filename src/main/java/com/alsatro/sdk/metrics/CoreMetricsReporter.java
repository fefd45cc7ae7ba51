/*
 * Reports SDK initialization and ANRs as tracked chain events through MetricsManager, each
 * carrying the shared base parameters from BaseMetricsProvider. onInitStart creates and stores the
 * init chain and tracks INIT_START. onInitSuccess and onInitFailed reuse that stored chain to
 * report the time since INIT_START, so onInitStart must run first. Each method catches any
 * Throwable and hands it to ErrorReporter, so no failure reaches the caller.
 */
package com.alsatro.sdk.metrics;

import android.content.Context;

import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.config.AdChainNames;
import com.alsatro.sdk.config.EventNames;
import com.alsatro.sdk.metrics3.MetricsLogger;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.provider.BaseMetricsProvider;
import com.alsatro.sdk.R.MetricsReporter;

import java.util.HashMap;
import java.util.Map;

public class CoreMetricsReporter implements MetricsReporter {
    public static final String TAG = "SdkCoreMetricsImpl";
    public Context context;
    public AdChainTracker initChain;
    public AdChainTracker anrChain;

    public BaseMetricsProvider metricsProvider;

    /**
     * The provider is a shared instance, so the context passed here only matters if no provider
     * exists yet.
     */
    public CoreMetricsReporter(Context context) {
        this.context = context;
        this.metricsProvider = BaseMetricsProvider.getInstance(context);
    }

    @Override
    public void onInitStart() {
        try {
            // Without a context, no init chain is created and initChain keeps whatever value it
            // had before.
            if (context == null) {
                MetricsLogger.logWarning(TAG + " Context为空，跳过SDK初始化开始埋点");
                return;
            }
            initChain = MetricsManager.getInstance().createChain(AdChainNames.INIT_CHAIN);
            if (initChain == null) {
                MetricsLogger.logWarning(TAG + " 初始化链路创建失败，跳过SDK初始化开始埋点");
                return;
            }
            initChain.setAdInfo("INIT", "", "acme");
            Map<String, Object> startParams = metricsProvider.getBaseParams();
            MetricsManager.getInstance().trackChainEvent(initChain, EventNames.INIT_START, startParams);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录SDK初始化开始失败: "));
        }

    }

    @Override
    public void onInitSuccess() {
        try {
            Map<String, Object> initParams = new HashMap<>();
            // Duration is read from the chain stored by onInitStart. If that call was skipped or
            // returned early, initChain is null, this line throws, and the throwable goes to
            // ErrorReporter instead of an event being tracked.
            initParams.put("duration", initChain.getDuration(EventNames.INIT_START));
            Map<String, Object> successParams = metricsProvider.mergeWithBase(initParams);
            MetricsManager.getInstance().trackChainEvent(initChain, EventNames.INIT_SUCCESS, successParams);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录SDK初始化成功失败: "));
        }
    }

    @Override
    public void onInitFailed(InnerError error) {
        try {
            Map<String, Object> failParams = new HashMap<>();
            failParams.put("duration", initChain.getDuration(EventNames.INIT_START));
            // Error fields are added after duration, so an error key named duration would replace
            // it; mergeWithBase then lets these values override base keys.
            failParams.putAll(error.toMap());
            failParams = metricsProvider.mergeWithBase(failParams);
            MetricsManager.getInstance().trackChainEvent(initChain, EventNames.INIT_FAIL, failParams);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录SDK初始化失败失败: "));
        }
    }

    @Override
    public void onAnr(String data) {
        try {
            // A new ANR chain is created on every call, replacing the previous one held in
            // anrChain.
            anrChain = MetricsManager.getInstance().createChain(AdChainNames.ANR_CHAIN);
            if(anrChain != null){
                anrChain.setAdInfo("SYSTEM", "", "acme");
            }
            Map<String, Object> extraParams = new HashMap<>();
            extraParams.put("anrInfo", data);
            extraParams.put("threadId", Thread.currentThread().getId());
            extraParams.put("priority", "lowest");
            Map<String, Object> mergedParams = metricsProvider.mergeWithBase(extraParams);
            MetricsManager.getInstance().trackChainEvent(anrChain, "anr", mergedParams);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录ANR检测失败: "));
        }
    }

}

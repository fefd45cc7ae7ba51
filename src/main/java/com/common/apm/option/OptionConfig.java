/*
 * A mutable holder for SDK settings. It stores the application context, the extension and report
 * callbacks, a device id, switches for Java crash, native crash, ANR, signal chaining, signal
 * watcher and big-image reporting, logcat and event-log limits, four sampling values and a logger.
 * Most setters return this so calls can be chained, but the debug, size-limit and sampling setters
 * return void and end a chain. No setter checks the range of its value.
 */
package com.common.apm.option;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;

import java.util.UUID;

@Keep
public class OptionConfig {
    private Context mContext;
    private EventDataExtInterface mDataExtInterface;
    private EventDataReportInterface mDataReportInterface;
    /**
     * A random UUID serves as the device id until setDeviceId is given a non-empty value.
     */
    private String mDeviceId = UUID.randomUUID().toString();
    private boolean debugMode = false;
    private boolean isEnableJavaCrash = true;
    private boolean isEnableNativeCrash = true;
    private boolean isEnableAnr = true;
    private boolean isEnableSignalChaining = true;
    private boolean isEnableSignalWatcher = true;
    private boolean isBigImageReport = false;
    /**
     * 20 * 1024 = 20480.
     */
    private int logcatMaxSize = 20*1024;  //20k
    private int logcatMaxLines = 500;
    private int eventLogMaxSize = 1000;
    /**
     * All four sampling values start at 100. They can be changed one by one or together with
     * setSampling.
     */
    private int javaCrashSampling = 100;
    private int nativeCrashSampling = 100;
    private int anrSampling = 100;
    private int errorSampling = 100;
    private ILogger logger;

    public String getSDKVersion() {
        // The version is a fixed string in the code, not read from build metadata.
        return "1.2.7";
    }

    public OptionConfig setContext(Context context) {
        // Only the application context is kept, so the config does not hold an Activity alive. A
        // null argument throws a NullPointerException here.
        mContext = context.getApplicationContext();
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public OptionConfig setEventDataExtInterface(EventDataExtInterface extInterface) {
        mDataExtInterface = extInterface;
        return this;
    }

    public EventDataExtInterface getDataExtInterface() {
        return mDataExtInterface;
    }

    public OptionConfig setEventDataReportListener(EventDataReportInterface listener) {
        mDataReportInterface = listener;
        return this;
    }

    public EventDataReportInterface getDataReportInterface() {
        return mDataReportInterface;
    }

    public OptionConfig setDeviceId(String deviceId) {
        // A null or empty id falls back to a fresh random UUID, so each such call yields a
        // different id.
        this.mDeviceId = TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString() : deviceId;
        return this;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Returns void, unlike most setters, so it cannot be used inside a setter chain.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public OptionConfig setEnableJavaCrash(boolean enableJavaCrash) {
        isEnableJavaCrash = enableJavaCrash;
        return this;
    }

    public boolean isEnableJavaCrash() {
        return isEnableJavaCrash;
    }

    public OptionConfig setEnableNativeCrash(boolean enableNativeCrash) {
        isEnableNativeCrash = enableNativeCrash;
        return this;
    }

    public boolean isEnableNativeCrash() {
        return isEnableNativeCrash;
    }

    public OptionConfig setEnableAnr(boolean enableAnr) {
        isEnableAnr = enableAnr;
        return this;
    }

    public boolean isEnableAnr() {
        return isEnableAnr;
    }

    public OptionConfig setEnableSignalChaining(boolean enableSignalChaining) {
        isEnableSignalChaining = enableSignalChaining;
        return this;
    }

    public boolean isEnableSignalChaining() {
        return isEnableSignalChaining;
    }

    public OptionConfig setEnableSignalWatcher(boolean enableSignalWatcher) {
        isEnableSignalWatcher = enableSignalWatcher;
        return this;
    }

    public boolean isEnableSignalWatcher() {
        return isEnableSignalWatcher;
    }

    public boolean isBigImageReport() {
        return isBigImageReport;
    }

    public OptionConfig setBigImageReport(boolean bigImageReport) {
        isBigImageReport = bigImageReport;
        return this;
    }


    public int getLogcatMaxSize() {
        return logcatMaxSize;
    }

    /**
     * Returns void, so it ends a chain. No minimum or maximum is enforced.
     */
    public void setLogcatMaxSize(int maxSize) {
        this.logcatMaxSize = maxSize;
    }

    public int getLogcatMaxLines() {
        return logcatMaxLines;
    }

    public OptionConfig setLogcatMaxLines(int logcatMaxLines) {
        this.logcatMaxLines = logcatMaxLines;
        return this;
    }

    public int getEventLogMaxSize() {
        return eventLogMaxSize;
    }

    /**
     * Returns void, like the other limit and sampling setters.
     */
    public void setEventLogMaxSize(int eventLogMaxSize) {
        this.eventLogMaxSize = eventLogMaxSize;
    }

    public ILogger getLogger() {
        return logger;
    }

    /**
     * A null logger can be set, and getLogger then returns null.
     */
    public OptionConfig setLogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public int getJavaCrashSampling() {
        return javaCrashSampling;
    }

    public void setJavaCrashSampling(int javaCrashSampling) {
        this.javaCrashSampling = javaCrashSampling;
    }

    public int getNativeCrashSampling() {
        return nativeCrashSampling;
    }

    public void setNativeCrashSampling(int nativeCrashSampling) {
        this.nativeCrashSampling = nativeCrashSampling;
    }

    public int getAnrSampling() {
        return anrSampling;
    }

    public void setAnrSampling(int anrSampling) {
        this.anrSampling = anrSampling;
    }

    public int getErrorSampling() {
        return errorSampling;
    }

    public void setErrorSampling(int errorSampling) {
        this.errorSampling = errorSampling;
    }

    /**
     * Sets all four values in one call, in the order Java crash, native crash, ANR, error, which
     * is easy to mix up.
     */
    public void setSampling(int javaCrash,int nativeCrash,int anr,int error) {
        javaCrashSampling = javaCrash;
        nativeCrashSampling = nativeCrash;
        anrSampling = anr;
        errorSampling = error;
    }
}

/*
 * Sets up Bugly crash reporting when a BUGLY_ID constant exists, and otherwise hands crash
 * handling to CrashInitializer. On each crash, the Bugly callback marks crashHappened, tracks an
 * app_exception event with memory and game-mode fields, and returns extra key-value data for the
 * report. That data holds language, country, install, network and game-mode values and a memory
 * JSON, plus the stored game extras, which are cleared once attached. Other methods pass caught
 * exceptions to Bugly and active events to BuglyReporter.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.common.common.PayConstantReader;
import com.common.common.ShowModeManager;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CrashInitializer;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.MemoryUtils;
import com.common.route.statistic.bugly.BuglyProvider;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.bugly.BuglyReporter;
import app.ads.bridge.StatisticFilter;

public class BuglyProviderImpl2 implements BuglyProvider {
    /**
     * Set only when a Bugly ID is found, so without one a later initBugly call tries again.
     */
    private boolean initialized;
    /**
     * Set by the crash callback and read by isHappenException; nothing resets it.
     */
    private boolean crashHappened;

    /**
     * Game-supplied extras, each value prefixed with its time; attached to the next crash report
     * and then emptied.
     */
    private final ConcurrentHashMap<String, String> extraInfo = new ConcurrentHashMap<>();

    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }

    private void trackCrash(int type, String title, String summary, String msg) {
        // The switch defaults to on; when it is off, crash types 0, 2 and 4 are skipped and every
        // other type is still tracked.
        boolean enableEvent = PayConstantReader.getBooleanConstant("BUGLY_REPORT_EVENT", true);
        // 开关关闭时，这几类崩溃不上报事件
        if (!enableEvent) {
            if (type == 0
                    || type == 2
                    || type == 4) {
                return;
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("exception_type", type);
        params.put("device_low_memory", MemoryUtils.isLowMemory(ShowModeManager.getApplication()));
        // Memory figures are divided by 1024*1024 and cut to int, e.g. 3221225472 gives 3072.
        params.put("device_memory_size", (int) ((DevicesUtils.getTotalMemory(ShowModeManager.getApplication())) / (1024 * 1024)));
        params.put("device_avail_memory_size", (int) ((DevicesUtils.getAvailMemory(ShowModeManager.getApplication())) / (1024 * 1024)));
        params.put("game_name", StatisticFilter.getInstance().getGameName());
        params.put("mode_name", StatisticFilter.getInstance().getModeName());
        params.put("mode_level", StatisticFilter.getInstance().getModeLevel());
        // Summary and stack are each cut to 500 characters, and null becomes an empty string.
        params.put("error_msg", truncate500(summary));
        params.put("error_stack", truncate500(msg));

        AppInitHelper.trackEvent("app_exception", params);
    }

    private String memoryInfoJson() {
        Debug.MemoryInfo info = getMemoryInfo();
        long heapMax = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        // Heap use is the runtime's total minus its free memory.
        long heapUse = totalMemory - freeMemory;
        JSONObject jsonObject = new JSONObject();
        try {
            // The total PSS figure is divided by 1024 and the byte counts by 1024*1024, all as
            // truncated integers; a JSON error is only logged, and the fields already added are
            // kept.
            jsonObject.put("", info.getTotalPss() / 1024);
            jsonObject.put("heap_use_size", (int) (heapUse / (1024 * 1024)));
            jsonObject.put("heap_max_size", (int) (heapMax / (1024 * 1024)));
            jsonObject.put("native_use_size", (int) (Debug.getNativeHeapAllocatedSize() / (1024 * 1024)));
        } catch (JSONException e) {
            DebugFlags.debug("CrashReport", "json exception:" + e.getMessage());
        }
        return jsonObject.toString();
    }

    private Debug.MemoryInfo getMemoryInfo() {
        Debug.MemoryInfo result = new Debug.MemoryInfo();
        Debug.getMemoryInfo(result);
        return result;
    }

    private String formatTime(long ms) {
        // Times are always formatted in the Asia/Shanghai zone as yyyy-MM-dd HH:mm:ss, whatever
        // the device zone is.
        TimeZone  timeZone  = TimeZone.getTimeZone("Asia/Shanghai");
        return DisplayUtils.formatTimestamp(ms, "yyyy-MM-dd HH:mm:ss", timeZone);
    }

    private String truncate500(String value) {
        String msg = "";
        if (TextUtils.isEmpty(value)) {
            return msg;
        }
        // 避免日志太长， 截断处理
        msg = value;
        // Values longer than 500 characters keep only their first 500, e.g. 800 characters become
        // 500; shorter values pass through unchanged.
        if (value.length() > 500) {
            msg = value.substring(0, 500);
        }
        return msg;
    }

    @Override
    public void initBugly(Context context) {
        // A repeated call after a successful init only logs a warning.
        if (initialized) {
            DebugFlags.warn("COM-BuglyProvider", "");
            return;
        }
        String buglyId = PayConstantReader.getStringConstant("BUGLY_ID", "");
        if (!TextUtils.isEmpty(buglyId)) {
            // Marked before setup, so a second call returns even if Bugly setup below throws.
            initialized = true;
            String deviceUid = DevicesUtils.getDeviceUid();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(ChannelUtil.getInstance().getChannel());
            strategy.setDeviceModel(Build.MODEL);
            strategy.setDeviceID(deviceUid);
            strategy.setEnableCatchAnrTrace(true);
            strategy.setEnableRecordAnrMainStack(true);
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                // 发生崩溃时回调，返回附加信息
                @Override
                public Map<String, String> onCrashHandleStart(int type, String title, String summary, String msg) {
                    // The flag and the app_exception event come first, before the extra data for
                    // the report is assembled.
                    crashHappened = true;
                    trackCrash(type, title, summary, msg);
                    long installedTime = ChannelChecker.getInstance().getInstallTime(context);
                    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                    map.put("sys_language", nullToEmpty(DevicesUtils.getSysLanguage(context)));
                    map.put("country", nullToEmpty(DevicesUtils.getCountry(context)));
                    map.put("install_ver", nullToEmpty(ChannelChecker.getInstance().getInstallVersion(context)));
                    map.put("install_time", nullToEmpty(formatTime(installedTime)));
                    map.put("network", nullToEmpty(NetworkUtils.getNetworkType(context)));
                    map.put("game_name", nullToEmpty(StatisticFilter.getInstance().getGameName()));
                    map.put("mode_name", nullToEmpty(StatisticFilter.getInstance().getModeName()));
                    map.put("mode_level", String.valueOf(StatisticFilter.getInstance().getModeLevel()));
                    map.put("memory_info", memoryInfoJson());
                    // Stored extras are merged last, so they replace built-in keys of the same
                    // name, such as game_name. Clearing them ties each set of extras to one crash.
                    map.putAll(extraInfo);
                    DebugFlags.debug("CrashReport", map.toString());
                    extraInfo.clear();
                    return map;
                }
            });

            // Bugly's debug mode follows ShowModeManager.isDebugBuild.
            CrashReport.initCrashReport(context, buglyId, ShowModeManager.isDebugBuild(), strategy);
            CrashReport.setUserId(deviceUid);
            CrashReport.setAllThreadStackEnable(context, true, true);
            DebugFlags.debug("COM-BuglyProvider", "" + buglyId + "" + deviceUid);
        } else {
            // Without a Bugly ID the fallback handler is used and initialized stays false.
            CrashInitializer.getInstance().init(context, "");
        }
    }

    @Override
    public boolean isHappenException() {
        return crashHappened;
    }

    @Override
    public boolean isSupportAPM() {
        // Passes this provider in, so BuglyReporter decides APM support from it.
        return BuglyReporter.isEnabled(this);
    }

    @Override
    public void postCatchedException(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    @Override
    public void reportActiveEvent(String event, Map params) {
        BuglyReporter.reportEvent(this, event, params);
    }

    @Override
    public void reportException(int type, String msg, String data, String extraData, boolean exceptionFix) {
        // Only logs the call; none of the arguments are reported.
        DebugFlags.debug("COM-BuglyProvider", "reportException call ");
    }

    @Override
    public void setExceptionExtrasFromGameStatic(String key, String value) {
        long currentTime = System.currentTimeMillis();
        // Stored as the current time and the value joined by ':', e.g. yyyy-MM-dd HH:mm:ss:value;
        // a repeated key overwrites the earlier entry.
        extraInfo.put(key, formatTime(currentTime) + ":" + value);
    }
}

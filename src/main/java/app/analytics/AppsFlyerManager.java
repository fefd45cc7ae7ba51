/*
 * Wraps the AppsFlyer SDK in a lazily created singleton that starts the SDK, can hold back
 * reporting for a while, and forwards level, revenue, retention and custom events. init stores the
 * delay flag and the application. initAppsFlyer then sets the dev key, device ids, debug logging
 * and customer id, marks the manager initialised and calls startSdk. eventReportEnabled gates the
 * level, revenue and next-day reports. It opens in startSdk when no delay was asked for; otherwise
 * it opens only in delayedInit or startDelayedReport, and both of those also run a next-day report
 * held in pendingNextDayStart. Start outcomes feed a retry loop that caches the AppsFlyer ID in
 * shared preferences.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.common.common.AppConfig2;
import com.common.common.PayConstantReader;
import com.common.common.UserApp;
import com.common.common.act.v2.ActDelegate;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.RegionChecker;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.UnionIdUtils;

import java.util.HashMap;
import java.util.Map;

import app.ads.bridge.FirebaseFacade;
import gdpr.GdprInfo;
import startup.ExtraInitializer;

public class AppsFlyerManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AppsFlyerManager instance;

    // ============================ 常量 ======================================
    private         static final String                      logTag            = codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String                      sdkName            = codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    // ============================ 核心对象与锁 ===================================
    private static final Object                      LOCK = new Object();
    /**
     * Cached AppsFlyer ID, filled by loadAppsFlyerId from preferences or the SDK; a non-empty
     * value stops the retry loop.
     */
    protected               String                  appsFlyerId;

    // ============================ 状态标志 ========================================
    protected boolean initialized           = false;

    /**
     * Gate for reportTimeLevel, reportRevenue and reportNextDayStart; startSdk sets it to the
     * inverse of delayReport, and the end of the delay sets it to true.
     */
    private boolean eventReportEnabled   = false;
    /**
     * Set by delayedInit and startDelayedReport; startDelayedReport does its work only while this
     * is still false.
     */
    private boolean delayDone            = false;
    /**
     * Copied from init's delay argument; when true the SDK waits for a customer user id and
     * reporting stays closed until the delay ends.
     */
    private boolean delayReport          = false;
    /**
     * Set when a next-day report arrives while reporting is closed; cleared when that report
     * finally runs.
     */
    private boolean pendingNextDayStart;

    private Application         application;
    /**
     * Posts delayed init and ID retries on the main looper, so both run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final int       maxRetryCount     = 10;
    private final int       initialRetryCount = 0;
    /**
     * Remaining ID fetch attempts; while it still equals maxRetryCount, the next retry is posted
     * with no delay.
     */
    private       int       retryCount        = maxRetryCount;

    /** 加密相关 */
    private              String cipherKey;
    private final String cipherKeySource     = "";
    private final String cipherIvSource      = "0000000000000000";
    private final String SINGLE_PARAM_KEY = "";
    /**
     * Prefix for per-level event names, e.g. level 3 gives time_level_3.
     */
    private final String TIME_LEVEL_PREFIX   = "time_level_";
    private final String TIME_LEVEL_KEY_AF   = "af_level";
    /**
     * Online switch for tracking send_event outcomes; null until isEventReportEnabled first reads
     * it, then cached for the process.
     */
    Boolean reportEventEnabled;

    /**
     * Builds an af_callback tracking event in which type is always present, and status, name,
     * errotype and error_msg are added only when their inputs are non-empty.
     */
    private void reportCallback(String action,String result,String event,String errorCode,String errorDesc){
        Map<String,Object> eventMap = new HashMap<>();
        eventMap.put("type",action);
        if(!TextUtils.isEmpty(result)){
            eventMap.put("status",result);
        }
        if(!TextUtils.isEmpty(event)){
            eventMap.put("name",event);
        }
        if(!TextUtils.isEmpty(errorCode)){
            try{
                // An error code that does not parse as an integer is left out, and only its stack
                // trace is printed.
                eventMap.put("errotype",Integer.parseInt(errorCode));
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(errorDesc)){
            String msg = errorDesc;
            // Long error texts are cut to their first 198 characters, e.g. a 250-character
            // description is sent as 198 characters; one of exactly 200 is kept whole.
            if (errorDesc.length() > 200) {
                msg = errorDesc.substring(0,198);
            }
            eventMap.put("error_msg",msg);
        }
        AppInitHelper.trackEvent("af_callback", eventMap, 1);
    }
    // ============================ 单例与构造 =====================================
    public static AppsFlyerManager getInstance() {
        // Double-checked creation: the inner check stops a second instance when two callers pass
        // the outer check together.
        if (instance == null) {
            synchronized (LOCK.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerManager();
                }
            }
        }
        return instance;
    }

    // =========================== 实例方法 ==========================================
    private void configureConsent() {
        // Consent is set only outside the home region; there the method returns without touching
        // the SDK's consent.
        boolean inForeign = RegionChecker.isForeign();
        if (!inForeign) {
            logMessage("local is not in foreign,return !");
            return;
        }

        // With TCF on, the SDK is told to collect TCF data rather than being given an explicit
        // consent object.
        if (GdprInfo.isTcfEnabled()) {
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        } else {
            AppsFlyerConsent consent;
            // EEA users get a GDPR consent built from the two stored consent answers; everyone
            // else gets the non-GDPR consent.
            if (GdprInfo.isEea()) {
                boolean hasDataConsent = GdprInfo.hasDataConsent(UserApp.curApp());
                boolean hasAdsConsent = GdprInfo.hasAdsConsent(UserApp.curApp());
                logMessage("In eea hasConsentForDataUsage = " + hasDataConsent + ", hasConsentForAdsPersonalization = " + hasAdsConsent);
                consent = AppsFlyerConsent.forGDPRUser(hasDataConsent, hasAdsConsent);
            }else{
                logMessage("Not in eea hasConsentForDataUsage ");
                consent = AppsFlyerConsent.forNonGDPRUser();
            }

            AppsFlyerLib.getInstance().setConsentData(consent);
        }
    }

    private void startSdk() {
        // application must already be set by init, because it is the fallback when no activity is
        // current.
        ContextWrapper startContext = ActDelegate.getInstance().getActivity();
        // activity为空时用application上下文
        if (startContext == null) {
            startContext = application;
        }
        // Both outcomes are tracked as track_init and then start the ID retry loop, so the ID is
        // fetched whether start succeeded or failed.
        AppsFlyerLib.getInstance().start(startContext, null, new AppsFlyerRequestListener() {
            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                AppsFlyerManager.this.reportCallback("track_init", "fail", null, errorCode+"", errorDesc);
                scheduleIdRetry();
            }

            @Override
            public void onSuccess() {
                AppsFlyerManager.this.reportCallback("track_init", "success", null, null, null);
                scheduleIdRetry();
            }
        });
        // Reporting opens at once only without a delay; with a delay it waits for delayedInit or
        // startDelayedReport.
        eventReportEnabled = !delayReport;
    }

    // ============================ 私有工具方法 ===================================
    // 简化日志输出

    protected static void logInfo(String msg) {
        DebugFlags.info("COM-AppsFlyerProvider", msg);
    }

    protected static void logDebug(String msg) {
        DebugFlags.debug("COM-AppsFlyerProvider", msg);
    }

    // 获取SharedPreferences工具类
    private SharedPreferencesUtil getPrefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /**
     * 日志输出
     */
    protected static void logMessage(String msg) {
        logDebug(msg);
    }

    /**
     * 若存在待处理的次日启动上报，将其执行
     */
    private void sendNextDayIfReady() {
        // Runs only when a next-day report was deferred; reportNextDayStart clears the flag
        // because reporting is open by now.
        if (pendingNextDayStart) {
            reportNextDayStart(UserApp.curApp());
        }
    }

    /**
     * 重试获取AppsFlyer ID（最多10次，首次立即执行，之后每次间隔30秒）
     */
    private void scheduleIdRetry() {
        // Each run loads the ID, counts down, and posts the next run only while the ID is still
        // empty and attempts remain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logMessage("getAppsFlyerIdRetry CURR_RETRY_COUNT " + retryCount);
                loadAppsFlyerId();
                // The count drops after the load, so the tenth run takes it from 1 to 0 and no
                // eleventh run is posted; if no ID is ever found, the last attempt runs 270 s
                // after the first.
                retryCount--;
                // retryCount is never reset, so a later call to scheduleIdRetry waits 30 s even
                // for its first run.
                if (!TextUtils.isEmpty(appsFlyerId)) {
                    return;
                } else if (retryCount > 0) {
                    scheduleIdRetry();
                }
            }
        }, retryCount == maxRetryCount ? 0 : 30 * 1000);
    }

    // ============================ 事件上报核心实现 ===============================

    /**
     * 判断是否允许事件上报
     */
    private boolean isEventReportEnabled() {
        // Read once from the online key report_af_event_state, with 0 as the fallback; any
        // non-zero value turns tracking on.
        if (reportEventEnabled == null) {
            reportEventEnabled = PriceFormatter.toInt(AppConfig2.getOnlineConfigParams("report_af_event_state"),0) != 0;
        }
        return reportEventEnabled;
    }

    /**
     * Timed end of the delay: sets the customer id the SDK was told to wait for and logs a
     * session, opens reporting and runs a deferred next-day report. Setting delayDone first makes
     * a later startDelayedReport do nothing.
     */
    private void delayedInit(){
        delayDone = true;
        logDebug("延时上报结束");
        // The customer id is the device id and the app key joined by '|'.
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId(false)+"|"+ UnionIdUtils.getInstance().getUmengAppKey(), application);
        eventReportEnabled = true;
        logInfo("AppsFlyer init success");
        sendNextDayIfReady();
    }

    private String loadAppsFlyerId() {
        // Preferences are read first, and the SDK is asked only when they hold nothing; its answer
        // is stored even when empty, so it is asked again on the next call.
        this.appsFlyerId = getPrefs().getString(application, "APPSFLY_ID","");
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
            getPrefs().setString(application, "APPSFLY_ID", appsFlyerId);
            logMessage(appsFlyerId + "");
        }
        return appsFlyerId;
    }

    public void updateUninstallToken(String token) {
        logDebug("updateServerUninstallToken："+token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(UserApp.curApp(), token);
    }

    /**
     * Derives the key only while cipherKey is empty and keeps it afterwards, then decrypts the
     * bytes from DisplayUtils.toBytes using the fixed IV source. Any exception prints its stack
     * trace and the method returns an empty string.
     */
    public String decrypt(String str) {
        try {
            if (TextUtils.isEmpty(cipherKey)) {
                cipherKey = CryptoUtils.deriveKey(cipherKeySource, cipherIvSource, null);
            }
            return new String(CryptoUtils.decryptBytes(DisplayUtils.toBytes(str), cipherKey, cipherIvSource));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * 等级事件上报 (外部调用)
     */
    protected void reportTimeLevel(int level) {
        // Dropped while reporting is closed; unlike reportNextDayStart, nothing is kept for later.
        if (!eventReportEnabled) {
            logMessage("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }

        Context ctx = UserApp.curApp();
        Map<String, Object> map = new HashMap<>();
        map.put(TIME_LEVEL_KEY_AF, level);
        // One level gives three reports, e.g. level 5 sends af_level_achieved with af_level=5, the
        // simple event time_level_5, and time_level_5 to Firebase with an empty bundle.
        logEvent(ctx, "af_level_achieved", map);

        String event = TIME_LEVEL_PREFIX + level;
        logSimpleEvent(ctx,event);

        Bundle bundle = new Bundle();
        FirebaseFacade.logEvent(event, bundle);

        logMessage("上报给AF服务器时长事件级：" + level);
    }

    /**
     * Sends to the SDK without checking eventReportEnabled, so only a null context stops it. The
     * request outcome is tracked as send_event only when the online switch read by
     * isEventReportEnabled is on.
     */
    public void logEvent(Context ctx, String event, Map<String, Object> map) {
        if (ctx == null) {
            logMessage("AF事件上报,ctx为空");
            return;
        }

        AppsFlyerLib.getInstance().logEvent(ctx, event, map, new AppsFlyerRequestListener() {
            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                if (isEventReportEnabled()) {
                    AppsFlyerManager.this.reportCallback("send_event", "fail", event, errorCode+"", errorDesc);
                }
            }

            @Override
            public void onSuccess() {
                if (isEventReportEnabled()) {
                    AppsFlyerManager.this.reportCallback("send_event", "success", event, null, null);
                }
            }
        });
        logMessage(event + (map != null ? ("," + "param" + map.toString()) : ""));
    }

    /**
     * 上报在线时长 (外部调用)
     */
    protected void reportOnlineTime(Long totalTime, int level) {
        // Only writes the total to the debug log; nothing reaches AppsFlyer.
        logDebug("AF获取用户时长："+totalTime);
    }

    /**
     * AppsFlyer核心初始化
     */
    protected void initAppsFlyer(Application application) {
        logDebug("开始AF性能事件【performance_AF_INIT_TIME】时间统计");
        // The dev key is the APPSFLYER_ID pay constant. The decrypted built-in value serves as its
        // default, and also as the fallback when the constant comes back empty.
        String devKey = PayConstantReader.getStringConstant("APPSFLYER_ID", decrypt(SINGLE_PARAM_KEY));
        if (TextUtils.isEmpty(devKey)) {
            devKey = decrypt(SINGLE_PARAM_KEY);
        }
        String sdkHost = "";
        if (!TextUtils.isEmpty(sdkHost)) {
            DebugFlags.debug("COM-AppsFlyerProvider", "New af route host make effects!");
            AppsFlyerLib.getInstance().setHost("", sdkHost);
        } else {
            DebugFlags.debug("COM-AppsFlyerProvider", "Default af route host make effects!");
        }
        AppsFlyerLib.getInstance().init(devKey, null, application);
        ExtraInitializer.initExtra(application);
        // Device ids are set after init and before start, together with the debug and customer-id
        // settings below.
        setDeviceIds();

        if (UserApp.isDebugVersion() || DebugFlags.isDebugEnabled()) {
            logDebug("");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // With a delay, the SDK holds its launch until a customer id arrives. In the home region,
        // delayedInit supplies it after 4 minutes (240000 ms); abroad nothing is scheduled, so
        // only startDelayedReport ends the delay.
        if (delayReport) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            boolean inForeign = RegionChecker.isForeign();
            if (!inForeign){
                handler.postDelayed(() -> AppsFlyerManager.this.delayedInit(), 4 * 60 * 1000);
            }
        } else {
            // Without a delay, the customer id is the device uid and the app key joined by '|',
            // set before start.
            AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceUid()+"|"+UnionIdUtils.getInstance().getUmengAppKey());
            logInfo("AppsFlyer init success");
        }

        // Marked initialised before start, so a repeated init returns at once.
        initialized = true;
        startSdk();

    }

    public void startDelayedReport() {
        logMessage("调用主动触发延时");
        // Takes effect only when a delay was requested and has not ended, e.g. init with delay
        // true and then this call before delayedInit fires. It applies consent first, then sets
        // the customer id, logs the session, opens reporting and runs a deferred next-day report;
        // otherwise it only logs both flags.
        if (delayReport && !delayDone) {
            configureConsent();
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId(false)+"|"+UnionIdUtils.getInstance().getUmengAppKey(), application);
            eventReportEnabled = true;
            delayDone = true;
            logMessage("主动触发延时结束....");
            logInfo("AppsFlyer init success");
            sendNextDayIfReady();
        }else{
            logMessage("主动触发延时结束失败...delayReport.>"+delayReport+"<"+"....isDelayDone>"+delayDone);
        }
    }

    protected void setDeviceIds() {
        String chan = ChannelUtil.getInstance().getChannel();
        // A null channel or one containing google leaves the SDK's own device-id collection
        // untouched.
        if (chan == null || chan.contains("google")) {
            return;
        }
        // Automatic IMEI and Android ID collection is turned off, and the values from DevicesUtils
        // are passed in directly.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getImei());
        AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
        // OAID collection is turned on only on API 29 and above, since the check is strictly
        // greater than P.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            AppsFlyerLib.getInstance().setCollectOaid(true);
        }
    }

    protected void reportRevenue(Context context,Float amount, String contentType, String contentId, String currency) {
        if (!eventReportEnabled) {
            logMessage("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }

        // An online revenue_proportion wins. A missing value reads as -1, which falls back to the
        // pay constant of the same name, or to 0.7 when that is absent or not a float; e.g. amount
        // 10.0 with no config gives af_revenue 7.0.
        float proportion = PriceFormatter.toFloat(AppConfig2.getOnlineConfigParams("revenue_proportion"),-1f);
        if (proportion == -1){
            String devKey = PayConstantReader.getStringConstant("revenue_proportion", null);
            //发放多少
            proportion = 0.7f;
            if (devKey != null) {
                try {
                    proportion = Float.parseFloat(devKey);
                } catch (NumberFormatException e) {
                    // 忽略异常，保持默认值
                }
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue", amount * proportion );
        map.put("af_content_type", contentType);
        map.put("af_content_id", contentId);
        map.put("af_currency", currency);

        logEvent(context,"in_app_purchase", map);

        logDebug("Appsflyer触发了收入统计contentId/amount/proportion/currency/："+contentId+","+amount+","+proportion+","+currency+";");

    }

    /**
     * Sends eventName through logEvent with one parameter of value 1 under SINGLE_PARAM_KEY.
     */
    public void logSimpleEvent(Context ctx,String eventName){
        Map<String,Object> map = new HashMap<>();
        map.put(SINGLE_PARAM_KEY,1);
        logEvent(ctx,eventName,map);
    }

    // ============================ 对外暴露的事件接口 =============
    /**
     * 次日留存事件上报 (外部调用)
     * @param ctx 上下文
     */
    protected void reportNextDayStart(Context ctx) {
        // Unlike the other gated reports, this one is remembered and rerun by sendNextDayIfReady
        // once reporting opens.
        if (!eventReportEnabled) {
            pendingNextDayStart = true;
            logMessage("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }

        pendingNextDayStart = false;

        // Each day count from LaunchDayTracker is sent once, recorded by the preference
        // common_<n>_day. Only days 1 to 7 are sent, as day_<n>_start to AppsFlyer and Firebase;
        // e.g. day 3 sends day_3_start and stores common_3_day=true. Other days are not recorded
        // and are checked again on every call.
        int launchDays = LaunchDayTracker.getInstance().getLaunchDays(ctx);
        String dateEvent = "common_" + launchDays + "_day";
        String prefsEvent = getPrefs().getString(application, dateEvent, String.valueOf(false));
        boolean isCall = PriceFormatter.toBoolean(prefsEvent);

        if (isCall) {
            logMessage(launchDays + "日留存已经上报");
        } else {
            if (launchDays < 1 || launchDays > 7) {
                logMessage("" + launchDays + "天打开，不用上报");
            } else {
                String event = "day_" + launchDays + "_start";
                logSimpleEvent(ctx,event);
                FirebaseFacade.logEvent(event, new Bundle());
                getPrefs().setString(application, dateEvent, String.valueOf(true));
            }
        }
    }

    /**
     * 初始化入口（外部调用）
     */
    protected void init(Application application, boolean delay) {
        // A second init is ignored, including its delay flag.
        if (initialized) {
            logMessage("已经初始化AF直接返回");
            return;
        }
        // delayReport and application must be set before initAppsFlyer, whose delay branch and
        // startSdk read them.
        delayReport = delay;
        this.application = application;
        logDebug("AppsFlyer init begin ,是否延时:" + delay);
        initAppsFlyer(application);
    }
}

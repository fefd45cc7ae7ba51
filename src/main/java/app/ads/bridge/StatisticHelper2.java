/*
 * Collects analytics events and user-profile attributes, adds device, channel and launch-day
 * fields to them, and passes them to StatisticsManager and UserInfoManager for queuing and upload.
 * initSdk installs the interval, delay, max-size, daily-props and event-upload providers and must
 * run before events are accepted; the track methods call it lazily through preInit. init builds
 * the global property set and registers the user-info providers through initUserInfo. Uploads are
 * blocking Volley POSTs, and an online switch lets event and ad uploads alternate between a
 * primary and a backup host after repeated failures. State lives in static fields shared by every
 * call, with each shown access to pendingUserInfo made under the class lock.
 */
package app.ads.bridge;

import sdk.bridge.PlayExperienceChecker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.BizStringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.EncryptTool;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.HostConstants;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.ArrayMap;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.ConfigLimiter;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DeviceLevelUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EncodeUtils;
import com.common.common.utils.GaidHelper;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.NetInfoUtils;
import com.common.common.utils.OpenGlUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.UnionIdUtils;
import com.common.newstatistic.DeviceInfoCollector;
import com.common.newstatistic.NDConfig;
import com.common.newstatistic.StatisticsManager;
import com.common.newstatistic.UserInfoManager;
import com.common.newstatistic.utils.RemoteService;

import dateformat.DateFormats;
import nds.JsonUtils;
import nds.NDKeys;
import nds.NDLog;
import onlinetime.OnlineTimeAgent;
import config.RemoteConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper2 {
    /**
     * Set to true only at the very end of initSdk; every track and flush method checks it, and the
     * track methods call preInit while it is false. Volatile so the unsynchronized reads in those
     * methods see the write made inside the synchronized initSdk.
     */
    private static volatile boolean initialized = false;
    /**
     * Set to true at the end of initUserInfo; until then updateUserInfo logs and drops its input,
     * so setUserProperty and setUserInfoJson only store properties locally.
     */
    private static boolean userInfoInitialized = false;
    /**
     * Device and channel fields built once by init and merged into every daily-props object; stays
     * null until init runs.
     */
    private static JSONObject globalProps;
    /**
     * Upload interval handed to StatisticsManager; -1 means not yet read, and the interval
     * provider replaces it with the online value, default 30000, on first use.
     */
    private static int sendInterval = -1;
    /**
     * Cached online host-switch value; null until isHostSwitchOn first reads it, after which only
     * the exact string "1" means switching is on.
     */
    private static String hostSwitch = null;
    /**
     * Lazily cached isUserRegisterEvent constant; null means it has not been read yet.
     */
    private static Boolean userRegister = null;
    /**
     * Failed ad uploads counted against the current host's threshold; reset to zero on success or
     * when the host flips.
     */
    private static int adsRequestCount = 0;
    /**
     * Failed event uploads counted the same way as adsRequestCount, but for the event protocol.
     */
    private static int eventRequestCount = 0;
    /**
     * Failure threshold while on the primary host, read once from online config with default 2; -1
     * means unread.
     */
    private static int retryCountHz = -1;
    /**
     * Failure threshold while on the backup host, read once from online config with default 0; -1
     * means unread.
     */
    private static int retryCountXjp = -1;
    /**
     * True while ad uploads use the backup host; toggled by switchHostIfNeeded and cleared by
     * resetRequestCount, and only read when the host switch is on.
     */
    private static boolean adsUseBackupHost = false;
    /**
     * Same role as adsUseBackupHost, for event uploads.
     */
    private static boolean eventUseBackupHost = false;
    /**
     * Reason code sent as _trigger_type with the next user-info base props: 1 when no request
     * version is saved, 5 when the saved one differs from the current one, otherwise the type
     * passed to setUserInfo; getBaseProps resets it to 0 after reading it.
     */
    private static int triggerType = 0;
    /**
     * Cached package size limit for StatisticsManager; -1 means unread.
     */
    private static int maxSize = -1;
    /**
     * Lazily cached app id from config; null means unread or not available.
     */
    private static String adzAppId = null;

    /**
     * Refreshed by saveTempProps from UserInfoManager each time a property changes.
     */
    private static JSONObject tempProps; //自定义属性缓存

    /**
     * Latest payload given to setUserInfo, waiting to be merged into the next user-props snapshot;
     * getUserProps merges it and then sets it to null.
     */
    private static JSONObject pendingUserInfo = new JSONObject();
    /**
     * Points at the object most recently built by getUserProps.
     */
    private static JSONObject userInfoObject;

    /**
     * Reads the id from config on first call and caches it; a null result is not cached, so config
     * is read again on the next call.
     */
    private static String getAdzAppId() {
        if (adzAppId == null) {
            adzAppId = AppConfig2.getAdzConfigAppId();
        }
        return adzAppId;
    }

    /**
     * Same path as trackEvent, but the event is queued with an explicit timestamp and no flush is
     * requested, so it waits for the next scheduled or manual send.
     */
    public static void trackEventAt(String eventId, Map<String, Object> properties, Date dateTime) {
        if (!initialized) {
            if (DebugFlags.isDebugEnabled()) {
                log("统计SDK未初始化，准备预初始化新事件");
            }
            // initSdk returns at once when already initialized and is synchronized, so concurrent
            // first events install the providers only once.
            preInit(UserAppHelper.getApplication());
        }
        if (isFiltered(eventId)) {
            if (DebugFlags.isDebugEnabled()) {
                NDLog.warn("COM-NDStatisticHelper", eventId + "在过滤名单中，不上报");
            }
            return;
        }
        // Common fields are built first and the caller's properties written over them, so a caller
        // key with the same name as a common field replaces it.
        JSONObject eventDetailObj = buildCommonParams(UserAppHelper.getApplication(), properties);
        StatisticsManager.getInstance().addEventAt(eventId, eventDetailObj, dateTime);
    }

    /**
     * Stores the app version under a fixed tag and key; getSavedRequestVersion reads the same
     * pair, and isVersionChanged compares the current version against it.
     */
    private static void saveRequestVersion(Context context, String version) {
        SharedPreferencesUtil.getInstance()
                .setStringWithTag("NSStatistics_StatisticHelper", "Request_Version_Key", version);
    }

    private static void resetTriggerType() {
        // Called once the trigger type has been put into base props, and when a setUserInfo
        // payload fails to parse.
        triggerType = 0;
    }

    /**
     * Public entry used by the track methods when the SDK is not yet initialized; it only installs
     * providers and does not build globalProps.
     */
    public static void preInit(Context context) {
        log("预初始化SDK");
        initSdk(context);
    }

    /**
     * Entries with an empty or null key or a null value are skipped; the rest are deep-converted
     * by toJsonValue. JSONObject.put replaces existing keys, so a caller entry {"_day": 9}
     * overwrites the computed launch day.
     */
    private static void putAllProperties(Map<String, Object> property, JSONObject propertyObject) throws JSONException {
        for (Map.Entry<String, Object> entry : property.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!TextUtils.isEmpty(key) && value != null) {
                propertyObject.put(key, toJsonValue(value));
            }
        }
    }

    private static String emptyToNull(String s) {
        // Turns "" into null so the later JSONObject.put removes the key instead of sending an
        // empty string.
        return (s == null || "".equals(s)) ? null : s;
    }

    /**
     * extraData must be a JSON object string; when it fails to parse, the event is logged and
     * dropped. Unlike trackEvent, this path applies no filter check and requests no flush.
     */
    public static void trackJsonEvent(String eventId, String extraData) {
        if (!initialized) {
            if (DebugFlags.isDebugEnabled()) {
                log("统计SDK未初始化，准备预初始化新事件");
            }
            preInit(UserAppHelper.getApplication());
        }
        try {
            JSONObject original = new JSONObject(extraData);
            JSONObject eventData = buildCommonParams(UserAppHelper.getApplication(), original);
            StatisticsManager.getInstance().addJsonEvent(eventId, eventData);
        } catch (JSONException e) {
            e.printStackTrace();
            log("Json Format Error!");
        }
    }

    static int getSendInterval() {
        // Read by the interval provider installed in initSdk, which fills the field on first use.
        return sendInterval;
    }

    /**
     * Refreshes the in-memory cache and persists the manager's JSON under NDS_USE_TEMP_PROPS,
     * which getUserDefinedProps reads back; called after each property change so both copies stay
     * in step.
     */
    private static void saveTempProps() {
        tempProps = UserInfoManager.getInstance().getTempProps();
        SharedPreferencesUtil.getInstance().setString("NDS_USE_TEMP_PROPS", UserInfoManager.getInstance().getTempPropsJson());
    }

    /**
     * Sends one JSON POST through the shared Volley queue and blocks the calling thread on the
     * future until a response, an error or the 5 second timeout. Returns the response string, or
     * null on interruption or request failure, which the upload service treats as a failed upload.
     */
    private static Object postAndWait(Context context, String url, String data, boolean overrideSSL, boolean isSwitched) {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The body is built once, outside getBody, so each call to getBody works on the same
        // signed string.
        String requestJson = buildRequestBody(data, isSwitched);
        BizStringRequest request = new BizStringRequest(Request.Method.POST, url, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.EVENT.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                // overrideSSL is true only for test-server uploads, which then skip the framework
                // encryption and send the JSON as plain UTF-8.
                return !overrideSSL;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                DebugFlags.logDebug("COM-NDStatisticHelper", "【NDStatistic】 request json string = " + requestJson);
                try {
                    // On the encrypted path the JSON is AES-ECB encrypted with the key from
                    // getRandomKey and the resulting string is sent as UTF-8 bytes.
                    if (useFrameworkEncryption()) {
                        String aesKey = getRandomKey();
                        String encryptData = EncryptTool.encryptDataWithAES_ECB_PKCS7Padding(requestJson, aesKey);
                        return encryptData.getBytes("utf-8");
                    } else {
                        return requestJson.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee) {
                    // Java requires every platform to support UTF-8, so this branch is not
                    // expected to run.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestJson, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return String.format("application/json; charset=%s", "utf-8");
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the base headers into a new map so the added entries do not alter the map
                // returned by the superclass.
                Map<String, String> new_headers = new HashMap<String, String>(super.getHeaders());
                new_headers.put("Charset", "UTF-8");
                new_headers.put("Accept-Encoding", "gzip,deflate");
                new_headers.put("Content-Encoding", "gzip");
                new_headers.put("Content-Type", "application/json");
                return new_headers;
            }
        };

        // A shared tag lets every statistics request be cancelled together through the queue's
        // cancelAll.
        request.setTag("NDStatisticsThread");
        request.setCallbackOnThread(true);
        // 5000 ms timeout, zero retries and no backoff: a failed upload surfaces once, and
        // recovery is left to host switching and the manager's own resend.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        VolleySingleton.getInstance(context).addToRequestQueue(request);

        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption; the method
            // then returns null.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static synchronized void clearPendingUserInfo() {
        // Sets the field to null rather than emptying it; getUserProps and setUserInfo both check
        // for null.
        pendingUserInfo = null;
    }

    public static void flushEvents() {
        if (initialized) {
            // Does nothing before initSdk has finished, so events queued during start-up wait for
            // the regular schedule.
            StatisticsManager.getInstance().sendImmediately();
        }
    }

    /**
     * Form fields for user-info uploads: the encoded payload and its signature. If signing throws,
     * the map still holds ENCODE_DATA and goes out without a sign entry.
     */
    private static Map<String, String> buildSignedParams(String data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ENCODE_DATA", EncodeUtils.encode(data));
        try {
            params.put("sign", EncodeUtils.sign(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Reads nds_host_switch_android once per process; an empty value becomes "0", so only "1"
     * turns switching on. The cache is never reset, so later config changes are not picked up.
     */
    private static boolean isHostSwitchOn() {
        if (hostSwitch == null) {
            log("current isAccelerateHostValid switch is " + Boolean.toString(true));

            hostSwitch = PriceFormatter.getString(AppConfig2.getOnlineConfigParams("nds_host_switch_android"), "");
            if (TextUtils.isEmpty(hostSwitch)) {
                hostSwitch = "0";
            }

            log("current read switch is " + hostSwitch);
        }
        return "1".equals(hostSwitch);
    }

    /**
     * Reads nds_pkg_max_size_android once with default 30; only the sentinel -1 triggers another
     * read.
     */
    private static int getPkgMaxSize() {
        if (maxSize == -1) {
            maxSize = PriceFormatter.getInt(AppConfig2.getOnlineConfigParams("nds_pkg_max_size_android"), 30);
        }
        return maxSize;
    }

    // post的key中包含user_level或者fr_开头
    private static boolean isUserLevelKey(String key) {
        // _current_level also counts, and empty or null keys never do; for example fr_stage and
        // user_level match while level does not.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return "user_level".equals(key)
                || "_current_level".equals(key)
                || key.startsWith("fr_");
    }

    /**
     * Events on the EventFilter list are dropped before any fields are built; otherwise the event
     * is queued and flush is requested straight away.
     */
    public static void trackEvent(String eventId, Map<String, Object> properties) {
        if (!initialized) {
            if (DebugFlags.isDebugEnabled()) {
                log("统计SDK未初始化，准备预初始化新事件");
            }
            preInit(UserAppHelper.getApplication());
        }
        if (isFiltered(eventId)) {
            if (DebugFlags.isDebugEnabled()) {
                NDLog.warn("COM-NDStatisticHelper", eventId + "在过滤名单中，不上报");
            }
            return;
        }
        JSONObject eventDetailObj = buildCommonParams(UserAppHelper.getApplication(), properties);
        StatisticsManager.getInstance().addEvent(eventId, eventDetailObj);
        StatisticsManager.getInstance().flush();
    }

    public static void updateUserInfo(String json) {
        // Drops the update until initUserInfo has run; otherwise passes json with trigger type 0,
        // replacing any trigger type set earlier.
        if (!userInfoInitialized) {
            logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
            return;
        }
        setUserInfo(0, json);
    }

    /**
     * Builds the per-event field set and then merges the caller's properties into it. inputObject
     * may be a JSONObject or a Map; anything else, including null, adds nothing. A JSONException
     * stops filling and returns the fields added so far.
     */
    private static JSONObject buildCommonParams(Context context, Object inputObject) {
        int userDay = AppConfig2.getLauncherDays(context);
        boolean systemDateAbnormal = LaunchDayTracker.getInstance().isSystemDateAbnormal(userDay);
        Map<String, Object> deviceInfo = DeviceInfoCollector.getInstance(context)
                .getDeviceInfo();
        JSONObject pObject = new JSONObject();
        try {
            pObject.put("_day", userDay);
            pObject.put("network_status", NetworkUtils.getNetworkType(context));
            // The extra day counters are added only when LaunchDayTracker reports an abnormal
            // system date for this launch-day count.
            if (systemDateAbnormal) {
                int userDayV2 = LaunchDayTracker.getInstance().updateDayCount(userDay);
                int user24h = LaunchDayTracker.getInstance().getLaunchDayCount(userDay);
                pObject.put("user_day", userDayV2);
                pObject.put("user_24h", user24h);
            }
            // In non-register mode OS version, carrier and network type travel with each event,
            // because buildGlobalProps adds _os_ver and _carrier only in register mode.
            if (!isUserRegister()) {
                pObject.put("_app_ver", UserAppHelper.getUserAgent(context));
                pObject.put("_os_ver", deviceInfo.get("_os_ver"));
                pObject.put("_carrier", deviceInfo.get("_carrier"));
                pObject.put("_network_type", DeviceInfoCollector.getInstance(context).getNetworkType());
            } else {
                pObject.put("_app_ver", UserAppHelper.getUserAgent(context));
                // Active time comes from the saved live time read as a long, with 0L passed as the
                // fallback.
                pObject.put("_active_duration",
                        PriceFormatter.getLong(
                                OnlineTimeAgent.getInstance().readSavedLiveTime(), 0L));
            }

            // Account, server, server group and resource version ids are added only when
            // non-empty, so absent values leave no key at all.
            String accountId = DevicesUtils.getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                pObject.put("_account_id", accountId);
            }
            String serverId = DevicesUtils.getServerId();
            if (!TextUtils.isEmpty(serverId)) {
                pObject.put("_server_id", serverId);
            }
            String serverGroupId = DevicesUtils.getServerGroupId();
            if (!TextUtils.isEmpty(serverGroupId)) {
                pObject.put("_server_group_id", serverGroupId);
            }

            String resourceVersion = DevicesUtils.getResourceVersion();
            if (!TextUtils.isEmpty(resourceVersion)) {
                pObject.put("_resource_version", resourceVersion);
            }

            // VPN state is read fresh for each event rather than cached.
            pObject.put("_is_vpn", NetworkUtils.getInstance().isVpn(context));

            String segLabel = RemoteConfig.getString("GetUserSegmentationLabel");
            if (!TextUtils.isEmpty(segLabel)) {
                pObject.put("user_segmentation_label", segLabel);
            }

            // Caller properties go in last: a JSONObject is merged through JsonUtils.merge, a Map
            // goes through putAllProperties and toJsonValue.
            if (inputObject instanceof JSONObject) {
                JsonUtils.merge((JSONObject) inputObject, pObject);
            } else if (inputObject instanceof Map) {
                putAllProperties((Map<String, Object>) inputObject, pObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pObject;
    }

    /**
     * Called after a successful upload for the given protocol: returns that protocol to the
     * primary host with a zero failure count. Does nothing while switching is off and ignores
     * names other than event and ads.
     */
    private static void resetRequestCount(String host) {
        if (!isHostSwitchOn()) {
            log("当前不支持HOST切换");
            return;
        }
        if ("event".equals(host)) {
            eventRequestCount = 0;
            eventUseBackupHost = false;
            log("[EVENT] 重置请求");
        } else if ("ads".equals(host)) {
            adsRequestCount = 0;
            adsUseBackupHost = false;
            log("[ADS] 重置请求");
        }
    }

    /**
     * Builds the device and channel fields shared by all daily props; called by init. A
     * JSONException stops filling and returns what was added so far.
     */
    private static JSONObject buildGlobalProps(Context context) {
        Map<String, Object> deviceInfo = DeviceInfoCollector.getInstance(context)
                .getDeviceInfo();

        String macAddress = DevicesUtils.getMacAddress(context);
        String androidId = DevicesUtils.getAndroidId();
        String imei = DevicesUtils.getImei();
        String imsi = DevicesUtils.getImsi();
        String deviceSerialNumber = DevicesUtils.getDeviceSn();
        long installTime = ChannelChecker.getInstance().getInstallTime(context);
        // The install time from ChannelChecker is formatted with the first-open date format and
        // sent as _fst_open_time.
        String appFirstOpenTime = DateFormats.getFirstOpenFormat().format(new Date(installTime));
        String language = DevicesUtils.getLanguage(context);
        boolean isRooted = DevicesUtils.isRooted();
        boolean isTablet = DevicesUtils.isTablet(context);
        float zoneOffset = ConfigLimiter.getZoneOffset();
        JSONObject globalProps = new JSONObject();
        try {
            // In SDK-type apps the biz id is the app key; otherwise it is the region code,
            // matching the choice made in getBaseProps.
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                globalProps.put(NDKeys.KEY_BIZ_ID, UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
            } else {
                globalProps.put(NDKeys.KEY_BIZ_ID, UserAppHelper.getRegionCode());
            }
            globalProps.put("_dev_id", DevicesUtils.getDeviceId(false));
            // _user_id is set to an empty string.
            globalProps.put("_user_id", "");
            globalProps.put("_mfr", deviceInfo.get("_mfr"));
            globalProps.put("_brand", deviceInfo.get("_brand"));
            globalProps.put("_ori_chnl", UserAppHelper.getChannelId());
            globalProps.put("_chnl2_flag", ChannelUtil.getInstance().getAppChannel());
            globalProps.put("_chnl", UserAppHelper.getChannelName());
            globalProps.put("_pkg", UserAppHelper.getAppSign(context));

            globalProps.put("_mac", macAddress);
            globalProps.put("_ad_id", getAdzAppId());
            globalProps.put("_imei", imei);
            globalProps.put("_imsi", imsi);
            globalProps.put("_devsn", deviceSerialNumber);
            globalProps.put("_andr_id", androidId);
            globalProps.put("_chnl_group", ChannelUtil.getInstance().getChannelGroup());
            globalProps.put("_zone_offset", zoneOffset);
            // In register mode version, OS and carrier are sent once here; in the other mode
            // buildCommonParams adds them to each event instead.
            if (isUserRegister()) {
                globalProps.put("_app_ver", UserAppHelper.getUserAgent(context));
                globalProps.put("_os_ver", deviceInfo.get("_os_ver"));
                globalProps.put("_carrier", deviceInfo.get("_carrier"));
            }
            globalProps.put("_chnl_flag", ChannelUtil.getInstance().getCachedFirstChannel());
            globalProps.put("_chnl_country", ChannelUtil.getInstance().getRegion());
            globalProps.put("_chnl_azb", ChannelUtil.getInstance().getCachedChannelCode());
            globalProps.put("_chnl_ab", ChannelUtil.getInstance().getCachedChannelId());
            globalProps.put("opengl_es_type", OpenGlUtils.getGlEsType(context));
            globalProps.put("_lang", language);
            // Tablet and rooted flags are sent as 1 or 0 rather than as booleans.
            globalProps.put("_if_tablet", isTablet ? 1 : 0);
            globalProps.put("_is_broken", isRooted ? 1 : 0);
            globalProps.put("_fst_open_time", appFirstOpenTime);

            // SDK-type apps mark their data with proxy "1", as getUserProps does.
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                globalProps.put("proxy", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return globalProps;
    }

    /**
     * Counts a failed upload and flips the protocol to the other host when the count reaches the
     * current host's threshold. With defaults 2 and 0: failures on the primary move the count
     * 0→1→2, the third failure flips to backup and resets it; the first failure on backup (0 ≥ 0)
     * flips back.
     */
    private static void switchHostIfNeeded(String host) {
        if (!isHostSwitchOn()) {
            log("当前不支持HOST切换");
            return;
        }
        if ("event".equals(host)) {
            log("[EVENT] gonna match.");
            // The threshold depends on the host in use: the hz count on the primary, the xjp count
            // on the backup.
            int threshold = eventUseBackupHost ? getRetryCountXjp() : getRetryCountHz();
            if (eventRequestCount >= threshold) {
                // XOR with true toggles between primary and backup.
                eventUseBackupHost ^= true;
                eventRequestCount = 0;
                log("[EVENT] 常规域名请求次数达到阈值，即将切换备用请求");
            } else {
                eventRequestCount++;
                log("[EVENT] 域名请求次数未达到阈值，继续请求");
            }
        } else if ("ads".equals(host)) {
            log("[ADS] gonna match.");
            int threshold = adsUseBackupHost ? getRetryCountXjp() : getRetryCountHz();
            if (adsRequestCount >= threshold) {
                adsUseBackupHost ^= true;
                adsRequestCount = 0;
                log("[ADS] 常规域名请求次数达到阈值，即将切换备用请求");
            } else {
                adsRequestCount++;
                log("[ADS] 域名请求次数未达到阈值，继续请求");
            }
        }
    }

    public static void flushPending() {
        if (initialized) {
            // No-op before initSdk has finished.
            StatisticsManager.getInstance().sendPending();
        }
    }

    /**
     * Pairs with isVersionChanged: that method only reads and sets triggerType, this one stores
     * the current version, so a change keeps being reported until this runs.
     */
    private static void checkVersionChange(Context context) {
        String saved = getSavedRequestVersion(context);
        String current = UserAppHelper.getUserAgent(context);
        if (saved == null || !saved.equals(current)) {
            saveRequestVersion(context, current);
        }
    }

    private static void log(String message) {
        // Logs under the shared statistics tag through DebugFlags.
        DebugFlags.logDebug("COM-NDStatisticHelper", message);
    }

    /**
     * Stores key and value in the manager and in preferences before trying to send them; if user
     * info is not initialised yet, the send is skipped but the value is kept.
     */
    public static void setUserProperty(String key, String value) {
        UserInfoManager.getInstance()
                .putProperty(key, value);
        saveTempProps();
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            updateUserInfo(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * json must be a JSON object string; on a parse error nothing is stored or sent, and only a
     * log line is written.
     */
    public static void setUserInfoJson(String json) {
        try {
            JSONObject userProps = new JSONObject(json);
            UserInfoManager.getInstance()
                    .putProperties(userProps);
            saveTempProps();
            updateUserInfo(json);
        } catch (JSONException e) {
            logUserInfo("Set User Info Json Parse fail. ");
        }
    }

    static void logUserInfo(String message) {
        // User-info logs use a separate tag so they can be filtered apart from event logs.
        DebugFlags.logDebug("COM-NDStatisticHelper【User Info】", message);
    }

    /** 应用实例信息（Firebase 实例 ID 等）作为用户属性上报 */
    public static void sendInstanceInfo(String json) {
        setUserInfoJson(json);
    }

    public static void clearUserInfo() {
        // Only triggers a submit of the current user info; no state in this class is cleared.
        UserInfoManager.getInstance()
                .submit();
    }

    public static void flushUserData() {
        if (initialized) {
            // Requests a manager flush; no-op before initSdk has finished.
            StatisticsManager.getInstance().flush();
        }
    }

    /**
     * Delegates to EventFilter; used by trackEvent and trackEventAt only.
     */
    private static boolean isFiltered(String eventId) {
        return EventFilter.getInstance().isFiltered(eventId);
    }

    private static int getRetryCountHz() {
        // Reads nds_host_retry_count_hz_android once with default 2.
        if (retryCountHz == -1) {
            retryCountHz = PriceFormatter.getInt(AppConfig2.getOnlineConfigParams("nds_host_retry_count_hz_android"),
                    2);
        }
        return retryCountHz;
    }

    /**
     * Deep-converts a value to org.json form, recursing into nested structures; null becomes
     * JSONObject.NULL. Example: a Map holding key "a" with List [1, 2] becomes {"a":[1,2]}, and an
     * int[]{3, 4} becomes [3,4].
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        // Existing JSON objects and arrays are rebuilt element by element, so later changes to the
        // caller's object do not reach the queued event.
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            JSONObject copy = new JSONObject();
            for (Iterator<String> it = source.keys(); it.hasNext(); ) {
                String key = it.next();
                copy.put(key, toJsonValue(source.get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                copy.put(toJsonValue(source.get(i)));
            }
            return copy;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Entries with a null key are skipped; other keys are turned into their
                // String.valueOf form, so key 7 becomes "7".
                if (entry.getKey() != null) {
                    json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                }
            }
            return json;
        }
        if (value instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                json.put(toJsonValue(item));
            }
            return json;
        }
        // Reflection covers primitive arrays such as int[] that are neither Iterable nor Object[].
        if (value.getClass().isArray()) {
            JSONArray json = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                json.put(toJsonValue(Array.get(value, i)));
            }
            return json;
        }
        // JSONObject.wrap handles numbers, strings, booleans and similar values and returns null
        // for types it cannot wrap; those are sent as their String.valueOf text.
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? String.valueOf(value) : wrapped;
    }

    /**
     * Returns (has a user-level key, every key is user-level). {"user_level":3} gives (true,
     * true); {"coins":5} gives (false, false); {"fr_a":1,"coins":5} stops at the second key with
     * (true, false).
     */
    private static Pair<Boolean, Boolean> splitUserLevelKeys(JSONObject source) {
        boolean hasUserLevelKey = false;
        boolean hasOtherKey = false;
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            if (isUserLevelKey(it.next())) {
                hasUserLevelKey = true;
            } else {
                hasOtherKey = true;
            }
            if (hasUserLevelKey && hasOtherKey) {
                return new Pair<Boolean, Boolean>(Boolean.TRUE, Boolean.FALSE);
            }
        }
        return new Pair<Boolean, Boolean>(hasUserLevelKey, !hasOtherKey);
    }

    /**
     * Sets triggerType as a side effect: 1 when no version has been saved, 5 when the saved
     * version differs from the current one; returns false and leaves it unchanged otherwise.
     */
    private static boolean isVersionChanged(Context context) {
        String saved = getSavedRequestVersion(context);
        String current = UserAppHelper.getUserAgent(context);

        if (saved == null) {
            triggerType = 1;
            return true;
        }
        if (!saved.equals(current)) {
            triggerType = 5;
            return true;
        }
        return false;
    }

    /**
     * Builds globalProps before the manager starts, so daily props created afterwards contain
     * them. init does not set initialized; that flag comes only from initSdk.
     */
    public static void init(Context context) {
        log("正式初始化SDK");
        globalProps = buildGlobalProps(context);
        log("全局属性加载完成 " + globalProps.toString());

        StatisticsManager.getInstance().init(context);
        initUserInfo(context);
        NetInfoUtils.getInstance().start();
    }

    private static int getRetryCountXjp() {
        // Reads nds_host_retry_count_xjp_android once with default 0; with 0 the first failure on
        // the backup host sends traffic back to the primary.
        if (retryCountXjp == -1) {
            retryCountXjp = PriceFormatter.getInt(AppConfig2.getOnlineConfigParams("nds_host_retry_count_xjp_android"), 0);
        }
        return retryCountXjp;
    }

    /**
     * The protocol name from the upload service is passed straight on, so only "event" and "ads"
     * affect host state.
     */
    static void onRequestFailed(String bizName) {
        switchHostIfNeeded(bizName);
    }

    /**
     * Called from getBaseProps right after the trigger type has been written.
     */
    static void onUserInfoSent() {
        resetTriggerType();
    }

    /**
     * Installs every provider on StatisticsManager and sets initialized last, so a track call
     * arriving during setup blocks on the class lock instead of seeing a half-configured manager.
     */
    public synchronized static void initSdk(final Context context) {
        if (initialized) {
            return;
        }
        NDLog.setDebugMode(UserAppHelper.getDebugMode());
        // NDConfig is disabled when isUserRegisterEvent is false and left untouched otherwise.
        if (!isUserRegister()) {
            NDConfig config = NDConfig.getInstance(context);
            if (config != null) {
                config.setEnabled(false);
            }
        }

        // The interval is read from online config on first request, default 30000, and then cached
        // in sendInterval for the rest of the process.
        StatisticsManager.getInstance().setIntervalProvider(new StatisticsManager.SendIntervalProvider() {
            @Override
            public int getInterval() {
                if (StatisticHelper2.getSendInterval() == -1) {
                    int dateNew = PriceFormatter.getInt(AppConfig2.getOnlineConfigParams("ndstatistics_send_interval"), 30000);
                    if (dateNew != StatisticHelper2.getSendInterval()) {
                        sendInterval = dateNew;
                        log("当前最新的 NDS 请求间隔即将生效 = " + dateNew);
                    }
                }

                return StatisticHelper2.getSendInterval();
            }
        });
        // Supplies RemoteConfig's server time as the manager's delay value.
        StatisticsManager.getInstance().setDelayProvider(new StatisticsManager.DelayProvider() {
            @Override
            public long getDelay() {
                return RemoteConfig.getServerTime();
            }
        });
        // Delegates to getPkgMaxSize, which caches the online limit.
        StatisticsManager.getInstance().setMaxSizeProvider(new StatisticsManager.MaxSizeProvider() {
            @Override
            public int getMaxSize() {
                return StatisticHelper2.getPkgMaxSize();
            }
        });

        // The APM support flag is read once here and passed to the reporter.
        boolean apmSupported = BuglyFacade.isApmSupported();
        // Builds the daily property object: globalProps merged first, then date, ids, install
        // data, carrier and network details put on top.
        StatisticsManager.getInstance().initReporter(context, apmSupported, new StatisticsManager.UserInfoProvider() {
            @Override
            public JSONObject getDailyProps() {
                // Both dates use the Asia/Shanghai zone, so near midnight _date can differ from
                // the device's local date.
                TimeZone chinaTZ = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                dateFormat.setTimeZone(chinaTZ);
                String date = dateFormat.format(new Date());

                SimpleDateFormat installDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
                long installTime = UserAppHelper.getStartTime();
                installDateFormat.setTimeZone(chinaTZ);
                String installDate = installDateFormat.format(new Date(installTime));

                String oaid = DevicesUtils.getOaid();
                // Missing OAID and GAID are sent as empty strings, whereas getUserProps drops
                // empty ids through emptyToNull.
                if (oaid == null) {
                    oaid = "";
                }
                String gaid = GaidHelper.getInstance().getGaid();
                if (gaid == null) {
                    gaid = "";
                }

                String appsflyerId = UnionIdUtils.getAppsflyerId(context);

                JSONObject dailyInfo = new JSONObject();
                try {
                    // Fields put after this merge replace any same-named value from globalProps,
                    // so _carrier here wins over the global one.
                    JsonUtils.merge(globalProps, dailyInfo);
                    dailyInfo.put("_date", date);
                    dailyInfo.put("_oaid", oaid);
                    dailyInfo.put("_inst_ver", AppConfig2.getInstallVersion(context));
                    dailyInfo.put("_fst_time", installDate);
                    dailyInfo.put("_gaid", gaid);
                    String carrier = DevicesUtils.getCarrier();
                    // An empty carrier is reported as "UNKNOWN" rather than left out.
                    if (!TextUtils.isEmpty(carrier)) {
                        dailyInfo.put("_carrier", carrier);
                    } else {
                        dailyInfo.put("_carrier", "UNKNOWN");
                    }
                    dailyInfo.put("afid", appsflyerId);

                    // 上报网络详细信息
                    NetInfoUtils netUtils = NetInfoUtils.getInstance();
                    // Background restriction and signal strength are reported for every transport
                    // type.
                    dailyInfo.put("net_restrict_bg", netUtils.getRestrictBackgroundStatus());
                    dailyInfo.put("net_signal_dbm", netUtils.getSignalStrengthDbm());

                    // Wi-Fi level and RSSI are added only when the transport type is exactly
                    // "WiFi".
                    if ("WiFi".equals(netUtils.getTransportType())) {
                        dailyInfo.put("net_wifi_level", netUtils.getWifiLevel());
                        dailyInfo.put("net_wifi_rssi", netUtils.getWifiRssi());
                    }

                    //cellular_signal_level
                    dailyInfo.put("net_cell_level", netUtils.getCellularSignalLevel());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return dailyInfo;
            }
        }, new RemoteService() {
            @Override
            public String send(String url, String data, boolean overrideSSL, SSLSocketFactory socketFactory, String protocol)
                    throws IOException, JSONException, ServiceUnavailableException {
                // When NDS_SEND_TO_TEST_SERVER is set, the chosen host is later replaced by the
                // test server and the body goes out unencrypted.
                boolean toTestServer = PayConstantReader.getBooleanConstant("NDS_SEND_TO_TEST_SERVER", false);
                boolean isHostSwitcherFlagOn = isHostSwitchOn();
                if (DebugFlags.isDebugEnabled()) {
                    log("current biz_id before upload, bizName: " + protocol + ", isHostSwitcherFlagOn: " + isHostSwitcherFlagOn + ", url: " + url + " , param:" + data);
                }

                // With switching off, every protocol goes to the primary host and data is sent
                // unchanged.
                if (!isHostSwitcherFlagOn) {
                    url = "https://event.nds-report.example:8607/EventStatServ/reportByBody.do";
                } else if ("event".equals(protocol)) {
                    // With switching on, data must be a JSON object; the chosen host is also
                    // written into the payload as _producer_domain.
                    JSONObject dataObj = new JSONObject(data);
                    if (eventUseBackupHost) {
                        url = "https://ga-event.nds-report.example:8707/EventStatServ/reportByBody.do";
                        dataObj.put("_producer_domain", "https://ga-event.nds-report.example:8707");
                        data = dataObj.toString();
                    } else {
                        url = "https://event.nds-report.example:8607/EventStatServ/reportByBody.do";
                        dataObj.put("_producer_domain", "https://event.nds-report.example:8607");
                        data = dataObj.toString();
                    }
                } else if ("ads".equals(protocol)) {
                    JSONObject dataObj = new JSONObject(data);
                    if (adsUseBackupHost) {
                        url = "https://ga-event.nds-report.example:8707/EventStatServ/reportByBody.do";
                        dataObj.put("_producer_domain", "https://ga-event.nds-report.example:8707");
                        data = dataObj.toString();
                    } else {
                        url = "https://event.nds-report.example:8607/EventStatServ/reportByBody.do";
                        dataObj.put("_producer_domain", "https://event.nds-report.example:8607");
                        data = dataObj.toString();
                    }
                } else {
                    url = "https://event.nds-report.example:8607/EventStatServ/reportByBody.do";
                    log("match bizId nothing");
                }

                if (DebugFlags.isDebugEnabled()) {
                    log("final url is ==" + url + ",param is ==" + data);
                }

                // Applied after host selection, so it replaces whichever host was chosen; a
                // _producer_domain already added to data stays.
                if (toTestServer) {
                    url = PayConstantReader.getStringConstant("NDS_EVENT_TEST_SERVER", "") + "/EventStatServ/reportByBody.do";
                }

                // toTestServer doubles as overrideSSL, turning off encryption, and the switch flag
                // selects the apiVer in buildRequestBody.
                Object result = postAndWait(context, url, data, toTestServer,
                        isHostSwitcherFlagOn);
                if (result != null) {
                    if (result instanceof String) {
                        // In register mode the response must be JSON with code and msg: unparsable
                        // JSON throws ServiceUnavailableException, and a missing field throws
                        // JSONException out of send. Otherwise the raw response string is used as
                        // the code.
                        if (isUserRegister()) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject((String) result);
                            } catch (JSONException e) {
                                logUserInfo("request successful， but response is not valid date format.");
                                throw new ServiceUnavailableException("Service unavailable");
                            }
                            result = jsonObj.getString("code");
                            String desc = jsonObj.getString("msg");
                            if (DebugFlags.isDebugEnabled() && !TextUtils.isEmpty(desc)) {
                                NDLog.error("COM-NDStatisticHelper", "【紧急】存在事件未注册，请联系对应添加该事件的开发。！！！，事件信息 = " + desc);
                            }
                        }
                        // Codes -3, -2, -1 and 0 count as success: "0" resets the host counters
                        // and returns {code:0}, while "5" or text that getInt cannot read (10 is
                        // its second argument) counts a failure and throws.
                        int resultCode = PriceFormatter.getInt(result, 10);
                        if (resultCode == -3 || resultCode == -2 || resultCode == -1 || resultCode == 0) {
                            resetRequestCount(protocol);
                            if (DebugFlags.isDebugEnabled()) {
                                log("Request successful res code is==" + resultCode);
                            }
                            return "{code:0}";
                        } else {
                            onRequestFailed(protocol);
                            log("request successful， but code is not valid");
                            throw new ServiceUnavailableException("Service unavailable");
                        }
                    } else {
                        // A non-string result falls through to the failure path below.
                        log("Request successful but res fail");
                    }
                } else {
                    log("Bad Request");
                }
                // Null and non-string results both end here: one failure is counted and the
                // manager is told the service is unavailable.
                onRequestFailed(protocol);
                throw new ServiceUnavailableException("Service unavailable");
            }
        });

        initialized = true;
    }

    /**
     * Reads the isUserRegisterEvent constant once, default true, and caches it for the process.
     */
    private static boolean isUserRegister() {
        if (userRegister == null) {
            userRegister = PayConstantReader.getBooleanConstant("isUserRegisterEvent", true);
        }
        return userRegister;
    }

    /**
     * Returns null when no version has been saved yet, which isVersionChanged maps to trigger type
     * 1.
     */
    private static String getSavedRequestVersion(Context context) {
        return SharedPreferencesUtil.getInstance()
                .getStringWithTag("NSStatistics_StatisticHelper", "Request_Version_Key", null);
    }

    /**
     * Reads the persisted custom properties back from preferences into a map; an empty stored
     * string gives an empty map.
     */
    public static Map<String, Object> getUserDefinedProps() {
        Map<String, Object> stat = new ArrayMap<String, Object>();
        try {
            String tempUser = SharedPreferencesUtil.getInstance().getString("NDS_USE_TEMP_PROPS", "");
            JSONObject jsonObject;
            if (TextUtils.isEmpty(tempUser)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(tempUser);
            }
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = jsonObject.get(key);
                // Keys longer than 100 characters are skipped.
                if (key.length() > 100)// 属性名字大于100
                    continue;

                // Strings longer than 100 characters are skipped, and only String, Integer, Float
                // and Boolean values are kept; other types such as Long, Double, nested objects or
                // arrays are left out.
                if (value instanceof String && ((String) value).length() > 100) {
                    continue;
                } else if (value instanceof String || value instanceof Integer || value instanceof Float
                        || value instanceof Boolean) {
                    stat.put(key, value);
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed stored JSON, returns whatever was collected before
            // it.
            log("getUserDefinedProperties exception: " + e.getMessage());
        }
        return stat;
    }

    /**
     * Enables UserInfoManager and registers four providers: base props, user props, version
     * checking and the upload service. userInfoInitialized is set last, so updateUserInfo only
     * submits once all of them are in place.
     */
    static void initUserInfo(final Context context) {
        UserInfoManager.getInstance()
                .setEnabled(true);
        UserInfoManager.getInstance()
                .init(context, new UserInfoManager.BasePropsProvider() {
                    @Override
                    public JSONObject getBaseProps() {
                        // Identity fields sent with each user-info request; the trigger type is
                        // consumed here and reset to 0, so each reason is reported with one
                        // request only.
                        JSONObject baseJson = new JSONObject();
                        try {
                            baseJson.put("_dev_id", DevicesUtils.getDeviceId(false));
                            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                                baseJson.put(NDKeys.BIZ_ID, UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
                            } else {
                                baseJson.put(NDKeys.BIZ_ID, UserAppHelper.getRegionCode());
                            }
                            baseJson.put("apiver", "3.6");
                            //用于指定触发上传用户信息请求的原因类型
                            baseJson.put("_trigger_type", triggerType);
                            //已使用完毕标志重置值
                            onUserInfoSent();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return baseJson;
                    }
                }, new UserInfoManager.UserPropsProvider() {
                    @Override
                    public JSONObject getUserProps() {
                        // Builds a full snapshot of device and install attributes. Empty ids
                        // become null through emptyToNull, so JSONObject.put removes those keys
                        // instead of sending empty strings.
                        JSONObject userInfo = new JSONObject();
                        userInfoObject = userInfo;
                        String mac = emptyToNull(DevicesUtils.getMacAddress(context));
                        String imei = emptyToNull(DevicesUtils.getImei());
                        String imsi = emptyToNull(DevicesUtils.getImsi());
                        String afid = emptyToNull(UnionIdUtils.getAppsflyerId(context));
                        String gaid = emptyToNull(GaidHelper.getInstance().getGaid());
                        String flag = emptyToNull(ChannelUtil.getInstance().getCachedFirstChannel());
                        String flag2 = emptyToNull(ChannelUtil.getInstance().getAppChannel());
                        // The region flag is not passed through emptyToNull, so an empty region is
                        // sent as "".
                        String flagCountry = ChannelUtil.getInstance().getRegion();
                        String flagAzb = emptyToNull(ChannelUtil.getInstance().getCachedChannelCode());
                        String flagAb = emptyToNull(ChannelUtil.getInstance().getCachedChannelId());
                        String oaId = emptyToNull(DevicesUtils.getOaid());
                        String cpuAbi = emptyToNull(DevicesUtils.getCpuAbi());
                        DateFormat dateFormat = DateFormats.getInstallTimeFormat();
                        String installDate = dateFormat.format(new Date(UserAppHelper.getStartTime()));
                        String glEsType = OpenGlUtils.getGlEsType(context);
                        boolean isRooted = DevicesUtils.isRooted();
                        // The checksum of the installed APK file is sent as pkg_md5.
                        String apkChecksum = DevicesUtils.getMd5(DevicesUtils.getApkFile(UserAppHelper.getApplication()));
                        Map<String, Object> deviceInfo = DeviceInfoCollector.getInstance(context).getDeviceInfo();
                        try {
                            userInfo.put("_pkg", UserAppHelper.getAppSign(context));
                            userInfo.put("_app_version", UserAppHelper.getUserAgent(context));
                            userInfo.put("_chnl", UserAppHelper.getChannelName());
                            userInfo.put("_manufacturer", deviceInfo.get("_mfr"));
                            userInfo.put("_brand", deviceInfo.get("_brand"));
                            userInfo.put("afid", afid);
                            userInfo.put("lang", LocaleUtils.getInstance().getLanguage(context));
                            userInfo.put("zone", DevicesUtils.getTimeZone(context));
                            userInfo.put("_ad_id", getAdId());
                            userInfo.put("_andr_id", DevicesUtils.getAndroidId());
                            userInfo.put("_dev_model", deviceInfo.get("_dev_model"));
                            userInfo.put("_imei", imei);
                            userInfo.put("_imsi", imsi);
                            userInfo.put("_inst_time", installDate);
                            userInfo.put("_inst_ver", AppConfig2.getInstallVersion(context));
                            userInfo.put("_mac", mac);
                            userInfo.put("_ori_chnl", UserAppHelper.getChannelId());
                            // _os_type is 3 when the play-experience check is enabled and 1
                            // otherwise.
                            userInfo.put("_os_type", PlayExperienceChecker.isPlayExperienceEnabled() ? 3 : 1
                            );
                            userInfo.put("_dev_type", 1);
                            userInfo.put("_os_version", deviceInfo.get("_os_ver"));
                            userInfo.put("_region", DevicesUtils.getRegion(context));

                            userInfo.put("_gaid", gaid);
                            userInfo.put("_chnl_flag", flag);
                            userInfo.put("_chnl2_flag", flag2);
                            userInfo.put("_chnl_country", flagCountry);
                            userInfo.put("_chnl_azb", flagAzb);
                            userInfo.put("_chnl_ab", flagAb);
                            userInfo.put("_chnl_group", ChannelUtil.getInstance().getChannelGroup());

                            userInfo.put("_oaid", oaId);
                            userInfo.put("_cpu_abi", cpuAbi);
                            userInfo.put("_cpu_num", DevicesUtils.getCpuCount());
                            // Total memory divided by 1024 * 1024 and cast to int, so 4294967296
                            // becomes 4096.
                            userInfo.put("_memory_size",
                                    (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
                            userInfo.put("opengl_es_type", glEsType);
                            userInfo.put("is_system_rooted", isRooted ? 1 : 0);
                            userInfo.put("pkg_md5", apkChecksum);

                            userInfo.put("_screen_width", deviceInfo.get("_scr_width"));
                            userInfo.put("_screen_height", deviceInfo.get("_scr_height"));

                            // A day count of -1 leaves user_day out.
                            int userDayPlayer = LaunchDayTracker.getInstance().getDayCount(context);
                            if (userDayPlayer != -1) {
                                userInfo.put("user_day", userDayPlayer);
                            }

                            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                                userInfo.put("proxy", "1");
                            }

                            // Device level, CPU max frequency and hardware model are added only
                            // when DeviceLevelUtils reports the data available.
                            if (!DeviceLevelUtils.isUnavailable(context)) {
                                //设备等级
                                userInfo.put("DeviceLevel", DeviceLevelUtils.getDeviceLevel(context));
                                //设备的最大频率
                                userInfo.put("cpu_max_freq", DeviceLevelUtils.getCpuMaxFreq());
                                //硬件特征
                                userInfo.put("hardware_model", DeviceLevelUtils.getHardwareModel());
                            }

                            // Merges the latest setUserInfo payload into this snapshot once, then
                            // clears it under the same lock setUserInfo holds, so a payload is not
                            // merged twice or lost between the check and the clear.
                            synchronized (StatisticHelper2.class) {
                                if (pendingUserInfo != null && pendingUserInfo.length() > 0) {
                                    JsonUtils.merge(pendingUserInfo, userInfo);
                                    clearPendingUserInfo();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return userInfo;
                    }
                }, new UserInfoManager.VersionChecker() {
                    @Override
                    public boolean needsVersionCheck() {
                        // Reports a version change and records its trigger type; onVersionCheck
                        // then stores the current version.
                        return isVersionChanged(context);
                    }

                    @Override
                    public void onVersionCheck() {
                        checkVersionChange(context);
                    }
                }, new RemoteService() {
                    // Uploads user info as a signed form to the user-info endpoint, or to the test
                    // server when NDS_SEND_TO_TEST_SERVER is set, and maps the response code to
                    // success or ServiceUnavailableException.
                    @Override
                    public String send(String url, String data, boolean overrideSSL, SSLSocketFactory socketFactory,
                                       String protocol) throws IOException, JSONException,
                            RemoteService.ServiceUnavailableException {
                        String result = "";
                        boolean toTestServer = PayConstantReader.getBooleanConstant("NDS_SEND_TO_TEST_SERVER", false);
                        if (toTestServer) {
                            url = PayConstantReader.getStringConstant("NDS_INFO_TEST_SERVER", "") + "/UserStatServ/reportV2";
                        } else {
                            url = "https://event.nds-report.example:8607/UserStatServ/reportV2";
                        }
                        logUserInfo("Current request url is ==" + url + ",param is ==" + data);
                        // Unlike event uploads, no host switching or _producer_domain applies
                        // here, and a test-server upload skips encryption.
                        Object postResult = postForm(context, url, data, toTestServer);
                        if (postResult != null) {
                            if (postResult instanceof String) {
                                JSONObject jsonObj;
                                try {
                                    jsonObj = new JSONObject((String) postResult);
                                } catch (JSONException e) {
                                    logUserInfo("request successful， but response is not valid date format.");
                                    throw new ServiceUnavailableException("Service unavailable");
                                }
                                // A response without code or msg throws JSONException out of send.
                                String code = jsonObj.getString("code");
                                String desc = jsonObj.getString("msg");

                                // Codes 0000, 3009, 3001 and 9999 count as success and return
                                // {code:0}; any other code throws at once. A 3001 with a non-empty
                                // msg is also logged as an error.
                                switch (code) {
                                    case "0000":
                                    case "3009":
                                    case "3001":
                                    case "9999":
                                        if ("3001".equals(code) && !TextUtils.isEmpty(desc)) {
                                            NDLog.error("COM-NDStatisticHelper", "【紧急】用户属性接口存在报错信息，请根据报错信息联系对应开发。！！！，报错信息 = " + desc);
                                        }
                                        logUserInfo("Request successful res code is==" + code);
                                        result = "{code:0}";
                                        break;
                                    default:
                                        logUserInfo("request successful， but code is not valid");
                                        throw new ServiceUnavailableException("Service unavailable");
                                }
                            } else {
                                logUserInfo("Request successful but res fail");
                            }
                        } else {
                            logUserInfo("Bad Request");
                        }
                        // result is still "" for null or non-string responses, which end as
                        // ServiceUnavailableException.
                        if (!"".equals(result)) {
                            return result;
                        } else {
                            throw new ServiceUnavailableException("Service unavailable");
                        }
                    }
                });

        userInfoInitialized = true;
    }

    /**
     * Wraps the event payload with an API version, the encoded data and its signature. Register
     * mode uses 4.0 with host switching on and 3.8 with it off; the other mode always uses 3.5. If
     * encoding or signing throws, the body keeps only the fields put before the failure.
     */
    private static String buildRequestBody(String data, boolean isSwitched) {
        JSONObject bodyObj = new JSONObject();
        String apiVer = "";
        if (isUserRegister()) {
            if (isSwitched) {
                apiVer = "4.0";
            } else {
                apiVer = "3.8";
            }
        } else {
            apiVer = "3.5";
        }
        if (DebugFlags.isDebugEnabled()) {
            log("【NDStatistic】 Current Use Api Version = " + apiVer);
        }
        try {
            bodyObj.put("apiVer", apiVer);
            bodyObj.put("ENCODE_DATA", EncodeUtils.encode(data));
            String sign = EncodeUtils.sign(data);
            bodyObj.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyObj.toString();
    }

    /**
     * Same blocking pattern as postAndWait, but the payload goes out as form fields from
     * buildSignedParams instead of a JSON body, with no apiVer; returns null on interruption or
     * request failure.
     */
    private static Object postForm(Context context, String url, final String data, boolean overrideSSL) {
        RequestFuture<String> future = RequestFuture.newFuture();
        BizStringRequest request = new BizStringRequest(Request.Method.POST, url, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.EVENT.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return !overrideSSL;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return buildSignedParams(data);
            }
        };
        request.setTag("NDStatisticsThread");
        // 5000 ms timeout with no retries, as for event uploads.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        VolleySingleton.getInstance(context).addToRequestQueue(request);

        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    static String getAdId() {
        // Used by getUserProps for _ad_id; same cached value as the global _ad_id.
        return getAdzAppId();
    }

    /**
     * Replaces the pending payload with json, stores its keys as user properties and submits
     * according to the key kinds. All user-level keys: tagged _upload_type 1 and submitted once.
     * Mixed: submitted, then the same object tagged and submitted again. No user-level keys:
     * submitted once untagged.
     */
    public static synchronized void setUserInfo(int type, String json) {
        triggerType = type;
        try {
            pendingUserInfo = new JSONObject(json);
            //提前返回避免操作空的JsonObject
            if (pendingUserInfo.length() == 0) {
                // The pending payload stays as this empty object and triggerType keeps the new
                // type.
                return;
            }
            //将数据加入用户属性里
            UserInfoManager.getInstance().putProperties(pendingUserInfo);
            // Persisted before submitting so getUserDefinedProps sees the new values even if the
            // upload fails.
            saveTempProps();
            // The split decides whether the payload is tagged _upload_type 1 and how many submits
            // follow.
            Pair<Boolean, Boolean> split = splitUserLevelKeys(pendingUserInfo);
            boolean hasUserLevelKeys = split.first;
            boolean allUserLevelKeys = split.second;
            if (allUserLevelKeys) {
                // Tagging happens before submit so the snapshot built from this payload carries
                // the upload type.
                if (pendingUserInfo != null) {
                    pendingUserInfo.put("_upload_type", 1);
                }
                UserInfoManager.getInstance()
                        .submit();
            } else if (hasUserLevelKeys) {
                // Keeps a reference so that, if the first submit led getUserProps to consume and
                // null the pending payload, the same object can be restored, tagged and submitted
                // a second time.
                JSONObject pendingJson = pendingUserInfo;
                UserInfoManager.getInstance()
                        .submit();
                if (pendingJson != null) {
                    pendingJson.put("_upload_type", 1);
                }
                pendingUserInfo = pendingJson;
                UserInfoManager.getInstance()
                        .submit();
            } else {
                // Payloads with no user-level keys are submitted once without an upload type.
                UserInfoManager.getInstance().submit();
            }
        } catch (JSONException e) {
            // On a parse error the trigger type and pending payload are both cleared, so neither
            // leaks into the next request.
            resetTriggerType();
            clearPendingUserInfo();
            e.printStackTrace();
        }
    }
}

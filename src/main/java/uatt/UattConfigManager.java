/*
 * Fetches the uatt configuration from an attribution endpoint on a repeating schedule, saves the
 * first usable reply in shared preferences and hands it to registered callbacks. init decides from
 * the cached config and app version whether to fetch at all, and if so starts the schedule 15
 * seconds later on the main looper, provided uatt is supported. Each scheduled run sends an
 * encrypted POST; replies are decrypted and parsed on a background task, and a failed or unusable
 * reply goes through retryOrStop, which counts the attempt, may restart the schedule with a
 * remotely set interval and shuts it down once the limit is passed. A running total of attempts is
 * kept per app version, so it carries over between launches.
 */
package uatt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.BizJsonRequest;
import com.common.common.HostConstants;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.VersionUtil;
import com.common.common.utils.VideoPromotionChecker;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import app.callback.GameCallbackHelper;

import config.RemoteConfig;

import codec.ByteStringDecoder;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * uatt 配置请求：定时请求配置，成功后缓存并回调
 */
class UattConfigManager {

    /**
     * Key used to decrypt the server reply in handleConfigResponse.
     */
    private static final String configKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Callbacks registered before the config arrives; they are cleared after delivery, so each
     * fires at most once per fetch.
     */
    private final Vector<UattCallback> callbacks = new Vector<>(2);
    // 请求定时任务
    private ScheduledExecutorService scheduler;
    /**
     * Seconds between runs, and the delay before the first run after a reschedule; replaced by the
     * remote "uatt_interval" value in refreshIntervalChanged.
     */
    private int requestIntervalSeconds = 10;
    /**
     * Attempt limit for this launch; refreshed from the remote "uatt_count" value on each retry.
     */
    private int maxRequestCount = 15;
    /**
     * Attempt number within this launch, starting at 1 and raised only by retryOrStop.
     */
    private int requestCount = 1;
    private int totalRequestCount = 0;
    /**
     * Volatile because it is set on the background parsing task and read by later replies on
     * another thread.
     */
    private volatile boolean configReceived = false;
    /**
     * Set by init; when true the game-level onUatt callback is skipped on save.
     */
    private boolean hasSavedConfig;
    private ConfigRequestTask configTask;
    private boolean supportUatt;
    /**
     * Fetching proceeds if either this constant or setSupportUatt enables it.
     */
    private final boolean gameUattEnabled = PayConstantReader.getBooleanConstant("GAME_UATT_ENABLE", false);
    private final String currentVersion = VersionUtil.getInstance().getVersion(UserAppHelper.getApplication());
    private final String savedVersion = SharedPreferencesUtil.getInstance().getString("uatt_req_version", "");
    /**
     * True when the version saved with the last config differs from the running version, which
     * forces a new fetch in init.
     */
    private final boolean versionChanged = !savedVersion.equals(currentVersion);

    /**
     * Holder class, so the singleton is built on first getInstance call with thread safety from
     * class initialisation.
     */
    private static class SingletonHolder {
        private static final UattConfigManager INSTANCE = new UattConfigManager();
    }


    public static UattConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UattConfigManager() {}

    private void startRequestsIfSupported() {
        // Runs 15 seconds after init, so setSupportUatt must be called before then to have any
        // effect.
        if (!gameUattEnabled && !supportUatt) {
            DebugFlags.log("UattConfigAgent", "not support uatt, stop!");
            return;
        }

        // Restores the attempt total stored under the running version's key.
        totalRequestCount = SharedPreferencesUtil.getInstance().getInt("uatt_total_count" + currentVersion, 0);
        scheduleRequest(false);
    }

    private void onConfigSuccess(String response) {
        DebugFlags.log("UattConfigAgent", "配置请求成功");
        handleConfigResponse(response);
    }

    private void requestConfig() {
        try {
            // For example, 4 attempts stored from earlier launches plus requestCount 2 gives 6,
            // which is both sent and stored.
            int total = totalRequestCount + requestCount;
            DebugFlags.log("UattConfigAgent", requestCount + " ,请求总次数为：" + total);
            String body = buildRequestBody(total);
            BizJsonRequest<String> req = new BizJsonRequest<String>(Request.Method.POST,
                    "https://attribution.example:8638/UattServ/getUatt", body,
                    this::onConfigSuccess, this::onConfigError) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String text;
                    try {
                        // Decodes the body with the charset from the response headers, falling
                        // back to UTF-8.
                        text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBizName() {
                    return HostConstants.ATTRIBUTION.getBizName();
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }
            };
            VolleySingleton.getInstance(UserAppHelper.getApplication()).addToRequestQueue(req);
            // Stored as soon as the request is queued, before any reply, so a later launch
            // continues the count.
            SharedPreferencesUtil.getInstance().setInt("uatt_total_count" + currentVersion, total);
        } catch (Exception e) {
            DebugFlags.log("UattConfigAgent", "requestService error: " + e.getMessage());
            // A failure while building or queuing counts as a failed attempt.
            retryOrStop();
        }
    }

    private void onConfigError(VolleyError error) {
        DebugFlags.log("UattConfigAgent", "" + error);
        retryOrStop();
    }

    private void handleConfigResponse(String encryptedResponse) {
        // A reply that lands after a config was already accepted only stops the scheduler.
        if (configReceived) {
            stopScheduler();
            return;
        }
        TaskScheduler.runTask(new NamedTask("uatt_config_result") {
            @Override
            protected void execute() {
                try {
                    String decrypted = CryptoUtils.decrypt(encryptedResponse, configKey, "0000000000000000");
                    DebugFlags.log("UattConfigAgent", "解析前数据： " + decrypted);
                    JSONObject info = new JSONObject(decrypted);
                    // Only code "0000" with a non-empty data object counts as success; anything
                    // else takes the retry path.
                    if ("0000".equals(info.optString("code"))) {
                        JSONObject data = info.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            // Set before saving so replies handled afterwards take the early
                            // return in handleConfigResponse.
                            configReceived = true;
                            saveConfig(data);
                            stopScheduler();
                            return;
                        }
                    }
                    retryOrStop();
                } catch (Exception e) {
                    DebugFlags.log("UattConfigAgent", "");
                    retryOrStop();
                }
            }
        });
    }

    private void saveConfig(JSONObject configJson) {
        String config = configJson.toString();
        SharedPreferencesUtil.getInstance().setString("UATT_CONFIG", config);
        SharedPreferencesUtil.getInstance().setString("uatt_req_version", currentVersion);
        // Drops the counter stored under the version that was saved before this fetch.
        SharedPreferencesUtil.getInstance().removeSharePrefParam("uatt_total_count" + savedVersion);
        // The game callback fires only when no config existed at init, so a refetch after a
        // version change skips it.
        if (!hasSavedConfig) {
            GameCallbackHelper.getInstance().onUatt(config);
        }
        // Iterates over a copy so callbacks added during delivery do not disturb the loop.
        ArrayList<UattCallback> copy = new ArrayList<>(callbacks);
        DebugFlags.log("UattConfigAgent", "");
        for (UattCallback cb : copy) cb.result(config);
        callbacks.clear();
        RemoteConfig.refresh();
    }

    /**
     * The plain parameter JSON is encoded and signed, and the request body holds only the
     * "encodeData" and "sign" fields.
     */
    private String buildRequestBody(int total) throws Exception {
        JSONObject params = new JSONObject();
        params.put("", UserAppHelper.getRegionCode());
        params.put("_dev_id", DevicesUtils.getDeviceId());
        params.put("_fst_open_time", ChannelChecker.getInstance().getFirstOpenTime(UserAppHelper.getApplication()));
        params.put("total_request_num", total);
        String paramString = params.toString();
        DebugFlags.log("UattConfigAgent", "request params: " + paramString);
        String encoded = VideoPromotionChecker.encode(paramString);
        String sign = VideoPromotionChecker.sign(paramString);
        JSONObject sendJson = new JSONObject();
        sendJson.put("encodeData", encoded);
        sendJson.put("sign", sign);
        return sendJson.toString();
    }

    /**
     * Each call builds a new executor, so the previous one must be stopped first, as retryOrStop
     * does.
     */
    private void scheduleRequest(boolean withDelay) {
        // 重新调度时首次执行延迟一个间隔，否则立即执行
        int initialDelay = withDelay ? requestIntervalSeconds : 0;
        configTask = new ConfigRequestTask();
        scheduler = TaskScheduler.newScheduledExecutor("");
        scheduler.scheduleWithFixedDelay(configTask, initialDelay, requestIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Updates the attempt limit every time but reports true only when the interval changed; for
     * example a remote "30" while the interval is 10 sets it to 30 and returns true, while a
     * missing value falls back to 10 and 15.
     */
    private boolean refreshIntervalChanged() {
        String intervalStr = RemoteConfig.getValue("uatt_interval");
        int newIntervalSeconds = PriceFormatter.toInt(intervalStr, 10);
        String requestCountStr = RemoteConfig.getValue("uatt_count");
        maxRequestCount = PriceFormatter.toInt(requestCountStr, 15);
        DebugFlags.log("UattConfigAgent", newIntervalSeconds + ", 请求最大次数：" + maxRequestCount);
        if (newIntervalSeconds != this.requestIntervalSeconds) {
            requestIntervalSeconds = newIntervalSeconds;
            return true;
        }
        return false;
    }

    /**
     * With a limit of 15, the 15th failure raises requestCount to 16 and the scheduler stops;
     * before that the current schedule keeps running unless the interval changed.
     */
    private void retryOrStop() {
        requestCount++;
        if (requestCount <= maxRequestCount) {
            if (refreshIntervalChanged()) {
                stopScheduler();
                // Restarted with the new interval as initial delay, so the next attempt does not
                // fire straight away.
                scheduleRequest(true);
            }
        } else {
            stopScheduler();
        }
    }

    private void stopScheduler() {
        DebugFlags.log("UattConfigAgent", "");
        if (scheduler != null) {
            // Lets a run already in progress finish but starts no new ones.
            scheduler.shutdown();
            scheduler = null;
        }
        configTask = null;
    }

    /**
     * Scheduled task whose each tick sends one config request.
     */
    private class ConfigRequestTask implements Runnable {
        @Override
        public void run() {
            UattConfigManager.this.requestConfig();
        }
    }

    public void setSupportUatt(boolean supported) {
        DebugFlags.log("UattConfigAgent", "setSupportUatt :" + supported);
        this.supportUatt = supported;
    }

    /**
     * Skips fetching when a config is cached for the same app version; otherwise starts the
     * request schedule after 15 seconds on the main looper.
     */
    public void init() {
        String cfg = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        hasSavedConfig = !TextUtils.isEmpty(cfg);
        if (hasSavedConfig && !versionChanged) {
            DebugFlags.log("UattConfigAgent", "is same version ,has uatt config:" + cfg);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::startRequestsIfSupported, 15000);
    }

    /**
     * Returns the saved config string, or an empty string when nothing is saved.
     */
    public String getUattConfig() {
        String cfg = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        DebugFlags.log("UattConfigAgent", "getUattConfig :" + cfg);
        return cfg;
    }

    /**
     * Null callbacks are ignored, and a callback already in the list is not added twice.
     */
    public void registerCallback(UattCallback callback) {
        DebugFlags.log("UattConfigAgent", "registerCallback :" + callback);
        if (callback == null) return;
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }
}

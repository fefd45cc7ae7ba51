/*
 * Keeps the online config in memory and in SharedPreferences: main and AB JSON are stored
 * encrypted under the onlineSp2 tag, and TTL, its start time, remote URL and request hash are kept
 * alongside. saveIssuedParams and applyCachedRequest write JSON and then call loadConfigs, which
 * parses it, merges values from OssConfigLoader and publishes a new parameter map; reads that come
 * earlier load the map from the stored JSON on first use. Server time is kept as an offset from
 * the local clock, and the TTL is measured on elapsedRealtime from the moment it was saved.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.AppVersionHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.ads.bridge.EventFilter;
import codec.ByteStringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class OnlineConfigCache {

    private static final String storedAtKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String ttlKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String remoteUrlKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * elapsedRealtime when the TTL was last saved; null means not yet read from preferences, 0
     * means no start recorded.
     */
    private Long storedAtElapsed;
    private Long ttl;
    private String remoteUrl;
    /**
     * Server clock minus local clock in milliseconds; null until saveUnixTimeStamp gets a
     * primitive value.
     */
    private volatile Long serverTimeOffset;
    private volatile String zoneTime;

    /**
     * Replaced as a whole by loadConfigs and not edited afterwards; volatile so other threads see
     * the new map once it is assigned.
     */
    private volatile ConcurrentHashMap<String, String> configParams;

    /**
     * AB key to value, plus keys ending in _RETRY_COUNT added in memory by putRetryCount; null
     * until AB JSON first parses.
     */
    private ConcurrentHashMap<String, String> abConfig;
    /**
     * AB keys in parse order, without the retry-count entries; cleared and refilled together with
     * abConfig.
     */
    private List<String> abKeys = new ArrayList<>(4);
    private volatile boolean ready = false;
    private String requestHash;

    private long getStoredAtElapsed() {
        // Read from preferences once and then cached; saveTtl and clearTtl keep the field and the
        // stored value in step.
        if (storedAtElapsed == null) {
            storedAtElapsed = SharedPreferencesUtil.getInstance().getLong(
                    UserAppHelper.getApplication(), storedAtKey, 0L);
        }
        return storedAtElapsed;
    }

    // 专用方法：保存加密数据
    private void saveEncrypted(String key, String value) {
        String encrypted = ConfigUtils.encryptWithPrefix(value);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, encrypted);
    }

    private void parseAbConfig(String jsonConfig) {
        try {
            if (!TextUtils.isEmpty(jsonConfig)) {
                // getAsJsonObject throws for JSON that is not an object, and getAsString below
                // throws for a nested value; either lands in the catch, which empties the partly
                // filled map, so one bad entry drops all AB config.
                JsonObject jsonObj = new JsonParser().parse(jsonConfig).getAsJsonObject();
                if (jsonObj != null) {
                    // A new map on each parse means retry counts put earlier are lost.
                    abConfig = new ConcurrentHashMap<>(4);
                    abKeys.clear();
                    for (String key : jsonObj.keySet()) {
                        abKeys.add(key);
                        abConfig.put(key, jsonObj.get(key).getAsString());
                    }
                    ConfigUtils.logParams(abConfig.toString());
                    return;
                }
            }
        } catch (Exception e) {
            ConfigUtils.logParams("解析AB配置出现异常");
        }
        // Reached on empty input or any exception: existing AB data is cleared rather than kept.
        if (abConfig != null) {
            abConfig.clear();
        }
        if (abKeys != null) {
            abKeys.clear();
        }
    }

    private void loadConfigs(String mainConfig, String abConfigJson) {
        // filled aside and then put in place: a reader on another thread never finds the map emptied
        ConcurrentHashMap<String, String> configParams =
                this.configParams == null ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(this.configParams);
        // Empty or {} main config keeps the copied previous parameters, so a blank save does not
        // wipe them.
        if (!TextUtils.isEmpty(mainConfig) && !"{}".equals(mainConfig)) {
            try {
                // The cast throws for JSON that is not an object, which lands in the catch.
                JsonObject jsonObj = (JsonObject) new JsonParser().parse(mainConfig);
                // Cleared so keys the new JSON no longer has do not survive from the copy.
                configParams.clear();
                for (String key : jsonObj.keySet()) {
                    JsonElement jsonElement = jsonObj.get(key);
                    String value = "";
                    // Primitives use getAsString, so 5 and "5" both store 5; objects, arrays and
                    // JSON null are stored as their JSON text.
                    if (null != jsonElement && jsonElement.isJsonPrimitive()) {
                        value = jsonElement.getAsString();
                    } else if (null != jsonElement) {
                        value = jsonElement.toString();
                    }
                    if (value != null && key != null) {
                        configParams.put(key, value);
                    }
                }
                // Runs before the OSS merge, so a nds_event_filter set again in loadOssConfigs
                // replaces this one.
                EventFilter.getInstance().setFilterFromConfig(jsonObj.get("nds_event_filter"));
            } catch (Exception e) {
                // Bad main JSON leaves no main parameters, though OSS values are still merged
                // below.
                configParams.clear();
            }
        }
        parseAbConfig(abConfigJson);
        // OSS values are put after the main ones, so a key present in both takes the OSS value.
        OssConfigLoader.loadOssConfigs(configParams);
        this.configParams = configParams;
    }

    private static String readEncrypted(String key) {
        return ConfigUtils.decrypt(SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", key, ""));
    }

    public void setRemoteUrl(JsonElement jsonElement) {
        // Only an element that yields a non-null string is kept, in memory and in preferences, so
        // getRemoteUrl finds it after a restart.
        if (jsonElement != null) {
            String url = jsonElement.getAsString();
            if (url != null) {
                this.remoteUrl = url;
                SharedPreferencesUtil.getInstance().setString(
                        UserAppHelper.getApplication(), remoteUrlKey, url);
            }
        }
    }

    /** 服务器时间戳（秒）：记下服务器与本机时钟之差 */
    public void saveUnixTimeStamp(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            // Seconds become milliseconds: server 1000 s with a local clock of 999500 ms gives
            // offset 500, and getServerTime later adds 500 to the local clock.
            serverTimeOffset = jsonElement.getAsLong() * 1000 - System.currentTimeMillis();
        }
    }

    public void saveZoneTime(JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            zoneTime = jsonElement.getAsString();
        }
    }

    /** 服务器当前时间（毫秒），未取得时为 0 */
    public long getServerTime() {
        // The volatile is read once so the null check and the sum use the same value.
        Long offset = serverTimeOffset;
        return offset == null ? 0L : System.currentTimeMillis() + offset;
    }

    public Map<String, String> getAbConfig() {
        // Live map, not a copy; null until AB config has parsed.
        return abConfig;
    }

    public List<String> getAbKeys() {
        return abKeys;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadCachedRequestHash() {
        String cachedHash = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        // An empty stored value leaves any hash already in memory untouched.
        if (!TextUtils.isEmpty(cachedHash)) {
            requestHash = cachedHash;
            ConfigUtils.logParams("getCachedRequestHash hashValue:" + cachedHash);
        }
    }

    public void markReady() {
        this.ready = true;
        ConfigUtils.logParams("通知在线参数已经拿到, 结果:" + true);
    }

    public void removeAbConfig(String key, boolean save) {
        // abConfig must have been parsed first; the key leaves both map and list, together with
        // its retry count.
        abConfig.remove(key);
        abKeys.remove(key);
        abConfig.remove(key + "_RETRY_COUNT");
        if (save) {
            // Writes the remaining map, including retry counts of other networks, as the new
            // stored AB JSON.
            saveEncrypted("onlineJsonAb", new Gson().toJsonTree(abConfig).getAsJsonObject().toString());
        }
    }

    // 读取在线参数
    public int getRetryCount(String network) {
        String key = network + "_RETRY_COUNT";
        String value = abConfig.get(key);
        // No entry gives 0; a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        return value != null ? Integer.parseInt(value) : 0;
    }

    public String getRequestHash() {
        return requestHash;
    }

    public void setRequestHash(String currentHashCode) {
        // Kept in memory and persisted, so loadCachedRequestHash restores it on the next start.
        requestHash = currentHashCode;
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", currentHashCode);
    }

    public long getRemainingTime() {
        long lifeTime = getTtl();
        if (lifeTime == 0) return 0L;
        long currentElapsed = SystemClock.elapsedRealtime();
        long savedElapsed = getStoredAtElapsed();
        // elapsedRealtime restarts at boot, so a start time later than now, or none at all, means
        // the saved TTL no longer applies and is cleared. The TTL is treated as milliseconds: TTL
        // 60000, saved at 10000, now 25000 gives 45000; past the TTL the result goes negative.
        if (savedElapsed != 0 && savedElapsed <= currentElapsed) {
            return lifeTime - (currentElapsed - savedElapsed);
        } else {
            clearTtl();
            return 0L;
        }
    }

    public String getConfigValue(String key) {
        String result = "";
        try {
            // The first read loads both stored JSON values; a missing key returns an empty string,
            // and any exception is printed and also gives an empty string.
            if(configParams == null) {
                loadConfigs(readEncrypted("onlineJson2"), readEncrypted("onlineJsonAb"));
            }
            result = configParams.getOrDefault(key, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getTtl() {
        if (ttl == null) {
            ttl = SharedPreferencesUtil.getInstance().getLong(
                    UserAppHelper.getApplication(), ttlKey, 0L);
        }
        return ttl;
    }

    public String getRemoteUrl() {
        // Read from preferences once; an empty stored value is cached as empty, so later calls
        // return null without reading again.
        if (remoteUrl == null) {
            remoteUrl = SharedPreferencesUtil.getInstance().getString(
                    UserAppHelper.getApplication(), remoteUrlKey, "");
        }
        return TextUtils.isEmpty(remoteUrl) ? null : remoteUrl;
    }


    public void putRetryCount(String network, String count) {
        String key = network + "_RETRY_COUNT";
        // Only in memory, reaching storage only when removeAbConfig saves the map; abConfig must
        // be non-null.
        abConfig.put(key, count);
    }

    public HashMap<String, String> getConfigParams() {
        if (configParams == null) {
            loadConfigs(readEncrypted("onlineJson2"), readEncrypted("onlineJsonAb"));
        }
        // A copy, so callers can change it without touching the published map.
        return new HashMap<>(configParams);
    }

    public void saveAbConfig(JsonObject abJson) {
        if (abJson != null) {
            ConfigUtils.logParams("" + abJson);
            saveEncrypted("onlineJsonAb", abJson.toString());
        } else {
            // Null stores an empty string, which parseAbConfig treats as no AB config on the next
            // load.
            saveEncrypted("onlineJsonAb", "");
        }
    }

    public void saveTtl(JsonElement jsonElement) {
        if (jsonElement != null) {
            // The TTL clock starts now; both values are persisted so getRemainingTime works after
            // a process restart, until a reboot resets elapsedRealtime.
            ttl = jsonElement.getAsLong();
            storedAtElapsed = SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), ttlKey, ttl);
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), storedAtKey, storedAtElapsed);
        }
    }

    public void clearTtl() {
        ttl = 0L;
        storedAtElapsed = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), ttlKey, 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), storedAtKey, 0L);
    }



    public void applyCachedRequest(Context context, JsonObject abConfig) {
        // Reuses the stored main JSON instead of new server params, stamping the current app
        // version under _cur_req_ver before saving and reloading.
        String cached = readEncrypted("onlineJson2");
        try {
            // If the stored text does not parse into an object, the exception comes before any
            // save, so neither AB nor main config changes.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(cached);
            jsonObject.addProperty("_cur_req_ver", AppVersionHelper.getInstance().getVersion(context));
            String newConfig = jsonObject.toString();
            saveAbConfig(abConfig);
            saveEncrypted("onlineJson2", newConfig);
            loadConfigs(newConfig, abConfig == null ? "" : abConfig.toString());
            ConfigUtils.logParams("请求缓存生效中，缓存参数配置 = " + newConfig);
        } catch (Exception e) {
            ConfigUtils.logParams("请求缓存生效中，本地配置合并版本号失败, exception:" + e.getMessage());
        }
    }

    public void saveIssuedParams(Context context,
                                 JsonObject requestParam,
                                 JsonObject abConfig) {
        // Changes the caller's requestParam object by adding the current app version under
        // _cur_req_ver.
        requestParam.addProperty("_cur_req_ver", AppVersionHelper.getInstance().getVersion(context));
        String storedConfig = requestParam.toString();
        saveAbConfig(abConfig);
        saveEncrypted("onlineJson2", storedConfig);
        loadConfigs(storedConfig, abConfig == null ? "" : abConfig.toString());
        ConfigUtils.logParams("请求缓存不生效，保存下发的参数配置");
    }
}

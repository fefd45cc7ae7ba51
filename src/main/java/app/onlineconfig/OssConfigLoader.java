/*
 * Fetches config files whose URLs come from server config, saves each one encrypted in the app
 * files directory under a hash of its URL, and writes a mapper file RCFOSSConfigMapper from config
 * key to that file name. loadOssConfigs, called by OnlineConfigCache when it builds its parameter
 * map, reads the mapper and puts each file's decrypted text into that map. processOssConfig
 * downloads the whole set in up to five attempts and reports each attempt's result, URL, request
 * id, attempt number and duration through OnlineConfigState.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.HashUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import app.ads.bridge.EventFilter;
import codec.ByteStringDecoder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class OssConfigLoader {

    private static final String urlPrefix = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private final OnlineConfigManager2 fetcher;
    private final OnlineConfigState reporter;

    public OssConfigLoader(OnlineConfigManager2 fetcher, OnlineConfigState reporter) {
        this.fetcher = fetcher;
        this.reporter = reporter;
    }

    // OSS配置加载
    public static void loadOssConfigs(ConcurrentHashMap<String, String> configParams) {
        // Without a mapper file the parameters are left as they are.
        if (ConfigUtils.fileExists(UserAppHelper.getApplication(), "RCFOSSConfigMapper")) {
            String configContent = ConfigUtils.readFile(UserAppHelper.getApplication(), "RCFOSSConfigMapper");
            try {
                if (!TextUtils.isEmpty(configContent)) {
                    ConfigUtils.logParams("OSS配置文件内容 = " + configContent);
                }
                // Empty or non-object content makes the cast fail and is caught; entries put
                // before a failure stay in the map.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(configContent);
                for (String key : jsonObject.keySet()) {
                    // Each mapper value is a file name; the file holds text written with
                    // encryptWithPrefix and is read back here with decrypt.
                    String value = jsonObject.get(key).getAsString();
                    String finalValue = ConfigUtils.decrypt(ConfigUtils.readFile(UserAppHelper.getApplication(), value));
                    ConfigUtils.logParams("" + key + " value:" + finalValue);
                    configParams.put(key, finalValue);
                    if ("nds_event_filter".equals(key)) {
                        // loadConfigs sets the filter from main config first, so this call
                        // replaces it with the OSS value.
                        EventFilter.getInstance().setFilterFromConfig(new JsonPrimitive(finalValue));
                    }
                }
            } catch (Exception e) {
                ConfigUtils.logParams("解析OSS配置文件出现异常");
            }
        }
    }

    private boolean isFileDownloaded(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // An empty file counts as not downloaded, so it is fetched again.
        return file.exists() && file.length() > 0;
    }

    private boolean downloadFile(Context context, boolean decrypt, String decryptKey,
                                 String url, String fileName) throws Exception {
        // Encrypted content with no key fails before any network request.
        if (decrypt && TextUtils.isEmpty(decryptKey)) {
            ConfigUtils.logParams("【OSS】文件加密 但密钥为空，失败");
            return false;
        }
        // A file already present is reused, so content at a URL is fetched once per file name.
        if (isFileDownloaded(context, fileName)) {
            ConfigUtils.logParams("【OSS】文件已经下载过, fileName:" + fileName);
            return true;
        }
        String content = fetcher.fetchUrlContent(url);
        ConfigUtils.logParams("【OSS】下载文件内容 = " + url);
        if (!TextUtils.isEmpty(content) && decrypt) {
            content = CryptoUtils.decrypt(content, decryptKey, "0000000000000000");
        }
        // Only null counts as failure; an empty string is still written and returns true.
        if (content != null) {
            ConfigUtils.writeFile(context, fileName, ConfigUtils.encryptWithPrefix(content));
            return true;
        }
        ConfigUtils.logParams("【OSS】下载文件内容出现异常");
        return false;
    }

    boolean processOssConfig(Context context, JsonObject config) {
        // With no ossUrlParam the mapper is deleted, so loadOssConfigs stops merging old OSS
        // values; this counts as success.
        if (!config.has("ossUrlParam")) {
            if (ConfigUtils.fileExists(context, "RCFOSSConfigMapper")) {
                boolean success = ConfigUtils.deleteCacheFile(context, "RCFOSSConfigMapper");
                ConfigUtils.logParams("【OSS】OSS_LOCAL_FILE_NAME delete success:" + success);
            }
            ConfigUtils.logParams("");
            return true;
        }
        try {
            JsonArray ossUrlParamArray = config.getAsJsonArray("ossUrlParam");
            JsonObject ossUrlEncryptionObject = config.getAsJsonObject("ossUrlEncryption");
            JsonElement remoteOssSecretKeyElement = config.get("remoteOssSecretKey");
            String remoteOssSecretKey = (remoteOssSecretKeyElement == null) ? null : remoteOssSecretKeyElement.getAsString();
            Map<String, String> ossUrlParamMap = new HashMap<>();
            // paramValueMap must be present whenever ossUrlParam is; a missing one throws below
            // and the method returns false.
            JsonObject paramValueMapObject = config.getAsJsonObject("paramValueMap");
            for (JsonElement jsonElement : ossUrlParamArray) {
                String key = jsonElement.getAsString();
                // Keys listed in ossUrlParam but absent from paramValueMap are skipped.
                if (paramValueMapObject.has(key)) {
                    ossUrlParamMap.put(key, paramValueMapObject.get(key).getAsString());
                }
            }
            ConfigUtils.logParams("【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());
            JsonObject result = new JsonObject();
            String realUrl = "";
            boolean downloadSuccess = false;
            // 重复拉取5次
            for (int i = 0; i < 5; i++) {
                // Each attempt walks all keys again, but files saved in an earlier attempt are
                // skipped by isFileDownloaded, so a retry fetches only the ones still missing.
                String currentRequestId = UUID.randomUUID().toString();
                long requestStartTime = System.currentTimeMillis();
                try {
                    for (String key : ossUrlParamMap.keySet()) {
                        boolean decrypt = ossUrlEncryptionObject != null
                                && ossUrlEncryptionObject.get(key) != null
                                && ossUrlEncryptionObject.get(key).getAsBoolean();
                        String ossUrlParam = ossUrlParamMap.get(key);
                        String currentUrl = urlPrefix + ossUrlParam;
                        // The file name is a hash of the full URL, so a new URL gives a new file.
                        String fileName = HashUtils.hash(currentUrl);
                        realUrl = currentUrl;
                        boolean currentSuccess = downloadFile(context, decrypt, remoteOssSecretKey, currentUrl, fileName);
                        if (!currentSuccess) {
                            ConfigUtils.logParams(currentUrl);
                            // Ends this attempt: the catch below reports a failure and the loop
                            // tries again.
                            throw new RuntimeException("文件下载失败");
                        }
                        result.add(key, new JsonPrimitive(fileName));
                    }
                    int timeConsuming = (int) (System.currentTimeMillis() - requestStartTime);
                    downloadSuccess = true;
                    // Attempts are numbered from 1, so a success on the third try reports 3 with
                    // that try's duration in milliseconds.
                    reporter.reportOssEvent(true, realUrl, currentRequestId, i + 1, timeConsuming);
                    break;
                } catch (Exception e) {
                    ConfigUtils.logParams("【OSS】下载文件内容出现异常" + realUrl);
                    int timeConsuming = (int) (System.currentTimeMillis() - requestStartTime);
                    reporter.reportOssEvent(false, realUrl, currentRequestId, i + 1, timeConsuming);
                }
            }
            if (!downloadSuccess) {
                ConfigUtils.logParams("");
                // After five failed attempts the mapper is left unchanged and the outer catch
                // returns false.
                throw new RuntimeException("文件下载失败");
            }
            // Written only after every key succeeded, replacing the old mapper; keys re-added on a
            // later attempt keep one entry each.
            ConfigUtils.writeFile(context, "RCFOSSConfigMapper", result.toString());
            ConfigUtils.logParams("");
            return true;
        } catch (Exception e) {
            ConfigUtils.logParams("");
            return false;
        }
    }
}

/*
 * Parses the decrypted sync reply into an AdRequest2 and applies it to OnlineConfigCache. A reply
 * with code 0000 either reports the parameters unchanged, and then only the AB values are applied,
 * or carries new data. New data is stored only after OssConfigLoader succeeds, together with the
 * result hash that the next request sends. Any other code or any parse error yields success false.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class OnlineParamHandler {
    private final OnlineConfigCache paramStore;
    private final OssConfigLoader ossLoader;

    public OnlineParamHandler(OnlineConfigManager2 manager, OnlineConfigCache cache, OnlineConfigState state) {
        paramStore = cache;
        ossLoader = new OssConfigLoader(manager, state);
    }

    private boolean isResultCached(JsonObject object) {
        if (object.has("resultCache")) {
            // Only the exact string same marks a cached result; any other value or a missing field
            // means new data.
            return "same".equals(object.get("resultCache").getAsString());
        }
        return false;
    }

    private void saveResultHash(JsonObject object) {
        if (object.has("resultHashCode")) {
            String resultHash = object.get("resultHashCode").getAsString();
            // An empty hash is logged but not stored, so the previous hash stays in use.
            if (!TextUtils.isEmpty(resultHash)) {
                paramStore.setRequestHash(resultHash);
            }
            ConfigUtils.logParams("保存下发的参数配置，hash = " + resultHash);
        }
    }

    AdRequest2 parseResponse(Context context, String response) {
        boolean success = false;
        boolean cached = false;
        try {
            JsonObject root = new JsonParser().parse(response).getAsJsonObject();
            
            // 保存服务端时间戳和时区时间
            paramStore.saveUnixTimeStamp(root.get("unixTimeStamp"));
            paramStore.saveZoneTime(root.get("zoneTime"));

            // 解析返回码
            JsonElement element = root.get("code");
            // A missing code leaves element null, and the resulting exception lands in the catch,
            // giving success false.
            if (element.isJsonPrimitive()) {
                String code = element.getAsJsonPrimitive().getAsString();
                ConfigUtils.logParams("" + code);

                // 0000 成功返回
                if ("0000".equals(code)) {
                    JsonElement abValueElement = root.get("abValueMap");
                    JsonObject abValueMap = abValueElement != null ? abValueElement.getAsJsonObject() : null;
                    // A missing paramValueMap makes isResultCached throw, which also ends in the
                    // catch with success false.
                    JsonObject paramValueMap = (JsonObject) root.get("paramValueMap");
                    
                    cached = isResultCached(paramValueMap);
                    if (cached) {
                        // 参数未变化，只处理 AB 配置
                        paramStore.applyCachedRequest(context, abValueMap);
                    } else {
                        // 处理 OSS 配置
                        if (!ossLoader.processOssConfig(context, root)) {
                            ConfigUtils.logParams("请求OSS过程出现异常，本次请求不生效。");
                            return new AdRequest2(false, false);
                        }
                        
                        // 保存新的 hash
                        saveResultHash(root);
                        // 保存下发的参数配置
                        paramStore.saveIssuedParams(context, paramValueMap, abValueMap);
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            ConfigUtils.logParams("" + e);
        }
        return new AdRequest2(success, cached);
    }
}

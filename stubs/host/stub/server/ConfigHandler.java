/*
 * Stand-in for the online config server (config.example): a POST whose query carries ENCODE_DATA
 * (the app's request parameters, URL-safe Base64) and sign (their MD5) gets the server's
 * parameters (a few defaults, the JSON object of the system property stub.config.params, and what
 * setParam adds), with the hash of that set; when the request's cache_code equals the hash the
 * answer says "same" instead of repeating them. Parameters named by stub.config.oss (comma list)
 * are served as OSS files (ossUrlParam) from the same host under /oss/NAME. A bad sign gets code
 * 1001. Answers are plain JSON (the app's AES key is blank).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigHandler implements StubServer.Handler {
    private static final Map<String, String> PARAMS = new TreeMap<>();
    /** The decoded request parameters received (JSON text), oldest first. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    static {
        PARAMS.put("UIAndElementRatio", "100");
        PARAMS.put("GameBehaviorRatio", "100");
        PARAMS.put("ndstatistics_send_interval", "10000");
        String given = System.getProperty("stub.config.params");
        if (given != null && !given.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(given).getAsJsonObject().entrySet()) {
                PARAMS.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
    }

    public static synchronized void setParam(String key, String value) {
        PARAMS.put(key, value);
    }

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (request.path.startsWith("/oss/")) {
            String name = request.path.substring(5);
            String value;
            synchronized (ConfigHandler.class) {
                value = PARAMS.get(name);
            }
            request.reply(value == null ? 404 : 200, "text/plain", value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = query(request.query);
        String data = new String(Base64.getUrlDecoder().decode(query.getOrDefault("ENCODE_DATA", "")), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        if (!md5(data).equals(query.get("sign"))) {
            answer.addProperty("code", "1001");
            request.replyJson(answer.toString());
            return;
        }
        JsonObject params = data.startsWith("{") ? JsonParser.parseString(data).getAsJsonObject() : new JsonObject();
        REQUESTS.add(params.toString());
        if (!request.query.contains("scVer")) {
            // an A/B callback upload
            answer.addProperty("code", "0000");
            request.replyJson(answer.toString());
            return;
        }
        JsonObject values = new JsonObject();
        JsonArray oss = new JsonArray();
        String ossNames = System.getProperty("stub.config.oss", "");
        synchronized (ConfigHandler.class) {
            for (Map.Entry<String, String> e : PARAMS.entrySet()) {
                if (("," + ossNames + ",").contains("," + e.getKey() + ",")) {
                    values.addProperty(e.getKey(), "https://config.example:8608/oss/" + e.getKey());
                    oss.add(e.getKey());
                } else {
                    values.addProperty(e.getKey(), e.getValue());
                }
            }
        }
        String hash = md5(values.toString());
        answer.addProperty("code", "0000");
        answer.addProperty("unixTimeStamp", System.currentTimeMillis() / 1000);
        answer.addProperty("zoneTime", TimeZone.getDefault().getID());
        answer.addProperty("resultHashCode", hash);
        answer.add("abValueMap", new JsonObject());
        JsonElement cacheCode = params.get("cache_code");
        if (cacheCode != null && hash.equals(cacheCode.getAsString())) {
            JsonObject same = new JsonObject();
            same.addProperty("resultCache", "same");
            answer.add("paramValueMap", same);
        } else {
            answer.add("paramValueMap", values);
            if (oss.size() > 0) {
                answer.add("ossUrlParam", oss);
            }
        }
        request.replyJson(answer.toString());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new TreeMap<>();
        if (raw == null) {
            return out;
        }
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            out.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

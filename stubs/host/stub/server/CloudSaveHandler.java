/*
 * Stand-in for the cloud save server "FenriRex" (archive.cloudsave.example:8637/FenriRexServ/device/*)
 * and its file CDN (cdn-archive.cloudsave.example): the request's ENCODE_DATA (the stand-in native
 * library's encoding) is read back; reportData keeps the data the request carries for its device and
 * key, getData/batchGetData answer the CDN path of each kept key (code -10 when there is none),
 * delData forgets keys; the CDN serves what is kept under a path. The real server encrypts its
 * answers with a key the code keeps hidden; this one answers in plain JSON.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudSaveHandler implements StubServer.Handler {
    /** Kept data by CDN path archive/device/key. */
    private final Map<String, String> files = new ConcurrentHashMap<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (request.host.startsWith("cdn-")) {
            String data = files.get(request.path.substring(1));
            if (data == null) {
                request.reply(404, "text/plain", new byte[0]);
            } else {
                request.reply(200, "text/plain; charset=utf-8", data.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonObject params = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(
                ConfigHandler.query(request.bodyText()).getOrDefault("ENCODE_DATA", "")), StandardCharsets.UTF_8)).getAsJsonObject();
        String device = params.has("deviceId") ? params.get("deviceId").getAsString() : "";
        String prefix = "archive/" + device + "/";
        String op = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject out = new JsonObject();
        out.addProperty("code", "0000");
        switch (op) {
            case "reportData":
                files.put(prefix + params.get("dataKey").getAsString(), params.has("") ? params.get("").getAsString() : "");
                break;
            case "getData": {
                String path = prefix + params.get("dataKey").getAsString();
                if (files.containsKey(path)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("downloadUrl", path);
                    out.add("data", data);
                } else {
                    out.addProperty("code", "-10");
                }
                break;
            }
            case "batchGetData": {
                JsonObject data = new JsonObject();
                for (JsonElement k : params.getAsJsonArray("dataKeys")) {
                    String path = prefix + k.getAsString();
                    data.addProperty(k.getAsString(), files.containsKey(path) ? path : "");
                }
                out.add("data", data);
                break;
            }
            case "delData": {
                List<String> keys = new ArrayList<>();
                if (params.has("dataKeys")) {
                    for (String k : params.get("dataKeys").getAsString().split(",")) {
                        keys.add(k.trim());
                    }
                }
                files.keySet().removeIf(p -> p.startsWith(prefix) && (keys.isEmpty() || keys.contains(p.substring(prefix.length()))));
                break;
            }
            default:
                request.reply(404, "text/plain", new byte[0]);
                return;
        }
        request.replyJson(out.toString());
    }
}

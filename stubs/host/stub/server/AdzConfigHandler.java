/*
 * Stand-in for the ad config server (adzconfig.example): POST /adz/config with the app's appId and
 * cfgVer (JSON) gets the config the server holds for that app when its version differs from the
 * app's, else an empty object. The server holds the configs (the form the app keeps: appId, cfgVer,
 * adzs …) of the file named by the system property stub.adzconfig and those given by serve(FILE)
 * while the run goes on.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdzConfigHandler implements StubServer.Handler {
    private static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();
    /** The request bodies received (JSON text), oldest first. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    static {
        String file = System.getProperty("stub.adzconfig");
        if (file != null && !file.isEmpty()) {
            serve(file);
        }
    }

    /** Holds the config of the file (JSON) for the app it names. */
    public static void serve(String file) {
        try {
            put(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("can't read " + file, e);
        }
    }

    public static void put(String json) {
        JsonObject config = JsonParser.parseString(json).getAsJsonObject();
        CONFIGS.put(config.get("appId").getAsString(), json);
    }

    public static void clear() {
        CONFIGS.clear();
        REQUESTS.clear();
    }

    @Override
    public void handle(StubServer.Request request) throws IOException {
        String body = request.bodyText();
        REQUESTS.add(body);
        JsonObject asked = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String appId = asked.has("appId") ? asked.get("appId").getAsString() : "";
        String cfgVer = asked.has("cfgVer") ? asked.get("cfgVer").getAsString() : "";
        String config = CONFIGS.get(appId);
        JsonObject held = config == null ? null : JsonParser.parseString(config).getAsJsonObject();
        String heldVer = held != null && held.has("cfgVer") ? held.get("cfgVer").getAsString() : "";
        request.replyJson(held == null || heldVer.equals(cfgVer) ? "{}" : config);
    }
}

/*
 * Stand-in for the user-data sync server (sync.cloudsave.example/sync/v1/*): upload keeps the info
 * the request carries for its user and key; download gives it back (code 1 when there is none).
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncHandler implements StubServer.Handler {
    private final Map<String, String> kept = new ConcurrentHashMap<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String id = body.get("userType").getAsString() + "/" + body.get("userId").getAsString() + "/" + body.get("key").getAsString();
        JsonObject out = new JsonObject();
        switch (request.path) {
            case "/sync/v1/upload":
                kept.put(id, body.get("info").getAsString());
                out.addProperty("code", "0");
                break;
            case "/sync/v1/download": {
                String info = kept.get(id);
                out.addProperty("code", info == null ? "1" : "0");
                if (info != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("key", body.get("key").getAsString());
                    data.addProperty("info", info);
                    out.add("data", data);
                }
                break;
            }
            default:
                request.reply(404, "text/plain", new byte[0]);
                return;
        }
        request.replyJson(out.toString());
    }
}

/*
 * Stand-in for the attribution (UATT) server (attribution.example): POST /UattServ/getUatt with a
 * JSON body {encodeData, sign} (URL-safe Base64 of the request's JSON and its MD5) answers code 0000
 * and, once the request's total_request_num reaches the system property stub.uatt.after (default
 * 1), the attribution of the requesting device: its _dev_id, the request count and the media source
 * of the system property stub.uatt.media_source (default organic); before that, empty data, which
 * the app retries. A bad sign gets code 1001.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AttributionHandler implements StubServer.Handler {
    /** The decoded requests received (JSON text), oldest first. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (!"/UattServ/getUatt".equals(request.path)) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String data = new String(Base64.getUrlDecoder().decode(body.get("encodeData").getAsString()), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        if (!ConfigHandler.md5(data).equals(body.get("sign").getAsString())) {
            answer.addProperty("code", "1001");
            request.replyJson(answer.toString());
            return;
        }
        JsonObject params = JsonParser.parseString(data).getAsJsonObject();
        REQUESTS.add(params.toString());
        int count = params.get("total_request_num").getAsInt();
        JsonObject attribution = new JsonObject();
        if (count >= Integer.getInteger("stub.uatt.after", 1)) {
            attribution.add("_dev_id", params.get("_dev_id"));
            attribution.addProperty("request_num", count);
            attribution.addProperty("media_source", System.getProperty("stub.uatt.media_source", "organic"));
        }
        answer.addProperty("code", "0000");
        answer.add("data", attribution);
        request.replyJson(answer.toString());
    }
}

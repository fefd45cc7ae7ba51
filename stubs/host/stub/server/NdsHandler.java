/*
 * Stand-in for the stats servers (event.nds-report.example and its backup ga-event.): POST
 * /EventStatServ/reportByBody.do takes a batch of events (a JSON body {apiVer, ENCODE_DATA, sign},
 * AES-ECB under the X-Random-Key header's key when the app encrypts it), POST /UserStatServ/reportV2
 * a user-info form (ENCODE_DATA, sign). ENCODE_DATA is the URL-safe Base64 of the JSON, sign its MD5.
 * The server keeps what it got, prints one line for each, and answers code 0 (events; the system
 * property stub.nds.code makes it answer another code, which the app takes as a failure) or 0000
 * (user info); a bad sign gets code 1001.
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
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class NdsHandler implements StubServer.Handler {
    /** The events received, each {event, time, props} as JSON text, oldest first. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /** The user-info reports received (JSON text), oldest first. */
    public static final List<String> USERS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if ("/EventStatServ/reportByBody.do".equals(request.path)) {
            String body = request.bodyText();
            String key = request.header("X-Random-Key");
            if (key != null && !body.startsWith("{")) {
                body = decrypt(body, key);
            }
            JsonObject wrapper = JsonParser.parseString(body).getAsJsonObject();
            String data = decode(wrapper.get("ENCODE_DATA").getAsString());
            if (!ConfigHandler.md5(data).equals(wrapper.get("sign").getAsString())) {
                request.replyJson("{\"code\":\"1001\",\"msg\":\"bad sign\"}");
                return;
            }
            List<String> names = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("events")) {
                EVENTS.add(e.toString());
                names.add(e.getAsJsonObject().get("event").getAsString());
            }
            String code = System.getProperty("stub.nds.code", "0");
            System.out.println("[nds] " + names.size() + " events " + names + " -> code " + code);
            request.replyJson("{\"code\":\"" + code + "\",\"msg\":\"\"}");
        } else if ("/UserStatServ/reportV2".equals(request.path)) {
            Map<String, String> form = ConfigHandler.query(request.bodyText());
            String data = decode(form.getOrDefault("ENCODE_DATA", ""));
            if (!ConfigHandler.md5(data).equals(form.get("sign"))) {
                request.replyJson("{\"code\":\"1001\",\"msg\":\"bad sign\"}");
                return;
            }
            JsonObject user = JsonParser.parseString(data).getAsJsonObject();
            USERS.add(user.toString());
            System.out.println("[nds] user info, trigger " + user.get("_trigger_type") + ", "
                    + user.getAsJsonObject("properties").size() + " properties");
            request.replyJson("{\"code\":\"0000\",\"msg\":\"\"}");
        } else {
            request.reply(404, "text/plain", new byte[0]);
        }
    }

    private static String decode(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private static String decrypt(String base64, String key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException("body not readable with the request's key", e);
        }
    }
}

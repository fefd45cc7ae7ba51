/*
 * Stand-in for the app API server (api.example:8632): announcements, the sensitive-word check and
 * feedback.
 * - /announcement/v1/getInfo: the announcement the run gives (stub.announcement.id, default 1;
 *   stub.announcement.type 1 text or 2 picture, default 1; stub.announcement.frequency 1 every time,
 *   2 once, 3 daily, default 2; stub.announcement.text), for the app that asks (appid, lang); a
 *   picture announcement points at ad-assets.example pictures.
 * - /sensitive/v1/{text,image}/check: the request's ENCODE_DATA (the stand-in native library's
 *   encoding) is read back; the text is flagged when it holds a word of stub.sensitive.words
 *   (comma-separated). The real server encrypts its answer with a key the code keeps hidden; this
 *   one answers in plain JSON.
 * - /feedback/v1/submit: keeps each feedback and answers with its number.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApiHandler implements StubServer.Handler {
    /** The feedback received, as JSON text. */
    public static final List<String> FEEDBACK = new CopyOnWriteArrayList<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        switch (request.path) {
            case "/announcement/v1/getInfo":
                announcement(request);
                break;
            case "/sensitive/v1/text/check":
            case "/sensitive/v1/image/check":
                sensitive(request);
                break;
            case "/feedback/v1/submit":
                FEEDBACK.add(request.bodyText());
                request.replyJson("{\"code\":\"200\",\"msg\":\"success\",\"data\":{\"id\":" + FEEDBACK.size() + "}}");
                break;
            default:
                request.reply(404, "text/plain", new byte[0]);
        }
    }

    private static void announcement(StubServer.Request request) throws IOException {
        Map<String, String> form = ConfigHandler.query(request.bodyText());
        int id = Integer.getInteger("stub.announcement.id", 1);
        int type = Integer.getInteger("stub.announcement.type", 1);
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("announcementType", type);
        info.addProperty("announcementFrequencyType", Integer.getInteger("stub.announcement.frequency", 2));
        info.addProperty("closeType", 0);
        info.addProperty("title", "zh".equals(form.get("lang")) ? "公告" : "Notice");
        info.addProperty("content", System.getProperty("stub.announcement.text",
                "Announcement " + id + " for " + form.getOrDefault("appid", "") + " " + form.getOrDefault("appver", "")));
        if (type == 2) {
            JsonObject img = new JsonObject();
            img.addProperty("verticalScreenPicture", "https://ad-assets.example/announcement-" + id + "-v.png?w=540&h=720");
            img.addProperty("horizontalScreenPicture", "https://ad-assets.example/announcement-" + id + "-h.png?w=720&h=540");
            info.add("announcementImgDTO", img);
        }
        JsonObject data = new JsonObject();
        data.add("announcementInfoDTO", info);
        JsonObject out = new JsonObject();
        out.addProperty("code", "200");
        out.addProperty("msg", "success");
        out.add("data", data);
        request.replyJson(out.toString());
    }

    private static void sensitive(StubServer.Request request) throws IOException {
        JsonObject params = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(
                ConfigHandler.query(request.bodyText()).getOrDefault("ENCODE_DATA", "")), StandardCharsets.UTF_8)).getAsJsonObject();
        String text = params.has("text") ? params.get("text").getAsString() : "";
        boolean flagged = false;
        for (String word : System.getProperty("stub.sensitive.words", "").split(",")) {
            if (!word.isEmpty() && text.contains(word)) {
                flagged = true;
            }
        }
        request.replyJson("{\"code\":\"200\",\"msg\":\"success\",\"data\":{\"levelFlag\":" + flagged
                + ",\"requestId\":\"" + Integer.toHexString(request.bodyText().hashCode()) + "\"}}");
    }
}

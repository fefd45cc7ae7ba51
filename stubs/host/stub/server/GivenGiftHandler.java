/*
 * Stand-in for the pay server's given-gift service (pay.gameserver.example:8609 and
 * payverify.gameserver.example:8640, /PayServer/givenGift/*): the gifts the run gives
 * (stub.gifts, "prodId:count;…") are granted to each device that asks, one order each; a query
 * answers the device's orders not yet reported as sent, and upSendGivenGiftResult marks orders sent.
 * Other paths of these hosts go to the pay server's own handler, when there is one.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GivenGiftHandler implements StubServer.Handler {
    private final Set<String> sent = ConcurrentHashMap.newKeySet();
    private final StubServer.Handler others;

    GivenGiftHandler(StubServer.Handler others) {
        this.others = others;
    }

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (!request.path.startsWith("/PayServer/givenGift/")) {
            if (others != null) {
                others.handle(request);
            } else {
                request.reply(404, "text/plain", new byte[0]);
            }
            return;
        }
        JsonObject body = JsonParser.parseString(request.bodyText().isEmpty() ? "{}" : request.bodyText()).getAsJsonObject();
        String device = body.has("deviceId") ? body.get("deviceId").getAsString() : "";
        if (request.path.endsWith("/givenGift/qryGivenGift")) {
            JsonArray list = new JsonArray();
            int n = 0;
            for (String gift : System.getProperty("stub.gifts", "").split(";")) {
                String[] p = gift.split(":");
                if (p[0].isEmpty()) {
                    continue;
                }
                String id = "GG" + Integer.toHexString((device + "#" + n++).hashCode());
                if (!sent.contains(id)) {
                    JsonObject g = new JsonObject();
                    g.addProperty("id", id);
                    g.addProperty("prodId", p[0]);
                    g.addProperty("prodNum", p.length > 1 ? Integer.parseInt(p[1]) : 1);
                    list.add(g);
                }
            }
            JsonObject data = new JsonObject();
            data.add("giftList", list);
            JsonObject out = new JsonObject();
            out.addProperty("code", "0");
            out.addProperty("msg", "success");
            out.add("data", data);
            request.replyJson(out.toString());
        } else if (request.path.endsWith("/givenGift/upSendGivenGiftResult")) {
            int marked = 0;
            if (body.has("upSendGiftResList")) {
                for (JsonElement e : body.getAsJsonArray("upSendGiftResList")) {
                    if (sent.add(e.getAsJsonObject().get("id").getAsString())) {
                        marked++;
                    }
                }
            }
            request.replyJson("{\"code\":\"0\",\"msg\":\"marked " + marked + "\"}");
        } else {
            request.reply(404, "text/plain", new byte[0]);
        }
    }
}

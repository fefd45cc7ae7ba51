/*
 * Stand-in for the bid server (bidding.example): POST /s2s/auction (server-side bidding) and
 * /bks/auction (the bidding kit) with the app's bidders (JSON: appId, bidType, tmax, bidders) get one
 * bid per bidder that the run fills (stub.ads.fill.bid / stub.ads.fill) at the run's price
 * (stub.ads.price.bid / stub.ads.price) when that price reaches the bidder's floor, with win, loss
 * and bill notice URLs on this host (/notice/win|loss|bill?bid=ID&price=${AUCTION_PRICE}) that it
 * records when they are called. A bid's platformId is the bidder's adzTag (its platform id). A video
 * bidder (materialType 3) gets a VAST InLine ad whose video (/creative/ID.mp4), trackers
 * (/track/EVENT?bid=ID) and error URL are on this host too; a native bidder (materialType 2) gets an
 * OpenRTB native ad (title, text, call to action, an image of ad-assets.example, link and trackers
 * on this host); other bidders get an HTML creative.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.ads.StubAdSettings;

public final class BiddingHandler implements StubServer.Handler {
    private static final String HOST = "https://bidding.example";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** The auction request bodies received (JSON text), oldest first. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** The notices called: "win bid=… price=…", "loss …", "bill …". */
    public static final List<String> NOTICES = new CopyOnWriteArrayList<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (request.path.startsWith("/notice/") || request.path.startsWith("/track/")) {
            NOTICES.add(request.path.substring(request.path.indexOf('/', 1) + 1) + " "
                    + (request.query == null ? "" : request.query.replace('&', ' ')));
            request.reply(204, "text/plain", new byte[0]);
            return;
        }
        if (request.path.startsWith("/creative/")) {
            // the video file of a VAST bid: a few bytes stand for it
            request.reply(200, "video/mp4", ("video " + request.path.substring(10)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        String body = request.bodyText();
        REQUESTS.add(body);
        JsonObject auction = JsonParser.parseString(body).getAsJsonObject();
        JsonArray bids = new JsonArray();
        double price = StubAdSettings.price("bid");
        if (StubAdSettings.fill("bid") && auction.has("bidders")) {
            for (JsonElement element : auction.getAsJsonArray("bidders")) {
                JsonObject bidder = element.getAsJsonObject();
                double floor = bidder.has("bidFloor") ? bidder.get("bidFloor").getAsDouble() : 0;
                if (price < floor) {
                    continue;
                }
                String id = "b" + NEXT_ID.getAndIncrement();
                String notice = "?bid=" + id + "&price=${AUCTION_PRICE}";
                JsonObject bid = new JsonObject();
                bid.addProperty("platformId", bidder.has("adzTag") ? bidder.get("adzTag").getAsString() : "");
                bid.addProperty("bidId", id);
                bid.addProperty("price", price);
                bid.addProperty("nurl", HOST + "/notice/win" + notice);
                bid.addProperty("lurl", HOST + "/notice/loss" + notice);
                bid.addProperty("burl", HOST + "/notice/bill" + notice);
                int material = bidder.has("materialType") ? bidder.get("materialType").getAsInt() : 0;
                bid.addProperty("adm", material == 3 ? vast(id) : material == 2 ? nativeAd(id)
                        : "<html><body style=\"background:#2e7d32;color:#fff\">"
                        + request.path.substring(1, 4).toUpperCase() + " bid " + id + "</body></html>");
                bid.addProperty("payLoad", id);
                bids.add(bid);
            }
        }
        request.replyJson(bids.toString());
    }

    private static String nativeAd(String id) {
        String q = "?bid=" + id;
        return "{\"native\":{\"assets\":[{\"id\":1,\"title\":{\"text\":\"Bid " + id + "\"}},"
                + "{\"id\":2,\"img\":{\"url\":\"https://ad-assets.example/" + id + ".png?w=320&h=180\"}},"
                + "{\"id\":3,\"data\":{\"type\":2,\"value\":\"A native bid\"}},"
                + "{\"id\":4,\"data\":{\"type\":12,\"value\":\"Open\"}}],"
                + "\"link\":{\"url\":\"" + HOST + "/landing" + q + "\",\"clicktrackers\":[\"" + HOST + "/track/click" + q + "\"]},"
                + "\"imptrackers\":[\"" + HOST + "/track/impression" + q + "\"]}}";
    }

    private static String vast(String id) {
        String track = HOST + "/track/";
        String q = "?bid=" + id;
        StringBuilder trackers = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            trackers.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(track).append(event).append(q)
                    .append("]]></Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>bidding.example</AdSystem>"
                + "<AdTitle>Bid " + id + "</AdTitle><Description>A VAST video bid</Description>"
                + "<Error><![CDATA[" + track + "error" + q + "]]></Error>"
                + "<Impression><![CDATA[" + track + "impression" + q + "]]></Impression>"
                + "<Creatives><Creative id=\"c-" + id + "\"><Linear><Duration>00:00:15</Duration>"
                + "<TrackingEvents>" + trackers + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[https://bidding.example/landing" + q + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + track + "click" + q + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + HOST + "/creative/" + id + ".mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    public static void clear() {
        REQUESTS.clear();
        NOTICES.clear();
    }
}

/*
 * Stand-in for the bid server (bidding.example): POST /s2s/auction (server-side bidding) and
 * /bks/auction (the bidding kit) with the app's bidders (JSON: appId, bidType, tmax, bidders) get one
 * bid per bidder that the run fills (stub.ads.fill.bid / stub.ads.fill) at the run's price
 * (stub.ads.price.bid / stub.ads.price) when that price reaches the bidder's floor, with win, loss
 * and bill notice URLs on this host (/notice/win|loss|bill?bid=ID&price=${AUCTION_PRICE}) that it
 * records when they are called.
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
        if (request.path.startsWith("/notice/")) {
            NOTICES.add(request.path.substring(8) + " " + (request.query == null ? "" : request.query.replace('&', ' ')));
            request.reply(204, "text/plain", new byte[0]);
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
                bid.addProperty("platformId", bidder.has("platId") ? bidder.get("platId").getAsString() : "");
                bid.addProperty("bidId", id);
                bid.addProperty("price", price);
                bid.addProperty("nurl", HOST + "/notice/win" + notice);
                bid.addProperty("lurl", HOST + "/notice/loss" + notice);
                bid.addProperty("burl", HOST + "/notice/bill" + notice);
                bid.addProperty("adm", "<html><body style=\"background:#2e7d32;color:#fff\">" + request.path.substring(1, 4).toUpperCase()
                        + " bid " + id + "</body></html>");
                bid.addProperty("payLoad", id);
                bids.add(bid);
            }
        }
        request.replyJson(bids.toString());
    }

    public static void clear() {
        REQUESTS.clear();
        NOTICES.clear();
    }
}

/*
 * Sends one round's bidder requests to a remote auction server and hands back the bids: each start
 * call opens a background thread that posts one JSON body and passes the parsed results, or null
 * on failure, to the listener on that thread. The two start methods differ only in the server
 * address.
 */
package com.jh.biddingkit.remote;

import com.ads.utils.GsonUtils;
import com.ads.utils.LogUtil;
import com.alsatro.sdk.device.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.jh.sdk.AdzManager;
import com.utils.AdsBidType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;

/**
 * Runs one server-side auction: the bidders' requests go to the bid server (S2S, or the bidding
 * kit for BKS) and its bids come back within the round's timeout.
 */
public class RemoteBidRequester {
    private static final String S2S_URL = "https://bidding.example/s2s/auction";
    private static final String BKS_URL = "https://bidding.example/bks/auction";

    private final Map<Integer, BidRequest> requests;
    private final AdsBidType bidType;
    /**
     * Seconds; it sets both the server's auction limit and the connect and read timeouts.
     */
    private final double timeoutSecond;

    public RemoteBidRequester(Map<Integer, BidRequest> requests, AdsBidType bidType, double timeoutSecond) {
        this.requests = requests;
        this.bidType = bidType;
        this.timeoutSecond = timeoutSecond;
    }

    public void startRemoteAction(RemoteBidListener listener) {
        start(S2S_URL, listener);
    }

    public void startBKSRemoteAction(RemoteBidListener listener) {
        start(BKS_URL, listener);
    }

    /**
     * A new thread per call; the listener is called from it, not from the caller's thread, and
     * gets null when the auction failed.
     */
    private void start(final String url, final RemoteBidListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onAuctionBack(auction(url));
            }
        }, "remote-bid").start();
    }

    private List<BidResult> auction(String url) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("appId", AdzManager.getInstance().appId);
        body.put("bidType", bidType.name());
        // The server's time limit in milliseconds: a round of 0.8 seconds sends 800, and any
        // fraction of a millisecond is cut.
        body.put("tmax", (int) (timeoutSecond * 1000));
        // Only the request objects go out; the map's integer keys are dropped.
        body.put("bidders", new ArrayList<>(requests.values()));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same limit applies to connecting and to reading separately, so a slow connect
            // followed by a slow read can take up to twice the round's time.
            int timeout = (int) (timeoutSecond * 1000);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GsonUtils.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 yields no result, just like a network error.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            String json;
            try (InputStream in = connection.getInputStream()) {
                json = UiUtils.readStreamToString(in);
            }
            // The body must be a JSON array of bid results; a parse error is caught below and also
            // gives null.
            return GsonUtils.fromJson(json,
                    new TypeToken<List<BidResult>>() {
                    }.getType());
        } catch (Exception e) {
            LogUtil.LogDByDebug("remote auction fail " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

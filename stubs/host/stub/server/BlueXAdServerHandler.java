/*
 * Stand-in for the own ad SDK's server (sdk-oversea.adserver.example, and its test and pre-release
 * hosts): the remote configuration, the bid endpoint, the VAST wrapper hops, the video files and the
 * win / loss / billing / tracking pings.
 *
 * - POST /api/configuration: a ConfigurationResponse for the ConfigurationRequest; ERROR when the
 *   request names no SDK version or app. The install whitelist holds the requesting app itself; the
 *   preload cache is on unless stub.bluex.cache is false.
 * - POST /overseaSDK (/sdkVa, /sdk): a BidResponse with one bid per Imp of the BidRequest, unless
 *   stub.ads.fill.bluex says no fill. Price: stub.ads.price.bluex. Creative: native JSON for a native
 *   Imp; for a video Imp a VAST InLine (stub.bluex.creative=vast, the default) behind
 *   stub.bluex.vast.wrappers wrapper hops (default 0), or an HTML page (stub.bluex.creative=html).
 *   stub.bluex.erid=true adds the ERID disclaimer and advertiser info to each bid; the config's
 *   CTA banner and banner load path follow stub.bluex.ctaBanner and stub.bluex.bannerRefactor.
 *   The VAST ClickThrough and the native link go where stub.bluex.click says: web (the default, a
 *   landing page here), store (the advertised app's Play Store page) or deeplink (the app's own link).
 * - GET /vast?hops=N&id=ID: the next wrapper, or the InLine when N is 0.
 * - GET /video/ID.mp4: the video file's bytes.
 * - GET /win, /loss, /bill, /imp, /track, /click: recorded (StubServer.received) and answered 204.
 */
package stub.server;

import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.common.proto.AdData.BidResponse.SeatBid.Bid.BidExt.Disclaimer;
import com.alsatro.sdk.common.proto.Config;
import com.alsatro.sdk.common.proto.Configuration;
import com.alsatro.sdk.common.proto.Status;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import stub.ads.StubAdSettings;

public final class BlueXAdServerHandler implements StubServer.Handler {
    static final String BASE = "https://sdk-oversea.adserver.example";

    @Override
    public void handle(StubServer.Request request) throws IOException {
        switch (request.path) {
            case "/api/configuration":
                configuration(request);
                return;
            case "/overseaSDK":
            case "/sdkVa":
            case "/sdk":
                bid(request);
                return;
            case "/vast":
                String hops = param(request.query, "hops");
                String id = param(request.query, "id");
                request.reply(200, "application/xml", vast(id, hops == null ? 0 : Integer.parseInt(hops)).getBytes(StandardCharsets.UTF_8));
                return;
            default:
                if (request.path.startsWith("/video/")) {
                    request.reply(200, "video/mp4", "HEAD".equals(request.method) ? new byte[0] : video(request.path));
                } else {
                    request.reply(204, "text/plain", new byte[0]);
                }
        }
    }

    private static void configuration(StubServer.Request request) throws IOException {
        Configuration.ConfigurationRequest in = Configuration.ConfigurationRequest.parseFrom(request.body);
        Configuration.ConfigurationResponse.Builder out = Configuration.ConfigurationResponse.newBuilder();
        if (in.getSdkVersion().isEmpty() || !in.hasApp()) {
            out.setCode(Status.StatusCode.ERROR);
        } else {
            out.setCode(Status.StatusCode.OK);
            out.setConfiguration(Config.Configuration.newBuilder()
                    .setVersion(in.getSdkVersion() + "-" + in.getApp().getAppVersion())
                    .putInstallApps(in.getApp().getPackageName(), 1)
                    .setLogoClickUrl(BASE + "/logo")
                    .setMetricsLogRate(System.getProperty("stub.bluex.logRate", "1"))
                    .setCacheCapabilityEnabled(Boolean.parseBoolean(System.getProperty("stub.bluex.cache", "true")))
                    .setVideoCloseDelaySec(5)
                    .setEndcardCloseDelaySec(3)
                    .setCtaBannerEnable(Boolean.getBoolean("stub.bluex.ctaBanner"))
                    .setBannerLoadRefactorEnabled(Boolean.getBoolean("stub.bluex.bannerRefactor")));
        }
        request.reply(200, "application/x-protobuf", out.build().toByteArray());
    }

    private static void bid(StubServer.Request request) throws IOException {
        AdData.BidRequest in = AdData.BidRequest.parseFrom(request.body);
        AdData.BidResponse.Builder out = AdData.BidResponse.newBuilder().setBidid("bid-" + in.getId());
        if (StubAdSettings.fill("bluex") && in.getImpCount() > 0) {
            AdData.BidResponse.SeatBid.Builder seat = AdData.BidResponse.SeatBid.newBuilder();
            for (AdData.BidRequest.Imp imp : in.getImpList()) {
                seat.addBid(bidFor(imp));
            }
            out.addSeatbid(seat);
        }
        request.reply(200, "application/x-protobuf", out.build().toByteArray());
    }

    private static AdData.BidResponse.SeatBid.Bid bidFor(AdData.BidRequest.Imp imp) {
        String id = imp.getId();
        boolean erid = Boolean.getBoolean("stub.bluex.erid");
        AdData.BidResponse.SeatBid.Bid.Builder bid = AdData.BidResponse.SeatBid.Bid.newBuilder()
                .setId(id)
                .setPrice(StubAdSettings.price("bluex"))
                .setExp(1800)
                .setNurl(BASE + "/win?id=" + id + "&price=${AUCTION_PRICE}")
                .setLurl(BASE + "/loss?id=" + id + "&price=${AUCTION_PRICE}&reason=${AUCTION_LOSS}")
                .setBurl(BASE + "/bill?id=" + id + "&price=${AUCTION_PRICE}")
                .setExt(AdData.BidResponse.SeatBid.Bid.BidExt.newBuilder()
                        .setTitle("Stand-in ad " + imp.getTagid())
                        .setDesc("Served for " + imp.getTagid())
                        .setDisclaimer(Disclaimer.newBuilder().setText(erid ? "Ad. Stand-in advertiser, ERID stand-in-" + id : "").setPercent(erid ? 5 : 0))
                        .setAdvertiserinfo(erid ? "Stand-in advertiser, ERID stand-in-" + id : "")
                        .setAboutAdvertiserLink(erid ? BASE + "/about?id=" + id : ""));
        if (imp.hasNative()) {
            bid.setAdm(nativeJson(id));
        } else {
            AdData.BidRequest.Imp.Banner banner = imp.getBanner();
            bid.setW(banner.getW()).setH(banner.getH()).addAllApi(banner.getApiList());
            boolean html = "html".equals(System.getProperty("stub.bluex.creative", "vast"));
            if (imp.hasVideo() && !html) {
                bid.setAdm(vast(id, Integer.getInteger("stub.bluex.vast.wrappers", 0)));
            } else {
                bid.setAdm("<div style=\"width:100%;height:100%;background:#2E7D32;color:#fff;font-size:24px\">"
                        + "<a href=\"" + BASE + "/click?id=" + id + "\" style=\"color:#fff\">Stand-in ad " + imp.getTagid() + "</a>"
                        + "<img src=\"" + BASE + "/imp?id=" + id + "&price=${AUCTION_PRICE}\" width=\"1\" height=\"1\"/></div>");
            }
        }
        return bid.build();
    }

    /** A wrapper pointing at the next hop, or with no hops left the InLine. */
    static String vast(String id, int hops) {
        if (hops > 0) {
            return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><Wrapper><AdSystem>stand-in</AdSystem>"
                    + "<VASTAdTagURI><![CDATA[" + BASE + "/vast?hops=" + (hops - 1) + "&id=" + id + "]]></VASTAdTagURI>"
                    + "<Impression><![CDATA[" + BASE + "/imp?id=" + id + "&hop=" + hops + "]]></Impression>"
                    + "</Wrapper></Ad></VAST>";
        }
        String track = BASE + "/track?id=" + id + "&e=";
        StringBuilder events = new StringBuilder();
        for (String e : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute", "unmute", "pause", "resume"}) {
            events.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(track).append(e).append("]]></Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Stand-in video " + id + "</AdTitle>"
                + "<Description>Stand-in video ad</Description>"
                + "<Impression><![CDATA[" + BASE + "/imp?id=" + id + "]]></Impression>"
                + "<AdVerifications><Verification vendor=\"stand-in-verifier\"><JavaScriptResource apiFramework=\"omid\" browserOptional=\"true\">"
                + "<![CDATA[" + BASE + "/omid/verify.js]]></JavaScriptResource>"
                + "<VerificationParameters><![CDATA[id=" + id + "]]></VerificationParameters></Verification></AdVerifications>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + clickUrl(id) + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + BASE + "/click?id=" + id + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\"><![CDATA["
                + BASE + "/video/" + id + ".mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Where a click on the bid's ad goes (stub.bluex.click): a web page, a store page or an app link. */
    private static String clickUrl(String id) {
        switch (System.getProperty("stub.bluex.click", "web")) {
            case "store":
                return "https://play.google.com/store/apps/details?id=com.example.advertiser&referrer=" + id;
            case "deeplink":
                return "advertiser://open?id=" + id;
            default:
                return BASE + "/landing?id=" + id;
        }
    }

    private static String nativeJson(String id) {
        return "{\"native\":{\"ver\":\"1.2\",\"link\":{\"url\":\"" + clickUrl(id) + "\",\"clicktrackers\":[\"" + BASE + "/click?id=" + id + "\"]},"
                + "\"assets\":["
                + "{\"id\":1,\"img\":{\"url\":\"" + BASE + "/image/" + id + ".png\",\"w\":1280,\"h\":720}},"
                + "{\"id\":2,\"title\":{\"text\":\"Stand-in native " + id + "\"}},"
                + "{\"id\":3,\"data\":{\"value\":\"A stand-in native ad\"}},"
                + "{\"id\":4,\"data\":{\"value\":\"Open\"}},"
                + "{\"id\":5,\"img\":{\"url\":\"" + BASE + "/image/" + id + "-icon.png\",\"w\":100,\"h\":100}},"
                + "{\"id\":6,\"data\":{\"value\":\"BlueX stand-in\"}}],"
                + "\"imptrackers\":[\"" + BASE + "/imp?id=" + id + "\"]}}";
    }

    /** The file's bytes: an MP4 header box naming the id, so each id gives its own file. */
    private static byte[] video(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[16 + name.length];
        out[3] = (byte) out.length;
        System.arraycopy("ftypmp42".getBytes(StandardCharsets.US_ASCII), 0, out, 4, 8);
        System.arraycopy(name, 0, out, 16, name.length);
        return out;
    }

    static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).toLowerCase(Locale.ROOT).equals(name)) {
                return kv.substring(eq + 1);
            }
        }
        return null;
    }
}

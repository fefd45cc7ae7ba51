/*
 * The stand-in server's handlers: one per server that the code names, each registered here under
 * its host. Each part adds its own.
 */
package stub.server;

final class Handlers {
    private Handlers() {
    }

    static void registerAll(StubServer server) {
        // own ad SDK core (com.alsatro.sdk)
        BlueXAdServerHandler bluex = new BlueXAdServerHandler();
        server.route("sdk-oversea.adserver.example", bluex);
        server.route("va-sdk-test.adserver.example", bluex);
        server.route("ssp-dev-api.adserver.example", bluex);
        server.route("track.metrics.example", new MetricsHandler());
        server.route("ip2city.example", new IpCityHandler());
        server.route("ad-assets.example", new AdAssetsHandler());
        // online config, stats and attribution (app/onlineconfig, app/ads/bridge, uatt)
        server.route("config.example", new ConfigHandler());
        NdsHandler nds = new NdsHandler();
        server.route("event.nds-report.example", nds);
        server.route("ga-event.nds-report.example", nds);
        server.route("attribution.example", new AttributionHandler());
        // pay and login
        PayServerHandler pay = new PayServerHandler();
        // game bridges: app API (announcements, sensitive words, feedback), given gifts (the pay
        // server's other paths go to its handler), cloud save, user-data sync, OSS
        server.route("api.example", new ApiHandler());
        GivenGiftHandler gifts = new GivenGiftHandler(pay);
        server.route("pay.gameserver.example", gifts);
        server.route("payverify.gameserver.example", gifts);
        CloudSaveHandler cloudSave = new CloudSaveHandler();
        server.route("archive.cloudsave.example", cloudSave);
        server.route("cdn-archive.cloudsave.example", cloudSave);
        server.route("sync.cloudsave.example", new SyncHandler());
        server.route("oss.example", new OssHandler());
        // mediation core: ad config server and bid server
        server.route("adzconfig.example", new AdzConfigHandler());
        server.route("bidding.example", new BiddingHandler());
    }
}

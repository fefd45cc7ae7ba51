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
        // pay and login (issue 6)
        PayServerHandler pay = new PayServerHandler();
        server.route("pay.gameserver.example", pay);
        server.route("payverify.gameserver.example", pay);
    }
}

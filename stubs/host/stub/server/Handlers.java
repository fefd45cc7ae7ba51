/*
 * The stand-in server's handlers: one per server that the code names, each registered here under
 * its host. Each part adds its own.
 */
package stub.server;

final class Handlers {
    private Handlers() {
    }

    static void registerAll(StubServer server) {
        server.route("ad-assets.example", new AdAssetsHandler());
    }
}

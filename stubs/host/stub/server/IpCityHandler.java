/*
 * Stand-in for the IP-to-city service the own ad SDK asks (ip2city.example/json): the caller's
 * address as the server sees it, and the place the run gives for it (stub.geo.country, default US;
 * stub.geo.region and stub.geo.city, empty unless given), since a loopback address has none.
 */
package stub.server;

import java.io.IOException;

public final class IpCityHandler implements StubServer.Handler {
    @Override
    public void handle(StubServer.Request request) throws IOException {
        String ip = request.exchange.getRemoteAddress().getAddress().getHostAddress();
        request.replyJson("{\"ip\":\"" + ip + "\",\"country_code\":\"" + System.getProperty("stub.geo.country", "US")
                + "\",\"region\":\"" + System.getProperty("stub.geo.region", "") + "\",\"city\":\""
                + System.getProperty("stub.geo.city", "") + "\"}");
    }
}

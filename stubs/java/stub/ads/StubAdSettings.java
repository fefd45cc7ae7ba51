// Stand-in helper for every ad SDK stand-in: the fill and price the run gives, as system properties
// stub.ads.fill (true/false, default true), stub.ads.price (default 1.0), and per network
// stub.ads.fill.<network>, stub.ads.price.<network>; and for the mediation SDKs that load custom
// adapters (MAX, AdMob, TopOn, TradPlus), the project's adapter class: stub.ads.adapter.<network>;
// the click URL of the network's ads (what SafeDK records of a shown ad): stub.ads.click.<network>.
package stub.ads;

public final class StubAdSettings {
    private StubAdSettings() {
    }

    /** Whether the network fills a load. */
    public static boolean fill(String network) {
        String value = System.getProperty("stub.ads.fill." + network);
        if (value == null) {
            value = System.getProperty("stub.ads.fill", "true");
        }
        return Boolean.parseBoolean(value.trim());
    }

    /** The price (eCPM, USD) the network bids or earns for an ad. */
    public static double price(String network) {
        String value = System.getProperty("stub.ads.price." + network);
        if (value == null) {
            value = System.getProperty("stub.ads.price", "1.0");
        }
        return Double.parseDouble(value.trim());
    }

    /** The class name of the project's adapter that a mediation SDK loads for its waterfall, or null. */
    public static String adapter(String network) {
        String value = System.getProperty("stub.ads.adapter." + network);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The placement id the mediation SDK gives its custom adapter (stub.ads.placement.<network>). */
    public static String placement(String network, String fallback) {
        return System.getProperty("stub.ads.placement." + network, fallback);
    }

    /** The click URL of the network's ads (stub.ads.click.<network>), or "". */
    public static String clickUrl(String network) {
        return System.getProperty("stub.ads.click." + network, "");
    }

    /** The app id the mediation SDK gives its custom network's adapter (stub.ads.appid.<network>), or "". */
    public static String appId(String network) {
        return System.getProperty("stub.ads.appid." + network, "");
    }
}

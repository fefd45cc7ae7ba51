/*
 * Holds one impression URL, trimmed, with null stored as "".
 */
package vast;

/**
 * A VAST Impression URL.
 */
public class ImpressionTracker {
    private final String url;

    public ImpressionTracker(String url) {
        this.url = url == null ? "" : url.trim();
    }

    public String getUrl() {
        return url;
    }
}

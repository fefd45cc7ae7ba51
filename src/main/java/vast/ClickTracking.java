package vast;

/**
 * A VAST VideoClicks ClickTracking URL.
 */
public class ClickTracking {
    private final String url;

    public ClickTracking(String url) {
        this.url = url == null ? "" : url.trim();
    }

    public String getUrl() {
        return url;
    }
}

package vast;

/**
 * A VAST Tracking element: the event (start, firstQuartile, midpoint, thirdQuartile, complete,
 * creativeView …) and the URL called when it happens.
 */
public class TrackingEvent {
    private final String event;
    private final String url;

    public TrackingEvent(String event, String url) {
        this.event = event == null ? "" : event;
        this.url = url == null ? "" : url.trim();
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }
}

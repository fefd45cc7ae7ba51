package vast;

import java.util.List;

/**
 * What the player reports for a linear creative: its trackers and its id.
 */
public class AdzConfig2 {
    private final CreativeElement linear;

    public AdzConfig2(CreativeElement linear) {
        this.linear = linear;
    }

    public List<TrackingEvent> getTrackingItems() {
        return linear.getTrackingEvents();
    }

    public VastValue getIdentifier() {
        return linear.getIdentifier();
    }
}

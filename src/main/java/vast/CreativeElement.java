package vast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Linear element of a VAST creative, with the ad's AdSystem: the video's click-through and
 * trackers, and the creative's id.
 */
public class CreativeElement {
    private VastValue adSystem = new VastValue("");
    private VastValue clickThrough = new VastValue("");
    private VastValue identifier = new VastValue("");
    private final List<TrackingEvent> trackingEvents = new ArrayList<>();

    public VastValue getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(VastValue adSystem) {
        this.adSystem = adSystem;
    }

    public VastValue getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(VastValue clickThrough) {
        this.clickThrough = clickThrough;
    }

    public VastValue getIdentifier() {
        return identifier;
    }

    public void setIdentifier(VastValue identifier) {
        this.identifier = identifier;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }
}

package vast;

/**
 * The text of a VAST element (AdSystem, ClickThrough, a creative's id …).
 */
public class VastValue {
    private final String value;

    public VastValue(String value) {
        this.value = value == null ? "" : value.trim();
    }

    public String getValue() {
        return value;
    }
}

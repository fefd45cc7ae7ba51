package ortb;

/**
 * What an OpenRTB native ad tells of its registered views: a click, and its display.
 */
public interface OrtbNativeAdClickListener {
    void onClick();

    void onDisplay();
}

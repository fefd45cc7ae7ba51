package adlistener;

/**
 * Listener the game hands for the native-over slot.
 */
public interface NativeOverAdsListener {
}

package adlistener;

/**
 * Listener the game hands for the in-game native slot.
 */
public interface VideoListener {
}

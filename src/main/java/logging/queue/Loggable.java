/*
 * Marker type with no members, implemented by LogEvent.
 */
package logging.queue;

public interface Loggable {
}

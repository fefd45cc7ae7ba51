/*
 * Generic supplier returning a value of type T on each call.
 */
package ui.host;

public interface ValueProvider<T> {
    T getValue();
}

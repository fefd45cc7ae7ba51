/*
 * Declares an empty final class with only a no-argument constructor.
 */
package app.stub3;

public final class EmptyPlaceholder {
    public EmptyPlaceholder() {
    }
}

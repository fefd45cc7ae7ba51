/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.core.content.pm;

public final class Zoeet_2 {
}

/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.appcompat.widget;

public final class Zoeet_2 {
}

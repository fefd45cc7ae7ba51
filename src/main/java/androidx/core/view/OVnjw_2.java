/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.core.view;

public final class OVnjw_2 {
}

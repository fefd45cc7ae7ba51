/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.core.text;

public final class Qfqcq_2 {
}

/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.media3.exoplayer.trackselection;

public final class Qfqcq_2 {
}

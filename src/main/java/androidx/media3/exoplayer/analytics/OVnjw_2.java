/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.media3.exoplayer.analytics;

public final class OVnjw_2 {
}

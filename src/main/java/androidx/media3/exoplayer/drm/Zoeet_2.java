/*
 * Declares a final class with no fields or methods, holding no state.
 */
package androidx.media3.exoplayer.drm;

public final class Zoeet_2 {
}

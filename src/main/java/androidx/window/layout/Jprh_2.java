/*
 * Declares an empty final class in androidx.window.layout with no members.
 */
package androidx.window.layout;

public final class Jprh_2 {
}

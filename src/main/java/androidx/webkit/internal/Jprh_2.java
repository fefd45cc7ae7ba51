/*
 * Declares a final class in this package with no fields, constructors or methods.
 */
package androidx.webkit.internal;

public final class Jprh_2 {
}

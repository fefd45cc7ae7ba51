/*
 * Declares an empty final class in androidx.webkit.internal with no members.
 */
package androidx.webkit.internal;

public final class Duijy_2 {
}

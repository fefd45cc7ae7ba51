/*
 * Declares a final, memberless class in the androidx.webkit.internal package.
 */
package androidx.webkit.internal;

public final class Zcqf_2 {
}

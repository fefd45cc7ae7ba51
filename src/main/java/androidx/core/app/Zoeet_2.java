/*
 * Declares a final class whose one static method takes nothing and does nothing.
 */
package androidx.core.app;

public final class Zoeet_2 {
    public static void xsUoH() {
    }
}

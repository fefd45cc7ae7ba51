/*
 * Final class with no declared members, so it carries no state.
 */
package app.base;

public final class EmptyBase {
}

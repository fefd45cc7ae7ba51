/*
 * Empty final class with no members, state or behavior.
 */
package app.stub2;

public final class Placeholder {
}

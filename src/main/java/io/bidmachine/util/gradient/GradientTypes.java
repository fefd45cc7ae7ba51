/*
 * Declares a final class with no members, state or behavior.
 */
package io.bidmachine.util.gradient;

public final class GradientTypes {
}

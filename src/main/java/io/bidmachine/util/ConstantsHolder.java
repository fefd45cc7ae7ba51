/*
 * Declares a final class with no members, state or behavior.
 */
package io.bidmachine.util;

public final class ConstantsHolder {
}

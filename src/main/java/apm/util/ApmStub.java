/*
 * Declares an empty final class with no declared members.
 */
package apm.util;

public final class ApmStub {
}

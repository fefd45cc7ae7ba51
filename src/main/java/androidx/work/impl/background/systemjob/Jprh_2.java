/*
 * Declares an empty final class for the systemjob package with no members.
 */
package androidx.work.impl.background.systemjob;

public final class Jprh_2 {
}

/*
 * Immutable pair holding a String and a long, set once in the constructor.
 */
package app.task;

public final class StringLongPair {

    public final String timeMillis;
    public final long tag;

    public StringLongPair(String timeMillis, long tag) {

        this.timeMillis = timeMillis;
        this.tag = tag;
    }
}

package io.bidmachine.iab.mraid;

import java.util.List;

/**
 * Helper for building lists from a fixed number of arguments.
 */
public final class MraidListUtils {

    /**
     * Packs first and second, in that order, into a two-element array and passes it to
     * CollectionsKt.listOf.
     */
    public static List asList(Object first, Object second) {
        return kotlin.collections.CollectionsKt.listOf(new Object[]{first, second});
    }
}

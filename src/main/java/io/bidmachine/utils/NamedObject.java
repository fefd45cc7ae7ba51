/*
 * Gives objects a toString made of their name and hex hash code, built on the first call and
 * reused after that.
 */
package io.bidmachine.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NamedObject {

    @NonNull private final String name;
    @Nullable private String cachedString;

    public NamedObject(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: name "ad" and hash code 255 give "ad @ff".
        if (cachedString == null) {
            cachedString = name + " @" + Integer.toHexString(hashCode());
        }
        return cachedString;
    }
}

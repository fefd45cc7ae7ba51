/*
 * Declares a bridge that validates URLs, handles a named command with string parameters and
 * returns non-null property values.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface MraidJsBridge2 {

    boolean isValidUrl(@Nullable String url);

    boolean handleCommand(@NonNull String command, @NonNull Map<String, String> params);

    @NonNull
    String getPropertyValue(@NonNull String property);
}

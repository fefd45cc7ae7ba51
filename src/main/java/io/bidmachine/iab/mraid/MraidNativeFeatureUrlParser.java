/*
 * Reads values from MRAID native-feature URIs. The url query parameter is decoded and parsed into
 * a Uri, and the eventJson parameter is decoded and handed to the event JSON parser. Any exception
 * in either path is logged and returned as null instead of being thrown.
 */
package io.bidmachine.iab.mraid;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MraidNativeFeatureUrlParser {

    private final MraidEventJsonParser jsonParser = new MraidEventJsonParser();

    @Nullable
    public Uri parseUrlFeature(@NonNull Uri url) {
        try {
            final String value = url.getQueryParameter("url");
            return Uri.parse(Uri.decode(value));
        } catch (Exception e) {
            MraidLog.error("MraidNativeFeatureUrlParser", e);
            return null;
        }
    }

    @Nullable
    public MraidEventData parseEventJson(@NonNull Uri url) {
        try {
            final String encodedEventJson = url.getQueryParameter("eventJson");
            final String json = Uri.decode(encodedEventJson);
            return jsonParser.parse(json);
        } catch (Exception e) {
            MraidLog.error("MraidNativeFeatureUrlParser", e);
            return null;
        }
    }

}

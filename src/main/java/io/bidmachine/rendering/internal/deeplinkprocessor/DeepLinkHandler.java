/*
 * Declares a deep-link handler contract: a check whether a Uri is supported, and two ways to act
 * on a Uri or link string with an InputConsumer callback.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.util.InputConsumer;

public interface DeepLinkHandler {

    boolean canHandle(Uri uri);

    void processUri(Context context, Uri uri, InputConsumer callback);

    void openLink(
            Context context,
            String link,
            InputConsumer callback
    );
}

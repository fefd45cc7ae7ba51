/*
 * Static hooks to bind and unbind an image-creative callback; both bodies return without acting on
 * the callback.
 */
package com.alsatro.sdk.ads.ui.creative.image;

public final class ImgCreativeHelper {

    public static void bindCallback(ImgCreativeHandlerCallback callback) {
    }

    public static void unbindCallback(ImgCreativeHandlerCallback callback) {
    }
}

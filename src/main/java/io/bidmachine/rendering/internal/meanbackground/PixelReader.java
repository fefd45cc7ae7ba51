/*
 * Declares reading a Bitmap's pixels within Rect bounds as int[].
 */
package io.bidmachine.rendering.internal.meanbackground;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface PixelReader {

    int[] readPixels(Bitmap bitmap, Rect bounds);
}

/*
 * Declares screenshot notifications for capture start and the captured Bitmap.
 */
package io.bidmachine.rendering.internal.screenshot;

import android.graphics.Bitmap;

public interface ScreenshotCallback {

    void onCaptured(Bitmap bitmap);

    void onCaptureStarted();
}

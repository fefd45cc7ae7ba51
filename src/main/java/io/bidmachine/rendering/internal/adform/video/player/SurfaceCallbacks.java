/*
 * Two static surface hooks, one for a size change and one for destruction; both bodies are empty,
 * so calling them does nothing.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.graphics.SurfaceTexture;

@SuppressWarnings({"EmptyMethod"})
public final class SurfaceCallbacks {
    public static void notifySurfaceSizeChanged(VideoSurfaceListener listener, SurfaceTexture texture, int width, int height) {
    }

    public static void notifySurfaceDestroyed(VideoSurfaceListener listener, SurfaceTexture texture) {
    }
}

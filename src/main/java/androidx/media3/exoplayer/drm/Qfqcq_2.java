/*
 * Supplies fixed DRM answers. i returns DrmSessionManager.DRM_UNSUPPORTED, xsUoH returns the empty
 * session reference for any format, and gp and vvtWS ignore the manager they get. The static
 * initializer reads DRM_UNSUPPORTED into a local it then drops.
 */
package androidx.media3.exoplayer.drm;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;

public final class Qfqcq_2 {

    static {
        DrmSessionManager sessionManager = DrmSessionManager.DRM_UNSUPPORTED;
    }


  public static void gp(DrmSessionManager sessionManager) {
  }

  @Deprecated
  public static DrmSessionManager i() {
    return DrmSessionManager.DRM_UNSUPPORTED;
  }

  public static void vvtWS(DrmSessionManager sessionManager) {
    // no-op
  }

  /**
   * Returns DrmSessionReference.EMPTY whatever the format, including when the dispatcher is null.
   */
  public static DrmSessionManager.DrmSessionReference xsUoH(
      DrmSessionManager sessionManager,
      @Nullable DrmSessionEventListener.EventDispatcher eventDispatcher,
      Format format) {
    return DrmSessionManager.DrmSessionReference.EMPTY;
  }
}

/*
 * Static wrappers that forward picker-launcher registration and camera or album picks to a
 * PhotoPickProvider found through ServiceLocator. The provider is cached in a static field. Each
 * method calls getPickProvider, which fills the cache, and then uses the field directly. When no
 * provider exists, every call does nothing and the callback is never invoked.
 */
package app.ads.bridge;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import router.ServiceLocator;

public class PhotoPickFacade {
    private static PhotoPickProvider pickProvider;

    public static void registerPickLauncher(Activity activity) {
        if (getPickProvider() != null) {
            pickProvider.registerPickLauncher(activity);
        }
    }

    public static void unregisterPickLauncher(Activity activity) {
        if (getPickProvider() != null) {
            pickProvider.unregisterPickLauncher(activity);
        }
    }

    public static void pickFromCamera(Activity activity, PhotoPickCallBack callBack) {
        if (getPickProvider() != null) {
            pickProvider.pickPicFromCamera(activity, true, callBack);
        }
    }

    public static void pickFromAlbum(Activity activity, PhotoPickCallBack callBack) {
        if (getPickProvider() != null) {
            pickProvider.pickPicFromAlbum(activity, true, callBack);
        }
    }

    /**
     * A null lookup result is not cached, so the next call tries the lookup again.
     */
    private static PhotoPickProvider getPickProvider() {
        if (pickProvider == null) {
            pickProvider = ServiceLocator.getInstance().getProvider(PhotoPickProvider.class);
        }
        return pickProvider;

    }
}

/*
 * Photo contract: per-Activity launcher registration and unregistration, plus camera and album
 * picks that report through PhotoPickCallBack.
 */
package com.common.route.photopick;

import android.app.Activity;

public interface PhotoPickProvider {
    void registerPickLauncher(Activity activity);

    void unregisterPickLauncher(Activity activity);

    void pickPicFromCamera(Activity activity, boolean compress, PhotoPickCallBack callBack);

    void pickPicFromAlbum(Activity activity, boolean compress, PhotoPickCallBack callBack);
}

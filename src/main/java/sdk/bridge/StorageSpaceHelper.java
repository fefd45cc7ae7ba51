/*
 * Runs the storage space check through the registered provider, or goes straight to the
 * closed-window callback when none exists.
 */
package sdk.bridge;

import com.common.route.storagespace.ICheckStorageSpaceCallback;
import com.common.route.storagespace.StorageSpaceProvider;

import router.ServiceLocator;

/** 存储空间模块桥接：委托 {@link StorageSpaceProvider}。 */
public class StorageSpaceHelper {

    /**
     * The callback must be non-null when no provider is registered, because it is then called
     * without a null check.
     */
    public static void checkStorage(ICheckStorageSpaceCallback onWindowClosed) {
        StorageSpaceProvider provider = ServiceLocator.getInstance()
                .getService(StorageSpaceProvider.class);
        if(provider != null){
            provider.checkStorage(onWindowClosed);
        }else{
            // 无服务时不会打开窗口，直接回调 onWindowClosed
            onWindowClosed.onWindowClosed();
        }
    }
}

/*
 * Single-method contract that checks storage and reports through the callback.
 */
package com.common.route.storagespace;

public interface StorageSpaceProvider {
    void checkStorage(ICheckStorageSpaceCallback onWindowClosed);
}

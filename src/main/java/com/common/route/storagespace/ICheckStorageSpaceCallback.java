/*
 * Single no-argument callback fired when the window closes.
 */
package com.common.route.storagespace;

public interface ICheckStorageSpaceCallback {
    void onWindowClosed();
}

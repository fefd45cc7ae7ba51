// Stand-in for Maticoo's init callback.
package com.maticoo.sdk.core;

public interface InitCallback {
    void onSuccess();

    void onError(String message);
}

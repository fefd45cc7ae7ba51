/*
 * Stand-in for the AppsFlyer SDK's request listener, which cannot be had.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}

/*
 * Reports whether the active network is both internet-capable and validated by the system,
 * returning false when any piece is missing or an exception occurs.
 */
package com.alsatro.sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.alsatro.sdk.log.ErrorLogger;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * 检查网络是否可用
     * @param context 上下文
     * @return true: 网络可用, false: 网络不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities =
                            connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (networkCapabilities != null) {
                        // Both capabilities are required, so a network that offers internet but
                        // has not passed the system's validation counts as unavailable.
                        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    }
                }
            }
        } catch (Throwable t) {
            // A null context or a missing network-state permission lands here and yields false.
            ErrorLogger.log("检查网络状态异常 :", t);
        }
        return false;
    }
}

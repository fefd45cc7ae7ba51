/*
 * Reports whether the device has a connected active network, through one shared instance.
 */
package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetState {
    private static final NetState instance = new NetState();

    public static NetState getInstance() {
        return instance;
    }

    public boolean isConnected(Context context) {
        // A null context, a missing ConnectivityManager or no active network each make the result
        // false instead of throwing.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

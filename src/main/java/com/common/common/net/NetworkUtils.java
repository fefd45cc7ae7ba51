/*
 * Describes the active connection three ways from ConnectivityManager: a type name, a finer type
 * that prefers the mobile subtype, and whether it runs over VPN. The two static methods share
 * activeInfo, which returns null for a null context or a missing service, so both fall back to a
 * fixed string instead of throwing. isVpn uses the Network and NetworkCapabilities API instead and
 * also returns false when any step yields null.
 */
package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * 当前网络：名称、类型与是否走 VPN
 */
public class NetworkUtils {

    private static final NetworkUtils instance = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return instance;
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** WIFI、MOBILE 等，无网络时为 "none" */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeInfo(context);
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }

    /** WIFI，移动网络为其制式（LTE 等），无网络时为空串 */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Example: a connected mobile network with subtype name "LTE" returns "LTE"; with a null
        // or empty subtype it falls back to the type name, such as "MOBILE".
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtypeName() != null && !info.getSubtypeName().isEmpty()) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    public boolean isVpn(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}

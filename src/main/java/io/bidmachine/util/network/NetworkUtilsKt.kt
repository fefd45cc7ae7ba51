package io.bidmachine.util.network

import com.safedk.android.internal.partials.BidMachineNetworkBridge

internal fun java.net.URL.isHttpOrHttps(): Boolean {
    return protocol == "http" || protocol == "https"
}

/**
 * Null receiver is a no-op, and any failure while disconnecting is swallowed.
 */
internal fun java.net.HttpURLConnection?.disconnectQuietly() {
    if (this == null) return
    //try (safe) disconnect
    runCatching { BidMachineNetworkBridge.httpUrlConnectionDisconnect(this) }
}

/**
 * The stream is closed by use even when reading throws.
 */
internal fun java.net.URLConnection.readAllBytes(): ByteArray {
    return BidMachineNetworkBridge.urlConnectionGetInputStream(this).use { it.readBytes() }
}

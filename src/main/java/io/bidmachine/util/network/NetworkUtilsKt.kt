/*
 * Helpers over java.net: a scheme check, a disconnect that ignores null and failures, and a read
 * of the whole stream.
 */
package io.bidmachine.util.network

internal fun java.net.URL.isHttpOrHttps(): Boolean {
    return protocol == "http" || protocol == "https"
}

internal fun java.net.HttpURLConnection?.disconnectQuietly() {
    if (this == null) return
    //try (safe) disconnect
    runCatching { disconnect() }
}

internal fun java.net.URLConnection.readAllBytes(): ByteArray {
    // use closes the stream even if reading throws.
    return getInputStream().use { it.readBytes() }
}

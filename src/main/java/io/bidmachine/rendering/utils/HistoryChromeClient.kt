package io.bidmachine.rendering.utils

import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/**
 * A `WebChromeClient` subclass that ignores requests for the visited history.
 */
internal open class HistoryChromeClient : WebChromeClient() {

    /**
     * Never invokes the callback, so no visited-history entries are supplied.
     */
    override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) = Unit
}

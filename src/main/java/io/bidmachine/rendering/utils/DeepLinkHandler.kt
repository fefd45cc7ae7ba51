package io.bidmachine.rendering.utils

import android.content.Context
import android.net.Uri
import io.bidmachine.iab.mraid.MraidNativeFeatureUrlParser
import io.bidmachine.rendering.Rendering
import io.bidmachine.rendering.internal.DeepLinkListener
import io.bidmachine.rendering.internal.UriHandler
import io.bidmachine.rendering.internal.deeplinkprocessor.DefaultDeepLinkProcessor
import io.bidmachine.rendering.internal.deeplinkprocessor.ExternalDeepLinkProcessor
import io.bidmachine.rendering.internal.deeplinkprocessor.InternalDeepLinkHandler
import io.bidmachine.rendering.internal.deeplinkprocessor.SchemeDeepLinkProcessor
import io.bidmachine.util.CommonUtils
import io.bidmachine.util.InputConsumer
import io.bidmachine.util.OperationResult
import io.bidmachine.util.UrlUtils
import io.bidmachine.util.network.NetworkRequest

/**
 * Mediates the deep link processing logic.
 *
 * Acts as a bridge between the rendering SDK and a set of deep link processors.
 */
public object DeepLinkHandler {

    /**
     * The external processor and openUri both use this handler, so they open URIs the same way.
     */
    private val uriHandler = UriHandler()
    private val primaryProcessor: InternalDeepLinkHandler
    private val secondaryProcessor: InternalDeepLinkHandler
    private val processors: List<InternalDeepLinkHandler>

    init {
        val urlParser = MraidNativeFeatureUrlParser()
        primaryProcessor = ExternalDeepLinkProcessor(urlParser, uriHandler)
        secondaryProcessor = SchemeDeepLinkProcessor(urlParser, DeepLinkListener())
        // Order matters. dispatchUri picks the first processor whose canHandle returns true, so
        // the default processor is reached only when neither earlier one accepts the URI.
        processors = listOf(
            primaryProcessor,
            secondaryProcessor,
            DefaultDeepLinkProcessor()
        )
    }

    /**
     * Opens the given URL with the external deep link processor.
     *
     * @param context An application or activity context.
     * @param url A string representing a URL.
     * @param postMethod An optional [InputConsumer] to receive the [OperationResult].
     */
    @JvmStatic
    public fun openUrl(context: Context, url: String, postMethod: InputConsumer<OperationResult>?) {
        // Skips the canHandle checks and always uses the external processor.
        primaryProcessor.openLink(context, url, postMethod)
    }

    /**
     * Opens the given URI with the URI handler.
     *
     * @param context An application or activity context.
     * @param uri A URI to process.
     * @param postMethod An optional [InputConsumer] to receive the [OperationResult].
     */
    @JvmStatic
    public fun openUri(context: Context, uri: Uri, postMethod: InputConsumer<OperationResult>?) {
        uriHandler.open(context, uri, postMethod)
    }

    /**
     * Dispatches a given URI to the first processor which can handle it.
     *
     * If no processor can handle the URI, it is passed to [openUri].
     *
     * @param context An application or activity context.
     * @param uri A URI to process.
     * @param postMethod An optional [InputConsumer] to receive the [OperationResult].
     */
    @JvmStatic
    public fun dispatchUri(context: Context, uri: Uri, postMethod: InputConsumer<OperationResult>?) {
        processors.forEach {
            if (it.canHandle(uri)) {
                it.processUri(context, uri, postMethod)
                // Returns at once, so only one processor handles the URI and the openUri fallback
                // is skipped.
                return
            }
        }
        // Reached only when no processor in the list, including the default one, accepts the URI.
        openUri(context, uri, postMethod)
    }

    /**
     * Opens the given URL with the scheme deep link processor.
     *
     * @param context An application or activity context.
     * @param url A `String` representing a URL.
     * @param postMethod An optional [InputConsumer] to receive the [OperationResult].
     */
    @JvmStatic
    public fun openUrlWithProcessors(context: Context, url: String, postMethod: InputConsumer<OperationResult>?) {
        // Unlike openUrl, this goes to the scheme processor and skips the canHandle checks.
        secondaryProcessor.openLink(context, url, postMethod)
    }

    /**
     * Dispatches a [url] by parsing it into a URI and sending it to [dispatchUri].
     *
     * @param context An application or activity context.
     * @param url A string representing a URL.
     * @param postMethod An optional [InputConsumer] to receive the [OperationResult].
     *
     * @see dispatchUri
     */
    @JvmStatic
    public fun openParsedUrl(context: Context, url: String, postMethod: InputConsumer<OperationResult>?) {
        dispatchUri(context, UrlUtils.parseUri(url), postMethod)
    }

    /**
     * Sends a [NetworkRequest] with a `GET` method to the given URL, unless it is empty.
     *
     * @param url A `String` representing a URL.
     */
    @JvmStatic
    public fun sendRequest(url: String?) {
        // The emptiness check runs on the cleaned value. A null or empty result sends nothing.
        val cleaned = CommonUtils.clean(url)
        if (cleaned.isNullOrEmpty()) {
            return
        }
        // The response type is Any, and the result of send() is not used here.
        NetworkRequest.Builder<Any>(cleaned, NetworkRequest.Method.Get)
            .setConfig(Rendering.getNetworkConfig())
            .send()
    }
}

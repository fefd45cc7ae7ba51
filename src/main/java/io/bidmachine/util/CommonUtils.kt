/*
 * Java-callable static helpers for URLs, Base64, pixel and dp conversion, rectangle coverage, JSON
 * value conversion and a few Android services, most of which hand their work to extension
 * functions. URL handling is chained: parseUri decodes with decodeUrl before calling Uri.parse,
 * and decodeUrl asks isValidUrl whether the string can be left alone. In the URL helpers, failures
 * come back as null, false or the unchanged input instead of as exceptions.
 */
package io.bidmachine.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.io.Closeable
import java.io.Flushable
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
object CommonUtils {
    private val LOWER_HEX_DIGITS = "0123456789abcdef".toCharArray()
    private val UPPER_HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * Always uses the main looper, whichever thread calls it.
     */
    @JvmStatic
    fun createMainHandler(): Handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) = closeable.closeSilently()

    @JvmStatic
    fun dpToPx(
        context: Context,
        value: Float,
    ): Int = toPxInt(context, value)

    /**
     * Any exception from decoding or parsing is caught and turned into null.
     */
    @JvmStatic
    fun parseUri(urlString: String?): Uri? =
        try {
            Uri.parse(decodeUrl(urlString))
        } catch (_: Throwable) {
            null
        }

    // Strings that are already valid URLs are returned as is; others are URL-decoded when possible.
    @JvmStatic
    fun decodeUrl(urlString: String?): String? =
        when {
            // Null and empty strings both map to null.
            urlString.isNullOrEmpty() -> null

            // A string that java.net.URL already accepts is returned untouched, so its percent
            // escapes stay encoded.
            isValidUrl(urlString) -> urlString

            else -> {
                try {
                    // Decodes percent escapes and turns '+' into a space, so "a%20b+c" becomes "a
                    // b c".
                    URLDecoder.decode(urlString, "UTF-8")
                } catch (_: UnsupportedEncodingException) {
                    urlString
                } catch (_: IllegalArgumentException) {
                    // Malformed escapes such as "%zz" throw here, and the input is then returned
                    // as it was.
                    urlString
                }
            }
        }

    @JvmStatic
    @JvmOverloads
    fun decodeBase64(
        base64: String,
        flags: Int = Base64.NO_WRAP,
    ): ByteArray? = base64.decodeBase64(flags)

    @JvmStatic
    fun registerReceiverSafely(
        receiver: BroadcastReceiver,
        context: Context,
        intentFilter: IntentFilter,
    ): Intent? = context.registerReceiverCompat(receiver, intentFilter)

    @JvmStatic
    fun isExternalStorageMounted(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Divides by density and adds 0.5 before truncating, so 5 px at density 2 gives 2.5 + 0.5 =
     * 3.0, that is 3 dp.
     */
    @JvmStatic
    fun pxToDp(
        density: Float,
        value: Int,
    ): Int = (value / density + 0.5f).toInt()

    @JvmStatic
    fun flushQuietly(flushable: Flushable?) = flushable.flushSilently()

    @JvmStatic
    fun <T> ifNotNull(
        obj: T?,
        action: InputConsumer<T>,
    ) {
        // The action is never called for null, which keeps the non-null contract of InputConsumer.
        obj?.let(action::execute)
    }

    /**
     * A URL counts as valid when the java.net.URL constructor accepts it, which needs a protocol
     * it knows such as http or https; "example.com" alone is rejected. Null or empty input gives
     * false.
     */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean =
        url
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                try {
                    URL(it)
                    true
                } catch (_: Throwable) {
                    false
                }
            }
            ?: false

    // Share of mainRect that is not overlapped by coverRect.
    @JvmStatic
    fun coverageRatio(
        mainRect: Rect,
        coverRect: Rect,
    ): Float {
        val mainArea = mainRect.width() * mainRect.height()

        // An empty main rectangle would divide by zero below, so it reports 0.
        if (mainArea == 0) {
            return 0f
        }

        // Overlap width is the gap between the inner edges; rectangles that do not meet give a
        // negative value, which is clamped to 0 so the ratio becomes 1.
        val coverageWidth =
            (
                min(mainRect.right, coverRect.right) - max(mainRect.left, coverRect.left)
            ).coerceAtLeast(0)
        val coverageHeight =
            (
                min(mainRect.bottom, coverRect.bottom) - max(mainRect.top, coverRect.top)
            ).coerceAtLeast(0)
        // Example: main (0,0,10,10) has area 100; cover (5,0,15,10) overlaps 5 by 10 = 50, so the
        // result is (100 - 50) / 100 = 0.5.
        val coveredArea = coverageWidth * coverageHeight
        return (mainArea - coveredArea) / mainArea.toFloat()
    }

    @JvmStatic
    @JvmOverloads
    fun encodeBase64(
        data: String,
        flags: Int = Base64.NO_WRAP,
    ): String? = data.encodeBase64(flags)

    @JvmStatic
    fun toJsonCompatible(value: Any?): Any? =
        when (value) {
            null -> null
            is List<*> -> value.toJsonCompatibleList()
            is Map<*, *> -> value.toJsonCompatibleMap()
            else -> value
        }

    @JvmStatic
    fun fromJsonValue(value: Any?): Any? =
        when (value) {
            // JSONObject.NULL, the marker org.json uses for null, becomes a Kotlin null; nested
            // objects and arrays are converted by their extensions.
            null, JSONObject.NULL -> null
            is JSONObject -> value.fromJsonObject()
            is JSONArray -> value.fromJsonArray()
            else -> value
        }

    @JvmStatic
    fun getDownloadManager(context: Context): DownloadManager? =
        context.downloadManager

    @JvmStatic
    fun isSupportedUrl(url: String): Boolean = url.isSupportedUrl()
}

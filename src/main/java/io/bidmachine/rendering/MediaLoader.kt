/*
 * Declares a loader that turns a media source into a bitmap, Uri or text. It works either through
 * callbacks or through suspending calls that return Result. Each request passes a holder object,
 * and release takes that same holder.
 */
package io.bidmachine.rendering

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.MainThread
import io.bidmachine.rendering.model.AdError2
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.UriMediaSource

internal interface MediaLoader {
    fun loadBitmap(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
        resultCallback: ResultCallback<Bitmap>,
    )

    fun loadUri(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
        resultCallback: ResultCallback<Uri>,
    )

    /**
     * Accepts only UriMediaSource, while awaitSourceUri takes any MediaSource; both report failure
     * inside Result instead of through a callback.
     */
    suspend fun awaitUri(
        mediaSource: UriMediaSource,
        mediaSourceHolder: Any,
    ): Result<Uri>

    suspend fun awaitSourceUri(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
    ): Result<Uri>

    fun release(mediaSourceHolder: Any)

    fun loadText(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
        resultCallback: ResultCallback<String>,
    )

    interface ResultCallback<SuccessType> {
        @MainThread
        fun onSuccess(result: SuccessType)

        @MainThread
        fun onError(error: AdError2)
    }
}

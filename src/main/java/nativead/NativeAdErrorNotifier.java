/*
 * Forwards a BxError's code and message to a native ad listener's onFailed; both arguments must be
 * non-null.
 */
package nativead;

import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.error.BxError;

public final class NativeAdErrorNotifier {

    public static void notifyFailed(final BXNativeAdListener bXNativeAdListener, final BxError bxError) {
        bXNativeAdListener.onFailed(bxError.getErrorCode(), bxError.getErrorMsg());
    }
}

package callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.common.error.BxError;

/**
 * The BxError form of the banner failure callback, handed to the code-and-message form.
 */
public final class BannerAdErrorHandler {
    public static void notifyFailed(BXBannerAdListener listener, BxError error) {
        listener.onFailed(error.getErrorCode(), error.getErrorMsg());
    }
}

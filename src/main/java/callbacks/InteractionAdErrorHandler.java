package callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.common.error.BxError;

/**
 * The BxError forms of the interstitial failure callbacks, handed to the code-and-message forms.
 */
public final class InteractionAdErrorHandler {
    public static void notifyLoadFailed(BXInteractionAdListener listener, BxError error) {
        listener.onLoadFailed(error.getErrorCode(), error.getErrorMsg());
    }

    public static void notifyRenderFailed(BXInteractionAdListener listener, BxError error) {
        listener.onRenderFailed(error.getErrorCode(), error.getErrorMsg());
    }
}

package callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.common.error.BxError;

/**
 * The BxError form of the app-open failure callback, handed to the code-and-message form.
 */
public final class ErrorCallbackBridge {
    public static void notifyError(BXAppOpenAdListener listener, BxError error) {
        listener.onError(error.getErrorCode(), error.getErrorMsg());
    }
}

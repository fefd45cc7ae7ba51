package callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.common.error.BxError;

/**
 * The BxError forms of the rewarded failure callbacks, handed to the code-and-message forms.
 */
public final class ErrorCallbackDispatcher {
    public static void notifyLoadFailed(BXRewardAdListener listener, BxError error) {
        listener.onLoadFailed(error.getErrorCode(), error.getErrorMsg());
    }

    public static void notifyRenderFail(BXRewardAdListener listener, BxError error) {
        listener.onRenderFail(error.getErrorCode(), error.getErrorMsg());
    }
}

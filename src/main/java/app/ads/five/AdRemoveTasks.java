/*
 * Builds deferred tasks that tell a native or custom-layout ad listener its ad was removed. The
 * listener and the ad are captured now, and onRemove runs only when the returned task is run.
 */
package app.ads.five;

import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;
import com.five_corp.ad.FiveAdNative;
import com.five_corp.ad.FiveAdNativeEventListener;
import com.five_corp.ad.internal.i_2;

public final class AdRemoveTasks {

    public static i_2 nativeRemoveTask(
            FiveAdNativeEventListener eventListener, FiveAdNative fiveAdNative) {
        return () -> eventListener.onRemove(fiveAdNative);
    }

    public static i_2 customLayoutRemoveTask(
            FiveAdCustomLayoutEventListener eventListener,
            FiveAdCustomLayout fiveAdCustomLayout) {
        return () -> eventListener.onRemove(fiveAdCustomLayout);
    }
}

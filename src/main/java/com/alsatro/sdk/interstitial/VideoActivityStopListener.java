/*
 * Pauses the dialog's playback when onStop fires, and 100 ms later adds a WindowFocusListener to
 * the parent layout so playback can resume when focus returns. Nothing happens if the parent
 * layout was never found, and any failure is only logged.
 */
package com.alsatro.sdk.interstitial;

import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.log.ErrorLogger;

public class VideoActivityStopListener implements StopListener {

    final RewardVideoDialog dialog;

    public VideoActivityStopListener(RewardVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStop() {
        try {
            if (dialog.parentLayout != null) {
                PlatformSdk.MainHandlerHolder.getHandler().postDelayed(this::registerFocusListener, 100);
                dialog.pausePlayback();
            }
        } catch (Throwable e) {
            ErrorLogger.log(RewardVideoDialog.TAG + "Web重定向暂停计时后,监测焦点出现异常 : ", e);
        }
    }

    // 监听窗口焦点，重新获得焦点时恢复播放
    private void registerFocusListener() {
        dialog.parentLayout.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(this));
    }
}

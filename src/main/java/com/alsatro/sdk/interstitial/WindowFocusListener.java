/*
 * Resumes the dialog's playback when its window regains focus after VideoActivityStopListener
 * paused it. On a true focus change it removes itself from the parent layout's tree observer, so
 * each registration fires once, and then calls resumePlayback. A focus loss is only logged, and
 * errors are caught.
 */
package com.alsatro.sdk.interstitial;

import android.view.ViewTreeObserver;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

public class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    private final VideoActivityStopListener activityStopListener;

    public WindowFocusListener(VideoActivityStopListener activityStopListener) {
        this.activityStopListener = activityStopListener;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            AdLogger.logInfo(RewardVideoDialog.TAG + "======页面焦点发生变化====== " + hasFocus);
            if (hasFocus) {
                RewardVideoDialog dialog = activityStopListener.dialog;
                if (dialog.parentLayout != null) {
                    dialog.parentLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
                dialog.resumePlayback();
            }
        } catch (Throwable e) {
            ErrorLogger.log(RewardVideoDialog.TAG + "页面焦点处理异常:", e);
        }
    }
}

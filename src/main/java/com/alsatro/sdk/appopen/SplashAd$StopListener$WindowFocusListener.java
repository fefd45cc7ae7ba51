/*
 * Resumes a splash ad's paused skip countdown once its window regains focus, then removes itself
 * so each registration resumes at most once; a focus loss (hasFocus false) is only logged.
 */
package com.alsatro.sdk.appopen;

import android.view.ViewTreeObserver;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

public class SplashAd$StopListener$WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final SplashAd$StopListener stopListener;

    public SplashAd$StopListener$WindowFocusListener(SplashAd$StopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            AdLogger.logInfo(SplashAd.LOG_PREFIX + "======页面焦点发生变化====== " + hasFocus);
            if (hasFocus) {
                if (stopListener.splashAd.rootView != null) {
                    // Removed before resuming so a later focus gain cannot resume again; skipped
                    // when destroy has already cleared rootView.
                    stopListener.splashAd.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
                stopListener.splashAd.resumeCountdown();
            }
        } catch (Throwable t) {
            ErrorLogger.log(SplashAd.LOG_PREFIX + "页面焦点处理异常:" , t);
        }
    }
}

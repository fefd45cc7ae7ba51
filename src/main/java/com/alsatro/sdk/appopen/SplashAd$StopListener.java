/*
 * Pauses the splash countdown as soon as onStop is called, and 100 ms later registers a one-shot
 * focus listener on the root view that resumes it.
 */
package com.alsatro.sdk.appopen;

import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.log.ErrorLogger;

public class SplashAd$StopListener implements StopListener {
    public final SplashAd splashAd;

    public SplashAd$StopListener(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onStop() {
        try {
            if (splashAd.rootView != null && splashAd.mainHandler != null) {
                // Only the registration is delayed; the pause below runs at once. Each onStop call
                // adds a new one-shot focus listener, and nothing happens unless both rootView and
                // mainHandler are set.
                splashAd.mainHandler.postDelayed(() -> {
                    splashAd.rootView.getViewTreeObserver().addOnWindowFocusChangeListener(
                            new SplashAd$StopListener$WindowFocusListener(this));
                }, 100L);
                splashAd.pauseCountdown();
            }
        } catch (Throwable t) {
            ErrorLogger.log(SplashAd.LOG_PREFIX + "Web重定向暂停计时后,监测焦点出现异常 : ", t);
        }
    }
}

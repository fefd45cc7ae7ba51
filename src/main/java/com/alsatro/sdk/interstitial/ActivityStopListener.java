/*
 * Pauses the active image creative's countdown when the dialog reports a stop, and arms a
 * window-focus listener so playback can resume later. The dialog passes itself in and shares this
 * object with its creative handlers, ERID popup and logo binding as their click callback. Each
 * stop that finds a live WebView adds one FocusChangeListener, which removes itself once focus
 * returns.
 */
package com.alsatro.sdk.interstitial;

import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.log.ErrorLogger;

/**
 * 图片点击处理器
 * */
public class ActivityStopListener implements StopListener {

    public final InterstitialImgDialog dialog;

    public ActivityStopListener(InterstitialImgDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStop() {
        try {
            //web重定向时,暂停计时后,监测焦点
            if (InterstitialImgDialog.getWebView(dialog) != null) {
                // The focus listener is attached on the main handler after 100 ms. It reacts only
                // to hasFocus true, so a focus loss reported before or after it is attached has no
                // effect.
                PlatformSdk.MainHandlerHolder.getHandler().postDelayed(() -> {
                    attachFocusListener();
                }, 100);
                //暂停播放计时
                if (dialog.multiMode && dialog.multiHandler != null) {
                    dialog.multiHandler.pausePlay();
                } else if (dialog.singleHandler != null) {
                    dialog.singleHandler.pausePlay();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log("插屏图片->Web重定向暂停计时后,监测焦点出现异常 : ", e);
        }
    }

    /**
     * 监测焦点(检测广告页焦点)
     * */
    private void attachFocusListener() {
        InterstitialImgDialog.getWebView(dialog).getViewTreeObserver()
                .addOnWindowFocusChangeListener(new FocusChangeListener(ActivityStopListener.this));
    }
}

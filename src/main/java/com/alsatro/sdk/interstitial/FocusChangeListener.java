/*
 * Resumes the paused creative countdown when the dialog's WebView window regains focus, which
 * completes the pause started by ActivityStopListener. A focus loss is only logged. On a focus
 * gain the listener unregisters itself, so it acts once per stop, and then resumes the multi
 * handler in multi mode or the single handler otherwise.
 */
package com.alsatro.sdk.interstitial;

import android.view.ViewTreeObserver;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

/**
 * 窗口焦点改变监测
 * */
public class FocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final ActivityStopListener stopListener;

    public FocusChangeListener(ActivityStopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            AdLogger.logInfo("插屏图片->======页面焦点发生变化====== " + hasFocus);
            if (hasFocus) {
                // 重新获得焦点后移除监听器
                if (InterstitialImgDialog.getWebView(stopListener.dialog) != null) {
                    stopListener.dialog.webView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
                if (stopListener.dialog.multiMode && stopListener.dialog.multiHandler != null) {
                    stopListener.dialog.multiHandler.resumePlay();
                } else if (stopListener.dialog.singleHandler != null) {
                    stopListener.dialog.singleHandler.resumePlay();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log("插屏图片->点击后处理焦点异常: ", e);
        }
    }
}

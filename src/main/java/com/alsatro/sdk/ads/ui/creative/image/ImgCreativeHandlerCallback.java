package com.alsatro.sdk.ads.ui.creative.image;

/**
 * What an HTML creative handler (SingleImgCreativeHandler, MultiImgCreativeHandler) asks of the page
 * that hosts it.
 */
public interface ImgCreativeHandlerCallback {
    void finishActivity();

    /** The countdown has run out: the close control may show. */
    void onTimeOver();

    void pausePlay();

    void resumePlay();
}

package com.alsatro.sdk.ads.ui.creative.video;

import android.widget.ImageView;

/**
 * What a video creative handler (SingleCreativeHandler, MultiCreativeHandler) asks of the page that
 * hosts it: skip and close timing, the end card, the player and the page itself.
 */
public interface CreativeHandlerCallback {
    /** The skip delay has passed (interstitial). */
    void canSkip();

    /** The countdown has run out: the close control may show. */
    void onTimeOver();

    void pausePlay();

    void resumePlay();

    void finishActivity();

    /** Binds the ad click to the cover shown when the video ends or fails. */
    void setVideoCoverClickEvent(ImageView coverImage);

    /** The video of offer {@code index} (0 or 1) has started. */
    void onVideoPlaybackStarted(int index);

    void onEndCardVisible(boolean visible);
}

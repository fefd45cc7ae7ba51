// Stand-in for Mintegral's older native media view: it shows the campaign's picture.
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.Campaign;

import stub.ads.StubAds;

public class MTGMediaView extends FrameLayout {
    private boolean progressVisible;
    private boolean soundIndicatorVisible;
    private boolean soundOn;

    public MTGMediaView(Context context) {
        super(context);
    }

    /**
     * Shows a plain view with the app name, not the campaign's image or video as Mintegral's view
     * does.
     */
    public void setNativeAd(Campaign campaign) {
        removeAllViews();
        addView(StubAds.view(getContext(), campaign.getAppName(), null));
    }

    public void setProgressVisibility(boolean visible) {
        progressVisible = visible;
    }

    public void setSoundIndicatorVisibility(boolean visible) {
        soundIndicatorVisible = visible;
    }

    public void setVideoSoundOnOff(boolean on) {
        soundOn = on;
    }
}

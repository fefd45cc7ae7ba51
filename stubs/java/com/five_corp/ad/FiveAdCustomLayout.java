// Stand-in for LINE's FiveAd banner (custom layout): a load answers on the main looper with the run's
// fill (network "five") and shows a plain banner; the impression comes when it is attached, a tap is
// a click.
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {
    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdCustomLayoutEventListener eventListener;
    private boolean sound = true;
    private boolean loaded;
    private boolean impression;

    /**
     * The width is ignored, and the banner takes whatever size its parent gives.
     */
    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
    }

    public void enableSound(boolean enable) {
        sound = enable;
    }

    public void setLoadListener(FiveAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setEventListener(FiveAdCustomLayoutEventListener eventListener) {
        this.eventListener = eventListener;
        if (loaded && isAttachedToWindow()) {
            impression();
        }
    }

    public void loadAdAsync() {
        StubAds.post(() -> {
            if (!StubAdSettings.fill("five")) {
                if (loadListener != null) {
                    loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
                }
                return;
            }
            loaded = true;
            removeAllViews();
            addView(StubAds.view(getContext(), "FiveAd banner", () -> {
                if (eventListener != null) {
                    eventListener.onClick(this);
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (loadListener != null) {
                loadListener.onFiveAdLoad(this);
            }
        });
    }

    /**
     * The impression fires once, on the first attach after a load, with no on-screen visibility
     * check.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impression();
        }
    }

    private void impression() {
        if (!impression && eventListener != null) {
            impression = true;
            eventListener.onImpression(this);
        }
    }
}

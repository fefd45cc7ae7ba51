// Stand-in for Mintegral's older banner view: a load answers on the main looper with the run's fill
// (network "mintegral") and shows a plain banner; its impression comes when attached.
package com.mintegral.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class MTGBannerView extends FrameLayout {
    private BannerAdListener listener;
    private String unitId;
    private boolean allowShowCloseButton;
    private int refreshTime;
    private boolean loaded;
    private boolean impression;

    public MTGBannerView(Context context) {
        super(context);
    }

    /**
     * The size is ignored here, and the banner fills its parent.
     */
    public void init(BannerSize size, String unitId) {
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowShowCloseButton = allow;
    }

    /**
     * Stored but never read: this stub loads only once per load call, while Mintegral's banner
     * reloads itself at the set interval.
     */
    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StubAds.post(() -> {
            if (!StubAdSettings.fill("mintegral")) {
                if (listener != null) {
                    listener.onLoadFailed("no fill");
                }
                return;
            }
            loaded = true;
            impression = false;
            removeAllViews();
            addView(StubAds.view(getContext(), "Mintegral banner", () -> {
                if (listener != null) {
                    listener.onClick();
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onLoadSuccessed();
            }
            if (isAttachedToWindow()) {
                impression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impression();
        }
    }

    private void impression() {
        if (!impression && listener != null) {
            impression = true;
            listener.onLogImpression();
        }
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}

// Stand-in for Moloco's banner: a load of the bid response answers on the main looper with the run's
// fill (network "moloco") and shows a plain banner; it shows when attached, a tap is a click.
package com.moloco.sdk.publisher;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

public class Banner extends FrameLayout implements AdLoad {
    private final String adUnitId;
    private BannerAdShowListener showListener;
    private MolocoAd loaded;
    private boolean shown;

    Banner(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setAdShowListener(BannerAdShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void load(String bidResponse, Listener listener) {
        StubAds.post(() -> {
            // Any non-empty bid response loads here, while Moloco's SDK parses it and fails on one
            // it cannot use.
            if (!StubAdSettings.fill("moloco") || bidResponse == null || bidResponse.isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED));
                }
                return;
            }
            MolocoAd ad = new MolocoAd(adUnitId);
            loaded = ad;
            shown = false;
            removeAllViews();
            addView(StubAds.view(getContext(), "Moloco banner", () -> {
                if (showListener != null) {
                    showListener.onAdClicked(ad);
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoadSuccess(ad);
            }
            if (isAttachedToWindow()) {
                showOnce();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showOnce();
    }

    private void showOnce() {
        if (loaded != null && !shown && showListener != null) {
            shown = true;
            showListener.onAdShowSuccess(loaded);
        }
    }

    public void destroy() {
        if (loaded != null && shown && showListener != null) {
            showListener.onAdHidden(loaded);
        }
        loaded = null;
        showListener = null;
        removeAllViews();
    }
}

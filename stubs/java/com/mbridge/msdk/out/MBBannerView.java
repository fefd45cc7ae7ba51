// Stand-in for Mintegral's (MBridge) banner view: a load (or a load of the ad a bid won) answers on
// the main looper with the run's fill (network "mintegral") and shows a plain banner; its impression
// is logged when it is attached, a tap is a click.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

/**
 * Unlike the MBridge SDK banner, which reloads itself at the refresh interval and can show a close
 * button, this stub stores the values of setRefreshTime and setAllowShowCloseBtn without using
 * them, so it loads only when asked and never calls onCloseBanner, onLeaveApp, showFullScreen or
 * closeFullScreen.
 */
public class MBBannerView extends FrameLayout {
    private BannerSize size;
    private String placementId = "";
    private String unitId = "";
    private BannerAdListener listener;
    private MBridgeIds ids;
    private String requestId;
    private boolean allowShowCloseButton;
    private int refreshTime;
    private boolean impressionLogged;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowShowCloseButton = allow;
    }

    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loadFromBid(null);
    }

    public void loadFromBid(String bidToken) {
        ids = new MBridgeIds(placementId, unitId, bidToken == null ? "" : bidToken);
        StubAds.post(() -> {
            if (StubAdSettings.fill("mintegral") && (bidToken == null || !bidToken.isEmpty())) {
                requestId = UUID.randomUUID().toString();
                impressionLogged = false;
                removeAllViews();
                addView(StubAds.view(getContext(), "Mintegral banner", () -> {
                    if (listener != null) {
                        listener.onClick(ids);
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onLoadSuccessed(ids);
                }
                if (isAttachedToWindow()) {
                    logImpression();
                }
            } else if (listener != null) {
                listener.onLoadFailed(ids, "no fill");
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (requestId != null) {
            logImpression();
        }
    }

    private void logImpression() {
        if (!impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLogImpression(ids);
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}

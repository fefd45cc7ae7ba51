// Stand-in for TopOn's (ThinkUp) events of a banner adapter's ad.
package com.thinkup.banner.unitgroup.api;

public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}

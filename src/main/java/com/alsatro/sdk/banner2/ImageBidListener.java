/*
 * Ad handle for an image banner. Its readiness, teardown, auction notices and listener wiring all
 * read or act on the owning BannerAd2's current state, so the results change after that banner's
 * onStart clears it.
 */
package com.alsatro.sdk.banner2;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.tracking.TrackingReporter;

public class ImageBidListener extends LoadedAd {
    public final BannerAd2 bannerAd;

    public ImageBidListener(BannerAd2 bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public boolean isReady() {
        // Readiness requires both the inherited ready flag and isValid on the banner's startTime,
        // so an expired ad reports false.
        return ready && bannerAd.isValid(bannerAd.startTime, bannerAd.getTag());
    }

    @Override
    public void destroy() {
        if (bannerAd.imageAd != null)
            bannerAd.imageAd.delegate.destroy();
        // onStart then destroys the banner's remaining request and clears its fields.
        bannerAd.onStart();
    }

    @Override
    public void biddingSuccess(double price) {
        if (bannerAd.bid != null) {
            // A win is sent to the bid's nurl with code -1. A loss goes to the lurl with the given
            // error code. With no bid, only a log line is written.
            TrackingReporter.reportAuction(bannerAd.bid.getNurl(), price, true, -1);
        } else {
            AdLogger.logError(
                    bannerAd.getTag() + "AD对象为空,无法渲染广告,无法上报竞价成功");
        }
    }

    @Override
    public void biddingFailed(double price, int errCode) {
        if (bannerAd.bid != null) {
            TrackingReporter.reportAuction(bannerAd.bid.getLurl(), price, false, errCode);
        } else {
            AdLogger.logError(
                    bannerAd.getTag() + "AD对象为空,竞价失败无法上报");
        }
    }

    @Override
    public void setTemplateAdListener(BXTemplateAd.AdListener adListener) {
        if (bannerAd.imageAd != null) {
            bannerAd.imageAd.setListener(adListener);
        }
    }
}

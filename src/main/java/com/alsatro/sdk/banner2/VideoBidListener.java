/*
 * Ad handle for a video banner. It reads the owning BannerAd2's videoAd and bid, so readiness,
 * destroy and auction reporting follow the banner's current state. A win notice also passes the
 * price to the video request when one exists.
 */
package com.alsatro.sdk.banner2;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.tracking.TrackingReporter;

public class VideoBidListener extends LoadedAd {
    public final BannerAd2 bannerAd;

    public VideoBidListener(BannerAd2 bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public boolean isReady() {
        // Same readiness rule as the image handle: the ready flag plus isValid on the banner's
        // startTime.
        return ready && bannerAd.isValid(bannerAd.startTime, bannerAd.getTag());
    }

    @Override
    public void destroy() {
        if (bannerAd.videoAd != null)
            bannerAd.videoAd.delegate.destroy();
        // onStart then clears the banner's bid, files, listener and state tracker, so later
        // auction calls on this handle only log.
        bannerAd.onStart();
    }

    @Override
    public void biddingSuccess(double price) {
        if (bannerAd.bid != null) {
            // The win notice goes to the nurl with code -1; biddingFailed uses the lurl with the
            // caller's error code.
            TrackingReporter.reportAuction(bannerAd.bid.getNurl(), price, true, -1);
            if (bannerAd.videoAd != null) {
                bannerAd.videoAd.setVolume(price);
            }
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
        if (bannerAd.videoAd != null) {
            bannerAd.videoAd.setListener(adListener);
        }
    }
}

/*
 * Forwards PubMatic OpenWrap rewarded-ad events to an AppLovin MAX rewarded adapter listener and
 * mirrors them to ReportManager2 under the zone and union ids. The reward starts from the
 * "currency" and "amount" server parameters. It is replaced by the SDK's reward only when that
 * reward has a non-empty currency and a nonzero amount. onReceiveReward then hands MAX a reward
 * that reads these fields and sends the video-completed report.
 */
package com.applovin.mediation.openwrap;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.jh.report.ReportManager2;
import com.ads.utils.LogUtil;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

public class Rewarded extends POBRewardedAd.POBRewardedAdListener {
    /**
     * Label and amount of the reward passed to MAX; onReceiveReward may overwrite them.
     */
    public String currency = "";
    public int amount = 0;
    public MaxRewardedAdapterListener listener;
    public final POBRewardedAd rewardedAd;
    private String videoZoneId;
    private String videoUnionId;

    public Rewarded(@NonNull final POBRewardedAd rewardedAd, @Nullable final Bundle serverParameters, @NonNull final MaxRewardedAdapterListener listener, String videoZoneId, String videoUnionId) {
        this.listener = listener;
        this.rewardedAd = rewardedAd;
        rewardedAd.setListener(this);
        // A null bundle keeps the field defaults; a bundle without a key yields "" or 0 through
        // the getters' defaults.
        if (serverParameters != null) {
            currency = serverParameters.getString("currency", "");
            amount = serverParameters.getInt("amount", 0);
        }
        this.videoZoneId = videoZoneId;
        this.videoUnionId = videoUnionId;
        log("Rewarded ad initialized");
    }

    public final void log(@NonNull final String message) {
        LogUtil.LogDByMaxDebug("pubmatic Rewarded " + message);
    }

    @Override
    public void onAdClicked(@NonNull final POBRewardedAd rewardedAd) {
        log("Rewarded ad clicked");
        listener.onRewardedAdClicked();
        ReportManager2.getInstance().reportClickAd(videoZoneId, "", videoUnionId);
    }

    @Override
    public void onAdClosed(@NonNull final POBRewardedAd rewardedAd) {
        log("Rewarded ad closed");
        ReportManager2.getInstance().reportCloseAd(videoZoneId, videoUnionId);
        listener.onRewardedAdHidden();
    }

    @Override
    public void onAdFailedToLoad(@NonNull final POBRewardedAd rewardedAd, @NonNull final POBError error) {
        log("Rewarded ad failed to load with error: " + error.toString());
        MaxAdapterError adapterError = OpenwrapAdapterError.toMaxAdapterError(error);
        listener.onRewardedAdLoadFailed(adapterError);
        // MAX gets the converted adapter error; the report keeps the raw OpenWrap code and
        // message.
        ReportManager2.getInstance().reportRequestAdError(videoZoneId, error.getErrorCode(), error.getErrorMessage(), videoUnionId);
    }

    @Override
    public void onAdFailedToShow(@NonNull final POBRewardedAd rewardedAd, @NonNull final POBError error) {
        log("Rewarded ad failed to show with error: " + error.toString());
        MaxAdapterError adapterError = OpenwrapAdapterError.toMaxAdapterError(error);
        listener.onRewardedAdDisplayFailed(adapterError);
        ReportManager2.getInstance().reportShowAdAdError(videoZoneId, error.getErrorCode(), error.getErrorMessage(), videoUnionId);
    }

    @Override
    public void onAdImpression(@NonNull final POBRewardedAd rewardedAd) {
        log("Rewarded ad onAdImpression");
    }

    @Override
    public void onAdOpened(@NonNull final POBRewardedAd rewardedAd) {
        log("Rewarded ad opened");
        // Displayed reaches MAX as soon as the ad opens, with no delay.
        listener.onRewardedAdDisplayed();
        ReportManager2.getInstance().reportShowAd(videoZoneId, "", videoUnionId);
    }

    @Override
    public void onAdReceived(@NonNull final POBRewardedAd rewardedAd) {
        log("Rewarded ad received");
        listener.onRewardedAdLoaded();
        ReportManager2.getInstance().reportRequestAdScucess(videoZoneId, videoUnionId);
    }

    @Override
    public void onReceiveReward(@NonNull POBRewardedAd rewardedAd, @NonNull POBReward reward) {
        log("Rewarded ad receive reward - " + reward.toString());

        // Both parts must be set for the SDK reward to win. A reward of "coins" with amount 0
        // keeps the server values, while "coins" with 5 replaces both.
        if (!reward.getCurrencyType().equals("") && reward.getAmount() != 0) {
            currency = reward.getCurrencyType();
            amount = reward.getAmount();
        }
        // The anonymous MaxReward reads the fields when MAX calls its getters, so it reflects
        // their values at that time rather than a copy.
        listener.onUserRewarded(new MaxReward() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getLabel() {
                return currency;
            }
        });
        // Completion is reported after MAX has been told of the reward.
        ReportManager2.getInstance().reportVideoCompleted(videoZoneId, videoUnionId);
    }
}

// Stand-in for Google Mobile Ads' mediation API: how a rewarded adapter reports its ad's events and
// the reward.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void reportAdClicked();

    void onUserEarnedReward();

    void onAdClosed();

    void onAdFailedToShow(AdError error);
}

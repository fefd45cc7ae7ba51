// Stand-in for Google Mobile Ads' rewarded ad (see StubMediation and StubFullScreenAd); the plain ad
// rewards on close.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubFullScreenAd;
import com.google.android.gms.ads.StubMediation;

public class RewardedAd extends StubFullScreenAd {
    private RewardedAd(ResponseInfo responseInfo, Object mediationAd) {
        super("AdMob rewarded ad", responseInfo, mediationAd);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StubMediation.load(context, adUnitId, request, true, RewardedAd::new, new StubMediation.Result() {
            @Override
            public void loaded(StubFullScreenAd ad) {
                callback.onAdLoaded((RewardedAd) ad);
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        super.show(activity, rewardListener);
    }
}

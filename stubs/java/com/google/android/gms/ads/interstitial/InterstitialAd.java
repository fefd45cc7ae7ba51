// Stand-in for Google Mobile Ads' interstitial ad (see StubMediation and StubFullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubFullScreenAd;
import com.google.android.gms.ads.StubMediation;

public class InterstitialAd extends StubFullScreenAd {
    private InterstitialAd(ResponseInfo responseInfo, Object mediationAd) {
        super("AdMob interstitial ad", responseInfo, mediationAd);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StubMediation.load(context, adUnitId, request, false, InterstitialAd::new, new StubMediation.Result() {
            @Override
            public void loaded(StubFullScreenAd ad) {
                callback.onAdLoaded((InterstitialAd) ad);
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}

/*
 * Builds a BidMachine interstitial request from AdMob interstitial mediation data and passes it to
 * the listener, with the placement id derived from the "parameter" extra and the builder run
 * through the inherited configure before it is built.
 */
package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.bidmachine.BidMachineUtils;
import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.ads.utils.LogUtil;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.interstitial.InterstitialRequest;

public class InterstitialAdRequestBuilderFactory extends AdRequestBuilderFactory<
        MediationInterstitialAdConfiguration,
        InterstitialRequest> {

    @Override
    public void create(MediationInterstitialAdConfiguration mediationAdConfiguration,
                       Bundle mediationExtras,
                       AdRequestListener<InterstitialRequest> listener) {

        // toString is called on the extras, so mediationExtras must not be null.
        LogUtil.LogDByAdMobDebug("InterstitialAdRequestBuilderFactory create "+mediationExtras.toString());
        String parameter = BidMachineUtils.getString(mediationExtras, "parameter");
        String placementId = "";
        // Same rule as the banner factory but joined with "01_": "app,7" becomes "app01_7", and
        // fewer than two comma parts leaves the id empty.
        if(!TextUtils.isEmpty(parameter)){
            String[] parameterParts = parameter.split(",");
            if (parameterParts.length > 1) {
                placementId = parameterParts[0]+"01_"+parameterParts[1];
            }
        }
        AdPlacementConfig placementConfig = AdPlacementConfig.interstitialBuilder()
                .withPlacementId(placementId)
                .withCustomParams(getCustomParams())
                .build();

        // The listener always gets onSuccess; this method reports no failure.
        listener.onSuccess((InterstitialRequest) ((InterstitialRequest.Builder) configure(
                new InterstitialRequest.Builder(placementConfig), mediationExtras))
                .build());

    }

}

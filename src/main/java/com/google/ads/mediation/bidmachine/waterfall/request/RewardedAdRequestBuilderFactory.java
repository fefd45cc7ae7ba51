/*
 * Builds a BidMachine rewarded request from AdMob rewarded mediation data and passes it to the
 * listener; the placement id comes from the "parameter" extra, and the builder goes through the
 * inherited configure before it is built.
 */
package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.bidmachine.BidMachineUtils;
import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.ads.utils.LogUtil;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.rewarded.RewardedRequest;

public class RewardedAdRequestBuilderFactory extends AdRequestBuilderFactory<
        MediationRewardedAdConfiguration,
        RewardedRequest> {

    @Override
    public void create(MediationRewardedAdConfiguration mediationAdConfiguration,
                       Bundle mediationExtras,
                       AdRequestListener<RewardedRequest> listener) {

        // mediationExtras is dereferenced here, so it must not be null.
        LogUtil.LogDByAdMobDebug("RewardedAdRequestBuilderFactory create "+mediationExtras.toString());
        String parameter = BidMachineUtils.getString(mediationExtras, "parameter");
        String placementId = "";
        // "04_" joins the first two comma parts, so "app,7" becomes "app04_7"; an empty parameter
        // or one with no comma gives an empty placement id.
        if(!TextUtils.isEmpty(parameter)){
            String[] parameterParts = parameter.split(",");
            if (parameterParts.length > 1) {
                placementId = parameterParts[0]+"04_"+parameterParts[1];
            }
        }
        AdPlacementConfig placementConfig = AdPlacementConfig.rewardedBuilder()
                .withPlacementId(placementId)
                .withCustomParams(getCustomParams())
                .build();
        // Success is always reported; this method has no failure path.
        listener.onSuccess((RewardedRequest) ((RewardedRequest.Builder) configure(
                new RewardedRequest.Builder(placementConfig), mediationExtras))
                .build());
    }

}

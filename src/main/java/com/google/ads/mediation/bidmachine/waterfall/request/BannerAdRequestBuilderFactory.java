/*
 * Builds a BidMachine banner request from AdMob banner mediation data and hands it to the
 * listener. The placement id is derived from the "parameter" extra, and the builder is passed
 * through the inherited configure with the extras before it is built.
 */
package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.bidmachine.BidMachineUtils;
import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.ads.utils.LogUtil;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.BannerAdSize;
import io.bidmachine.banner.BannerRequest;

public class BannerAdRequestBuilderFactory extends AdRequestBuilderFactory<MediationBannerAdConfiguration,
        BannerRequest> {

    @Override
    public void create(MediationBannerAdConfiguration mediationAdConfiguration,
                       Bundle mediationExtras,
                       AdRequestListener<BannerRequest> listener) {
        AdSize size = mediationAdConfiguration.getAdSize();
        // The size is only logged, and the placement below always uses BannerAdSize.Banner;
        // getAdSize must return a non-null size because it is dereferenced here.
        LogUtil.LogDByAdMobDebug("BannerAdRequestBuilderFactory create size: "+size.getWidth()+","+size.getHeight());
        String parameter = BidMachineUtils.getString(mediationExtras, "parameter");
        String placementId = "";
        // Joins the first two comma parts with "00_", so "app,7" becomes "app00_7"; any further
        // parts are ignored, and an empty parameter or one without a comma leaves the placement id
        // empty.
        if(!TextUtils.isEmpty(parameter)){
            String[] parameterParts = parameter.split(",");
            if (parameterParts.length > 1) {
                placementId = parameterParts[0]+"00_"+parameterParts[1];
            }
        }
        AdPlacementConfig placementConfig = AdPlacementConfig
                .bannerBuilder(BannerAdSize.Banner)
                .withPlacementId(placementId)
                .withCustomParams(getCustomParams())
                .build();
        LogUtil.LogDByAdMobDebug("BannerAdRequestBuilderFactory create "+mediationExtras.toString()+" pid "+placementId);

        // There is no failure path here: the listener always receives onSuccess.
        listener.onSuccess((BannerRequest) ((BannerRequest.Builder) configure(
                new BannerRequest.Builder(placementConfig), mediationExtras))
                .build());
    }

}

package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;

import com.google.ads.mediation.bidmachine.common.AdRequestListener;

import io.bidmachine.CustomParams;

/**
 * Builds the BidMachine request of one format for an AdMob waterfall line, from the line's
 * parameters (its server parameters and the request's extras in one bundle).
 */
public abstract class AdRequestBuilderFactory<MediationAdConfigurationT, AdRequestT> {

    public abstract void create(MediationAdConfigurationT mediationAdConfiguration,
                                Bundle mediationExtras,
                                AdRequestListener<AdRequestT> listener);

    /**
     * The custom params of every waterfall placement: they tell BidMachine that AdMob's waterfall
     * mediates the request.
     */
    protected CustomParams getCustomParams() {
        return new CustomParams().addParam("mediation_mode", "admob_waterfall");
    }

    /**
     * What every format's request builder takes from the line's parameters beyond its placement:
     * a waterfall line sets nothing more, so the builder goes on as it is.
     */
    protected Object configure(Object builder, Bundle mediationExtras) {
        return builder;
    }
}

/*
 * Initializes the Five ad SDK through a lazily created singleton that also holds one shared
 * FiveAdConfig. initPlatforSDK works out GDPR consent, gets the config from
 * getAndNoCreateFiveAdConfig with the child-directed flag from getPrivacyStates, and stamps the
 * non-personalized-ads flag on it. It then calls FiveAd.initialize and reports success right away.
 */
package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;
import com.ads.utils.AgeRestrictionUtil;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.GdprSettings;

public class LineInitManager extends BaseInitManager {
    static volatile LineInitManager lineInitManager = null;
    private volatile FiveAdConfig fiveAdConfig;
    /**
     * Returned as is by getProhibitedAdzPlatId.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {522};

    private LineInitManager() {
        TAG = "LineInitManager ";
    }

    public static LineInitManager getInstance() {
        if (lineInitManager == null) {
            synchronized (LineInitManager.class) {
                if (lineInitManager == null) {
                    lineInitManager = new LineInitManager();
                }
            }
        }
        return lineInitManager;
    }

    /**
     * Builds the config only on the first call and returns that same instance afterwards, so later
     * isTest, isMute and child-directed arguments are ignored; an empty appId falls back to
     * FIRSTID. Synchronized so two threads cannot both create it.
     */
    public synchronized FiveAdConfig getAndNoCreateFiveAdConfig(String appId,
                                                               boolean isTest, boolean isMute, NeedChildDirectedTreatment needChildDirectedTreatment) {
        if (TextUtils.isEmpty(appId)) {
            appId = FIRSTID;
        }
        if (fiveAdConfig == null) {
            fiveAdConfig = new FiveAdConfig(appId);
            fiveAdConfig.isTest = isTest;
            fiveAdConfig.enableSoundByDefault(!isMute);
            // A null treatment leaves the config's own value in place.
            if (needChildDirectedTreatment != null) {
                fiveAdConfig.needChildDirectedTreatment = needChildDirectedTreatment;
            }
        }
        return fiveAdConfig;
    }

    /**
     * Maps the age restriction to TRUE or FALSE, and returns null when no age is known, so the
     * config builder leaves the flag unset.
     */
    public NeedChildDirectedTreatment getPrivacyStates(){
        if (AgeRestrictionUtil.canReturnAge()){
            return AgeRestrictionUtil.isAgeRestrictedUser() ?
                    NeedChildDirectedTreatment.TRUE : NeedChildDirectedTreatment.FALSE ;
        }
        return null ;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Consent defaults to true and is narrowed to the personal-ads choice only when stable
        // GDPR applies; false consent becomes NeedGdprNonPersonalizedAdsTreatment.TRUE below.
        boolean isHasUserConsent = true;
        if (isExecuteStableGDPR(context)) {
            boolean isAllowPersonalAds = GdprAdsHelper.getInstance().isAllowPersonalAds(context);
            isHasUserConsent = isAllowPersonalAds;
        }
        log(" UmpDialogUtil setHasUserConsent " + isHasUserConsent +
                " getGDPRCustom " + GdprSettings.getInstance().getGDPRCustom() +
                " isLocationEea " + GdprAdsHelper.getInstance().isLocationEea(context));

        FiveAdConfig config = getAndNoCreateFiveAdConfig(FIRSTID, false, false , getPrivacyStates());
        // Written on every init call even though the config is created only once, so the latest
        // consent lands on the shared instance.
        config.needGdprNonPersonalizedAdsTreatment = isHasUserConsent ?
                NeedGdprNonPersonalizedAdsTreatment.FALSE : NeedGdprNonPersonalizedAdsTreatment.TRUE;
        FiveAd.initialize(context, config);
        OnInitSuccess("");
    }

}

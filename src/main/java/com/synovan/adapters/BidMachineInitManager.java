/*
 * Lazily creates one shared manager that sets BidMachine's GDPR subject and consent flags from the
 * stored privacy state and then initializes the SDK, reporting success once the SDK's callback
 * fires.
 */
package com.synovan.adapters;

import android.content.Context;

import com.ads.utils.AgeRestrictionUtil;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.GdprSettings;

import io.bidmachine.BidMachine;
import io.bidmachine.InitializationCallback;

public class BidMachineInitManager extends BaseInitManager {

    /**
     * getProhibitedAdzPlatId returns this array itself, so any change to it is seen by later
     * callers.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {69};

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    private static volatile BidMachineInitManager instance = null;

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static BidMachineInitManager getInstance() {
        if (instance == null) {
            synchronized (BidMachineInitManager.class) {
                if (instance == null) {
                    instance = new BidMachineInitManager();
                }
            }
        }
        return instance;
    }

    private BidMachineInitManager() {
        TAG = "BidmachineInitManager ";
    }

    @Override
    public void initPlatforSDK(final Context context) {

        // Only the log message below reads this.
        boolean hasUserConsent = true;

        // EEA users are always marked subject to GDPR, with consent set by whether personal ads
        // are allowed. Users outside the EEA get no flags. Without stable GDPR, subject and
        // consent are both set.
        if(isExecuteStableGDPR(context)){
            boolean isLocationEea = GdprAdsHelper.getInstance().isLocationEea(context);
            boolean isAllowAds = GdprAdsHelper.getInstance().isAllowPersonalAds(context);

            if (isLocationEea && isAllowAds) {
                BidMachine.setSubjectToGDPR(true);
                BidMachine.setConsentStatus(true);
            }else if(isLocationEea){
                BidMachine.setSubjectToGDPR(true);
                BidMachine.setConsentStatus(false);
                hasUserConsent = false;
            }else{
                hasUserConsent = false;
            }
        }else{
            BidMachine.setSubjectToGDPR(true);
            BidMachine.setConsentStatus(true);
        }

        log(" UmpDialogUtil setHasUserConsent "
                + hasUserConsent + " getGDPRCustom " + GdprSettings.getInstance().getGDPRCustom()
                +" isLocationEea " + GdprAdsHelper.getInstance().isLocationEea(context));

        // OnInitSuccess is called only from this callback, with an empty string.
        BidMachine.initialize(context, FIRSTID, new InitializationCallback() {
            @Override
            public void onInitialized() {
                OnInitSuccess("");
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        // Sets the COPPA flag from AgeRestrictionUtil on each call, apart from initialization.
        BidMachine.setCoppa(AgeRestrictionUtil.isAgeRestrictedUser());
    }
}

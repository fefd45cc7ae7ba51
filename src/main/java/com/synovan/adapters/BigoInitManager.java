/*
 * Sets the BIGO SDK's GDPR consent from stored GDPR state, initialises the SDK with FIRSTID and
 * reports success on the main thread. getInstance provides a lazily created singleton, and
 * updatePrivacyStates sets COPPA consent from the age-restriction check.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Looper;

import com.ads.utils.AgeRestrictionUtil;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.GdprSettings;
import com.common.common.UserAppHelper;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;
import sg.bigo.ads.api.AdConfig;

public class BigoInitManager extends BaseInitManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BigoInitManager instance;

    private BigoInitManager(){
        TAG = "BigoInitManager ";
    }

    public static BigoInitManager getInstance() {
        if (instance == null) {
            synchronized (BigoInitManager.class) {
                if (instance == null) {
                    instance = new BigoInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returned to the base class through getProhibitedAdzPlatId.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {78};
    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }


    @Override
    public void initPlatforSDK(Context context) {

        boolean isSetUserConsent = true;
        // When the stable GDPR check applies, consent follows location and the user's choice, and
        // outside the EEA no consent call is made. Otherwise consent is set to true.
        if (isExecuteStableGDPR(context)) {
            boolean isLocationEea = GdprAdsHelper.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds = GdprAdsHelper.getInstance().isAllowPersonalAds(context);
            if (isLocationEea) {
                // 在 EEA 地区
                if (isAllowPersonalAds) {
                    // 用户同意授权
                    isSetUserConsent = true;
                    BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, true);
                } else {
                    // 用户不同意授权
                    isSetUserConsent = false;
                    BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, false);
                }
            } else {
                // 不在 EEA 地区
                isSetUserConsent = false;
            }
        }else {
            isSetUserConsent = true;
            BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, true);
        }
        // isSetUserConsent is used only in this log line.
        log(" UmpDialogUtil setHasUserConsent " + isSetUserConsent + " getGDPRCustom " + GdprSettings.getInstance().getGDPRCustom() + " isLocationEea " + GdprAdsHelper.getInstance().isLocationEea(context));
        BigoAdSdk.initialize(
                context,
                new AdConfig.Builder().setAppId(FIRSTID).build(),
                new BigoAdSdk.InitListener() {
                    @Override
                    public void onInitialized() {
                        log("初始化成功");
                        // OnInitSuccess is posted to the main looper because the SDK callback
                        // thread is not guaranteed to be the main thread.
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                OnInitSuccess("");
                            }
                        });
                    }
                });
    }

    @Override
    public void updatePrivacyStates() {
        // COPPA consent is the inverse of age restriction, so an age-restricted user gets false.
        BigoAdSdk.setUserConsent(
                UserAppHelper.getApplication(),
                ConsentOptions.COPPA,
                !AgeRestrictionUtil.isAgeRestrictedUser());
    }
}

/*
 * Initializes the BlueX ad SDK through a lazily created singleton, building a BXConfig from GDPR
 * consent and age state before calling init. initPlatforSDK is the entry point and makes sure
 * initBluexSDK runs on the main thread. The outcome is read back from the SDK right after init and
 * reported through OnInitSuccess or OnInitFaile. Any exception on the way also ends in
 * OnInitFaile.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.common.config.BXConfig;
import com.ads.utils.AgeRestrictionUtil;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.GdprSettings;

public class BluexInitManager extends BaseInitManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BluexInitManager bluexInitManager;

    private BluexInitManager() {
        TAG = "BluexInitManager ";
    }

    public static BluexInitManager getInstance() {
        if (bluexInitManager == null) {
            synchronized (BluexInitManager.class) {
                if (bluexInitManager == null) {
                    bluexInitManager = new BluexInitManager();
                }
            }
        }
        return bluexInitManager;
    }

    private void initBluexSDK(final Context context) {
        try {
            BXConfig bxConfig = new BXConfig();
            // Stays false when stable GDPR applies but the user is outside the EEA; in that case
            // setGDPRConsent is never called and only the log shows false.
            boolean hasUserConsent = false;
            if (isExecuteStableGDPR(context)) {
                boolean isLocationEea = GdprAdsHelper.getInstance().isLocationEea(context);
                boolean isAllowPersonalAds = GdprAdsHelper.getInstance().isAllowPersonalAds(context);
                // Consent is only set for users located in the EEA
                if (isLocationEea) {
                    hasUserConsent = isAllowPersonalAds;
                    bxConfig.setGDPRConsent(hasUserConsent);
                }
            } else {
                hasUserConsent = true;
                bxConfig.setGDPRConsent(hasUserConsent);
            }

            log(" UmpDialogUtil setHasUserConsent " + hasUserConsent + " " +
                    "getGDPRCustom " + GdprSettings.getInstance().getGDPRCustom() +
                    " isLocationEea " + GdprAdsHelper.getInstance().isLocationEea(context));

            // isAdult is set only when an age can be returned; otherwise it is left unset on the
            // config.
            if (AgeRestrictionUtil.canReturnAge()) {
                boolean isAdult = !AgeRestrictionUtil.isAgeRestrictedUser();
                bxConfig.setIsAdult(isAdult);
            }
            bxConfig.isCanGetGAID(true);
            BlueXSdk.getInstance().init(context, bxConfig);
            boolean isInitSuccess = BlueXSdk.getInstance().isInitSuccess();
            log("初始化isInitSuccess " + isInitSuccess);

            if (isInitSuccess) {
                OnInitSuccess("");
            } else {
                OnInitFaile("");
            }
        } catch (Exception e) {
            // Any exception while building the config or calling init is reported as a failed
            // init.
            OnInitFaile("");
        }
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Runs inline when already on the main looper, otherwise posts to it, so initBluexSDK
        // always executes on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initBluexSDK(context);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initBluexSDK(context);
                }
            });
        }
    }
}

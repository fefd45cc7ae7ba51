/*
 * Holds the single Pangle SDK initialiser. getInstance creates it lazily, and initPlatforSDK
 * builds a PAGConfig from consent, age data and optional user data or ADX id, then calls
 * PAGSdk.init. The init result is handed to the base class on the main thread. getBiddingToken
 * fetches a bidding token asynchronously through the small callback interface. setUserData and
 * setAdxId only take effect on a later init, because buildConfig reads those fields when it runs.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.PAGConstant;
import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;
import com.bytedance.sdk.openadsdk.api.init.PAGBidCallback;
import com.bytedance.sdk.openadsdk.api.init.PAGBidError;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.common.common.UserApp;
import com.ads.utils.AgeRestrictionUtil;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.GdprSettings;
import com.ads.utils.LogUtil;

/**
 * 穿山甲初始化
 */
public class PangleInitManager extends BaseInitManager {

    /**
     * Volatile, so the double-checked creation in getInstance hands a fully built object to other
     * threads.
     */
    static volatile PangleInitManager instance;

    private String userData = "";
    private String initErrorMsg = "";
    private String adxId = "";

    private PangleInitManager() {
        TAG = "TTInitManager ";

    }

    private int[] PROHIBITED_ADZ_PLAT_ID = {5};

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    public static PangleInitManager getInstance() {
        if (instance == null) {
            synchronized (PangleInitManager.class) {
                if (instance == null) {
                    instance = new PangleInitManager();
                }
            }
        }
        return instance;
    }

    private PAGConfig buildConfig(Context ctx, String appid) {
        PAGConfig.Builder builder=new PAGConfig.Builder().appId(appid).supportMultiProcess(false);

        boolean hasUserConsent = false;
        // When the GDPR branch applies, consent is reported only if the user is both located in
        // the EEA and allows personalised ads; otherwise consent is always reported.
        if(isExecuteStableGDPR(ctx)){
            boolean gdprLocationEea = GdprAdsHelper.getInstance().isLocationEea(ctx);
            boolean gdprAllowPersonalAds = GdprAdsHelper.getInstance().isAllowPersonalAds(ctx);
            LogUtil.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟：" + gdprLocationEea + " GDPR是否同意个性化广告：" + gdprAllowPersonalAds);
            hasUserConsent = gdprLocationEea && gdprAllowPersonalAds;

        }else {
            hasUserConsent = true;
        }
        LogUtil.LogDByDebug(" TTInitManager UmpDialogUtil setHasUserConsent " + hasUserConsent + " getGDPRCustom " + GdprSettings.getInstance().getGDPRCustom() + " isLocationEea " + GdprAdsHelper.getInstance().isLocationEea(ctx));
        builder.setGDPRConsent(hasUserConsent ? PAGConstant.PAGGDPRConsentType.PAG_GDPR_CONSENT_TYPE_CONSENT : PAGConstant.PAGGDPRConsentType.PAG_GDPR_CONSENT_TYPE_NO_CONSENT);
        // updatePrivacyStates returns the builder to continue with, so its result replaces the
        // local builder before the remaining settings are applied.
        builder = updatePrivacyStates(builder);
        // Empty user data or ADX id is left out of the config.
        if (!TextUtils.isEmpty(userData)) {
            builder.setUserData(userData);
        }
        if (!TextUtils.isEmpty(adxId)) {
            builder.setAdxId(adxId);
        }
        return builder.build();
    }

    public PAGConfig.Builder setChildDirected(boolean directed, PAGConfig.Builder builder) {
        return builder;
    }

    public void getBiddingToken(BiddingTokenCallback callback) {
        PAGBiddingRequest pagBiddingRequest = new PAGBiddingRequest();
        pagBiddingRequest.setAdxId("998");
        // The token or error arrives later through the SDK callback; with a null callback the
        // result is dropped.
        PAGSdk.getBiddingToken(UserApp.curApp(), pagBiddingRequest, new PAGBidCallback() {
            @Override
            public void onBiddingTokenCollected(String biddingToken) {
                if (callback != null) {
                    callback.onBidtokenSuccess(biddingToken);
                }
            }

            @Override
            public void onBiddingTokenFailed(PAGBidError pagBidError) {
                if (callback != null) {
                    callback.onBidtokenFail(pagBidError.getMessage());
                }
            }
        });
    }

    public interface BiddingTokenCallback {
        void onBidtokenFail(String errmsg);

        void onBidtokenSuccess(String token);
    }

    @Override
    public void initPlatforSDK(Context context) {
        PAGSdk.init(context, buildConfig(context, FIRSTID), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                // Both outcomes are posted to the main looper, so the base class hears about init
                // on the main thread whichever thread the SDK calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitSuccess("");
                    }
                });
            }

            @Override
            public void fail(int error, String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // The message is the code followed directly by the SDK text, so code 4000
                        // with "fail" gives "4000fail"; it is also kept in initErrorMsg.
                        initErrorMsg = error + msg;
                        OnInitFaile(error + msg);
                    }
                });

            }
        });

    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setAdxId(String adxId) {
        this.adxId = adxId;
    }

    public PAGConfig.Builder updatePrivacyStates(PAGConfig.Builder builder) {
        // Age data is applied only when it can be returned; otherwise the builder passes through
        // unchanged.
        if (AgeRestrictionUtil.canReturnAge()) {
            boolean isAgeRestrictedUser = AgeRestrictionUtil.isAgeRestrictedUser();
            return setChildDirected(isAgeRestrictedUser, builder);
        }
        return builder;
    }
}

/*
 * Starts the Google Mobile Ads SDK through one lazily created instance of a BaseInitManager
 * subclass. initPlatforSDK first checks every loaded ad-zone config. If any config has
 * admobMediationAutoInit set to 0, it turns off mediation adapter initialization before calling
 * MobileAds.initialize. On completion it reports success to the base class and then initializes
 * AdVantaInitAdapter. Privacy updates map the age-restriction flag onto the child-directed tag of
 * the global request configuration, and getSubAdmobPid reads a publisher id from the loaded
 * adapter's credentials.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ads.utils.AgeRestrictionUtil;
import com.jh.sdk.AdzManager;
import lorveno.AdzBaseConfig;

public class AdmobInitManager extends BaseInitManager {
    /**
     * Returned as-is by getProhibitedAdzPlatId; it holds the single plat id 4.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {4};

    private AdmobInitManager(){
        // The constructor is private, so getInstance is the only way to create the manager.
        TAG = "AdmobInitManager ";
    }

    /**
     * Returns false as soon as one config has the flag at 0. With no configs at all the loop never
     * runs, so the result is true and mediation auto-init stays on.
     */
    private boolean admobMediationAutoInit(){
        boolean isAdmobMediationAutoInit = true;
        for(AdzBaseConfig adzBaseConfig : AdzManager.getInstance().adzConfigs.values()){
            if(adzBaseConfig.admobMediationAutoInit == 0){
                isAdmobMediationAutoInit = false;
                break;
            }
        }
        return isAdmobMediationAutoInit;
    }

    /**
     * volatile is needed for the double-checked locking below, so other threads never see a partly
     * constructed instance.
     */
    static volatile AdmobInitManager instance;
    public static AdmobInitManager getInstance() {
        if (instance == null) {
            synchronized (AdmobInitManager.class) {
                if (instance == null) {
                    instance = new AdmobInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    /**
     * Returns "" when there is no response, no loaded adapter, or a missing or empty "pubid"
     * credential. Otherwise it cuts the value at the first "/cak=": "abc/cak=xyz" becomes "abc",
     * and a value without the marker comes back unchanged.
     */
    public String getSubAdmobPid(ResponseInfo responseInfo){
        if(responseInfo == null){
            return "";
        }

        AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        if(adapterResponseInfo == null){
            return "";
        }
        BaseBundle mBundle = adapterResponseInfo.getCredentials();
        String pubid = "";
        if(mBundle != null && mBundle.containsKey("pubid")){
            pubid = mBundle.getString("pubid");
        }else{
            return "";
        }

        if(TextUtils.isEmpty(pubid)){
            return "";
        }

        String proStartStr = "/cak=";
        int index = pubid.indexOf(proStartStr);
        if(index != -1){
            pubid = pubid.substring(0,index);
        }
        return pubid;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        // The SDK requires disableMediationAdapterInitialization to be called before initialize,
        // which is why it runs first here.
        if(!admobMediationAutoInit()){
            MobileAds.disableMediationAdapterInitialization(ctx);
        }

        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                // Success is reported before AdVanta is initialized, so AdVanta's config loads
                // only after the base class knows the SDK is ready.
                OnInitSuccess(initializationStatus);
                // AdVanta serves inside AdMob (AdVantaAdapter): its local ad config is loaded now.
                AdVantaInitAdapter.getInstance().initSDK(ctx, "", null);
            }
        });

    }

    @Override
    public void updatePrivacyStates() {
        setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser());
    }

    /** 设置面向儿童的处理标记 */
    public void setChildDirected(boolean trueOrFlase){
        // Starting from the current configuration through toBuilder keeps every other setting and
        // changes only the child-directed tag: 1 for true, 0 for false.
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(trueOrFlase ? 1 : 0)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

}

/*
 * Serves as the entry point that Google Mobile Ads mediation calls for this network. initialize
 * turns the server parameters of the first mediation configuration into a map and passes it to
 * DMSdkManager.initSdk, then reports success. Each load method creates a fresh banner,
 * interstitial or rewarded object per request and delegates the request to its load method. Both
 * version methods report the BlueX SDK version read from ConfigImpl.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;
import java.util.Map;

public class AdmobNetworkAdapter extends Adapter {

    public final String logTag = "Admob->";

    public AdmobNetworkAdapter() {}

    @Override
    public VersionInfo getSDKVersionInfo() {
        return parseSdkVersionInfo();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return parseSdkVersionInfo();
    }

    public static VersionInfo parseSdkVersionInfo() {
        String sdkVersion = ConfigImpl.getInstance().getSdkVersion();
        String[] split = sdkVersion.split("\\.");
        if (split.length >= 3) {
            int sdkMajor = Integer.parseInt(split[0]);
            int sdkMinor = Integer.parseInt(split[1]);
            int sdkPatch = Integer.parseInt(split[2]);
            return new VersionInfo(sdkMajor, sdkMinor, sdkPatch);
        } else return new VersionInfo(0, 0, 0);
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

        // A new object per request means each load has its own templateAd and callback fields.
        AdmobBanner banner = new AdmobBanner();
        banner.load(mediationBannerAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        AdmobInteraction admobInteraction = new AdmobInteraction();
        admobInteraction.load(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        AdmobRewardVideo video = new AdmobRewardVideo();
        video.load(mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {

        try {
            AdLogger.logInfoAlways(logTag + "触发初始化接口");
            Bundle bundle = null;
            // Only the first configuration's parameters are used, and any further entries are
            // ignored. An empty list leaves bundle as null.
            if(list.size() > 0){
                MediationConfiguration configuration = list.get(0);
                if(configuration != null) {
                    bundle = configuration.getServerParameters();
                }
            }
            Map<String, Object> paramMap = UiUtils.bundleToMap(bundle);

            // initSdk catches everything internally, so success is reported below even when BlueX
            // init itself failed. The catch here is reached only if the list access or the bundle
            // conversion throws.
            DMSdkManager.getInstance().initSdk(context, paramMap);
            // 初始化完成回调（接口约束，不能移除）
            initializationCompleteCallback.onInitializationSucceeded();
        } catch (Throwable t) {
            AdLogger.logErrorAlways(logTag + "初始化异常 : " + t);
            // 初始化失败回调（接口约束，不能移除）
            initializationCompleteCallback.onInitializationFailed("init exception : " + t);
        }
    }

}

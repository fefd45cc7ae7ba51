package com.adv.core;

import com.jh.ads.manager.AdsManager2;
import com.jh.ads.manager.BaseAdAdapter;
import com.jh.ads.manager.MaxAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The registry of the mediation: the managers by union type name, the network adapters by ad type
 * (each adapter carries its platform ids in its ADPLAT_ID / ADPLAT_C2S_ID / ADPLAT_S2S_ID fields,
 * which the controllers match against the config), and the SDK adapters that start the networks.
 * Adapters are named here and loaded by name, so a build without one of them just leaves it out.
 */
public class AdsClassLoader {
    private static final String PACKAGE = "com.synovan.adapters.";

    private static final String[] BANNER = {
            "BidMachineBannerAdapter", "BluexBannerAdapter", "FacebookNativeBannerS2SAdapter", "FyberBannerAdapter",
            "LineBannerAdapter", "MaxBannerAdapter", "MaxNativeAdAdapter", "MintegralBannerAdapter",
            "MintegralC2SBannerAdapter", "MintegralC2sNativeBanner", "MolocoBannerS2SAdapter", "NativeBannerAdapter",
            "OrtbS2SBannerAdapter", "OrtbS2sNativeBannerAdapter", "VungleBannerAdapter", "VungleS2SBannerAdapter",
            "VungleS2sNativeBannerAdapter", "ZMaticooBannerAdapter"};
    private static final String[] INTERS = {
            "AdmobC2SInterstitial", "BidMachineInterstitialAdapter", "LevelPlayInterstitialAdapter",
            "LineInterstitialAdapter", "MaticooInterstitialAdapter", "MaxInterstitialAdapter2", "MaxInterstitialAdapter3",
            "MintegralS2SInterstitialAdapter", "MolocoS2SInterstitialAdapter", "OrtbS2sInterBanner",
            "OrtbS2sInterVideoAdapter", "VungleInterstitialAdapter2", "ZMaticooS2SInterstitialAdapter"};
    private static final String[] VIDEO = {
            "AdmobRewardedC2SAdapter", "BidMachineRewardedAdapter", "InMobiVideoAdapter", "LevelPlayRewardVideoAdapter",
            "LineVideoRewardAdapter", "MaxInterstitialC2SAdapter", "MaxRewardVideoAdapter", "MaxRewardedVideoAdapter",
            "MintegralInterstitialVideoAdapter", "MintegralRewardVideoAdapter", "MintegralRewardVideoAdapter2",
            "MolocoS2SRewardedAdapter", "UnityInterstitialVideoAdapter", "ZMaticooS2SRewardedVideoAdapter"};
    private static final String[] SPLASH = {
            "MaxHotSplashAdapter", "MintegralSplashAdapter", "MintegralSplashAdapter2", "VungleHotSplashAdapter",
            "VungleS2SSplashAdapter"};
    private static final String[] NATIVE = {
            "MintegralC2SNativeAdapter", "MintegralS2SNativeAdapter", "VungleNativeAdAdapter"};
    private static final String[] ICON = {"VungleIconAdapter"};
    private static final String[] SDK = {
            "DualPlatAdsSdkAdapter642244", "DualPlatAdsSdkAdapter734235", "FastAppAdapter", "InmobiAdapter2",
            "MultiPlatAdsSdkAdapter", "PlatformSdkAdapter", "SdkInitAdapter", "TTAdApp"};

    public static HashMap<String, BaseAdAdapter> getManagerClass() {
        HashMap<String, BaseAdAdapter> managers = new HashMap<>();
        managers.put("DAUAdsManagerADV", AdsManager2.getInstance());
        managers.put("DAUAdsManagerMAX", MaxAdsManager.getInstance());
        return managers;
    }

    /**
     * Adapter classes by the AdType the controllers ask for ("banner", "inters", "video",
     * "splash", "native", "icon").
     */
    public static HashMap<String, List<Class<?>>> getAdapterClass() {
        HashMap<String, List<Class<?>>> adapters = new HashMap<>();
        adapters.put("banner", load(BANNER));
        adapters.put("inters", load(INTERS));
        adapters.put("video", load(VIDEO));
        adapters.put("splash", load(SPLASH));
        adapters.put("native", load(NATIVE));
        adapters.put("icon", load(ICON));
        return adapters;
    }

    public static List<Class<?>> getSdkAdapterClass() {
        return load(SDK);
    }

    private static List<Class<?>> load(String[] names) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(PACKAGE + name));
            } catch (ClassNotFoundException e) {
                // Not in this build.
            }
        }
        return classes;
    }
}

/*
 * Builds Google Mobile Ads requests and reads their results for one ad slot identified by an
 * admobUnionId string. A request is assembled in getRequestBuilder: a consent and caller-extras
 * bundle for AdMobAdapter, a process-wide RequestConfiguration update, and a shared bundle
 * carrying the union id for a long list of mediation adapter classes. The getRequestWithBundle
 * overloads then add custom targeting and an Amazon bundle. After a load, getContainMainResponse
 * looks through the ResponseInfo for the main AdMob adapter entry whose pubid matches the union id
 * and classifies it. reportSubAdmobRequest sends request and success reports for main entries
 * whose pubid does not match. State is shared through the singleton: the last builder and two
 * extra adapter-class sets that addUnionIdBundle reads.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.ApplovinAdapter;
import com.common.common.PayConstantReader;
import com.common.common.utils.PriceFormatter;
import com.five_corp.googleads.FiveGADCustomEventBannerAd;
import com.five_corp.googleads.FiveGADCustomEventInterstitialAd;
import com.five_corp.googleads.FiveGADCustomEventRewardedAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.advanta.AdVantaAdapter;
import com.google.ads.mediation.api.APICustomAdapter;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.ads.mediation.bidmachine.BidMachineMediationAdapter;
import com.google.ads.mediation.bidmachine.waterfall.BidMachineWaterfallAdapter;
import com.google.ads.mediation.bigoads.BigoAdsCustomEvent;
import com.google.ads.mediation.bigoads.custom.BigoAdapter;
import com.google.ads.mediation.bigoads.custom.BigoCollaspBannerAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.fyber.FyberMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.google.ads.mediation.inmobi.custom.InmobiAdapter;
import com.google.ads.mediation.inmobi.custom.InmobiCollaspAdapter;
import com.google.ads.mediation.line.LineMediationAdapter;
import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.ads.mediation.mintegral.custom.MintegralAdapter;
import com.google.ads.mediation.mintegral.custom.MintegralCollaspBannerAdapter;
import com.google.ads.mediation.moloco.MolocoMediationAdapter;
import com.google.ads.mediation.openwrap.AdMobOpenWrapAdapter;
import com.google.ads.mediation.openwrap.AdMobOpenWrapBannerCustomEventAdapter;
import com.google.ads.mediation.openwrap.AdMobOpenWrapInterstitialCustomEventAdapter;
import com.google.ads.mediation.openwrap.AdMobOpenWrapRewardedCustomEventAdapter;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.ads.mediation.pangle.custom.PangleAdapter;
import com.google.ads.mediation.pangle.customevent.PangleCustomEvent;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.jh.report.ReportManager3;
import com.ads.utils.GdprAdsHelper;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxNetworkUtils;
import com.maticoo.sdk.mediation.admob.AdmobAdapter;
import com.mbrg.adapter.custom.banneradapter.MBridgeCustomAdapterBanner;
import com.mbrg.adapter.custom.interstitialadapter.MBridgeCustomAdapterInterstitial;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter;
import com.reklamup.ads.admob.AdmobCustomEventBanner;
import com.reklamup.ads.admob.AdmobCustomEventInterstitial;
import com.reklamup.ads.admob.AdmobCustomEventRewarded;
import com.reklamup.ads.custom.AdmobCollaspBannerAdapter;
import com.reklamup.ads.custom.AdmobCustomAdapter;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleInterstitialAdapter;

import lorveno.AdzBaseConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.premiumads.sdk.adapter.PremiumAdsAdapter;
import net.premiumads.sdk.adapter.PremiumNativeBannerAdapter;
import net.pubnative.hybid.adapters.admob.mediation.HyBidMediationBannerCustomEvent;
import net.pubnative.hybid.adapters.admob.mediation.HyBidMediationBaseCustomEvent;
import net.pubnative.hybid.adapters.admob.mediation.HyBidMediationInterstitialCustomEvent;
import net.pubnative.hybid.adapters.admob.mediation.HyBidMediationRewardedVideoCustomEvent;

public class AdmobManager {

    /**
     * Outcome of getContainMainResponse: the matching main entry was requested but failed or had
     * no latency, it answered, or no matching entry was found.
     */
    public enum MainResponse{
        REQUEST,RESPONSE,NO_REQUEST;

        /**
         * Overloads rather than overrides equals(Object). With a MainResponse argument it compares
         * ordinals, which gives the same result as identity for enum constants. A null argument
         * throws NullPointerException from ordinal().
         */
        public boolean equals(MainResponse mainResponse){
            return ordinal() == mainResponse.ordinal();
        }
    }

    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully constructed object.
     */
    static volatile AdmobManager instance ;
    /**
     * Replaced by a new builder on every getRequestBuilder call, so it only ever holds the builder
     * of the latest request.
     */
    private AdRequest.Builder requestBuilder=null;
    /**
     * Extra adapter classes that addUnionIdBundle also registers the union-id bundle for as
     * network extras. Null elements are skipped there, and the HashSet stores each class once.
     */
    private Set<Class<? extends MediationExtrasReceiver>> classReceiver = new HashSet<>();
    /**
     * Counterpart of classReceiver for custom-event extras, read in the same pass of
     * addUnionIdBundle.
     */
    private Set<Class<? extends CustomEvent>> classesCustomEvent = new HashSet<>();
    public static String API_ADAPTER_NAME = "com.google.ads.mediation.api.APICustomAdapter";
    /**
     * Includes a trailing space so that log output reads "AdmobManager <message>".
     */
    private final String TAG = "AdmobManager ";

    /**
     * Public, so callers can bypass getInstance; such an instance has its own empty adapter sets.
     */
    public AdmobManager(){

    }

    public void init(){

    }

    /**
     * Creates one Bundle holding "admobUnionId" and registers that same instance for every adapter
     * class listed, so each adapter finds the slot id under the same key in its extras. A null
     * admobUnionId is stored as a null value rather than rejected.
     */
    private void addUnionIdBundle(AdRequest.Builder builder,String admobUnionId){
        Bundle bundle = new Bundle();
        bundle.putString("admobUnionId",admobUnionId);

        builder.addNetworkExtrasBundle(AdmobCollaspBannerAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdmobCustomEventBanner.class,bundle);
        builder.addNetworkExtrasBundle(AdmobCustomEventInterstitial.class,bundle);
        builder.addNetworkExtrasBundle(AdmobCustomEventRewarded.class,bundle);
        builder.addNetworkExtrasBundle(AdmobCustomAdapter.class,bundle);
        builder.addNetworkExtrasBundle(PremiumAdsAdapter.class,bundle);
        builder.addNetworkExtrasBundle(PremiumNativeBannerAdapter.class,bundle);
        builder.addNetworkExtrasBundle(ApplovinAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AppLovinMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdVantaAdapter.class,bundle);
        // AdVanta is registered both as network extras and as custom-event extras, so the id is
        // present whichever path its adapter reads.
        builder.addCustomEventExtrasBundle(AdVantaAdapter.class,bundle);
        builder.addNetworkExtrasBundle(BidMachineWaterfallAdapter.class,bundle);
        builder.addNetworkExtrasBundle(BidMachineMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(BigoAdsCustomEvent.class,bundle);
        builder.addNetworkExtrasBundle(BigoCollaspBannerAdapter.class,bundle);
        builder.addNetworkExtrasBundle(BigoAdapter.class,bundle);
        builder.addNetworkExtrasBundle(FyberMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(FacebookMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(InMobiAdapter.class,bundle);
        builder.addNetworkExtrasBundle(InMobiMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(InmobiCollaspAdapter.class,bundle);
        builder.addNetworkExtrasBundle(InmobiAdapter.class,bundle);
        builder.addNetworkExtrasBundle(VungleAdapter.class,bundle);
        builder.addNetworkExtrasBundle(VungleInterstitialAdapter.class,bundle);
        builder.addNetworkExtrasBundle(VungleMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(FiveGADCustomEventBannerAd.class,bundle);
        builder.addNetworkExtrasBundle(FiveGADCustomEventInterstitialAd.class,bundle);
        builder.addNetworkExtrasBundle(FiveGADCustomEventRewardedAd.class,bundle);
        builder.addNetworkExtrasBundle(LineMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdmobNewRewardVideoAdapter.class,bundle);
        builder.addNetworkExtrasBundle(MBridgeCustomAdapterBanner.class,bundle);
        builder.addNetworkExtrasBundle(MBridgeCustomAdapterInterstitial.class,bundle);
        builder.addNetworkExtrasBundle(MBridgeCustomAdapterInterstitialVideoNative.class,bundle);
        builder.addNetworkExtrasBundle(MintegralCollaspBannerAdapter.class,bundle);
        builder.addNetworkExtrasBundle(MintegralMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(MintegralAdapter.class,bundle);
        builder.addNetworkExtrasBundle(MolocoMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(PangleCustomEvent.class,bundle);
        builder.addNetworkExtrasBundle(PangleMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(PangleAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdMobOpenWrapAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdMobOpenWrapBannerCustomEventAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdMobOpenWrapInterstitialCustomEventAdapter.class,bundle);
        builder.addNetworkExtrasBundle(AdMobOpenWrapRewardedCustomEventAdapter.class,bundle);
        builder.addNetworkExtrasBundle(UnityAdapter.class,bundle);
        builder.addNetworkExtrasBundle(UnityMediationAdapter.class,bundle);
        builder.addNetworkExtrasBundle(HyBidMediationBannerCustomEvent.class,bundle);
        builder.addNetworkExtrasBundle(HyBidMediationBaseCustomEvent.class,bundle);
        builder.addNetworkExtrasBundle(HyBidMediationInterstitialCustomEvent.class,bundle);
        builder.addNetworkExtrasBundle(HyBidMediationRewardedVideoCustomEvent.class,bundle);
        builder.addNetworkExtrasBundle(AdmobAdapter.class,bundle);

        // APICustomAdapter likewise gets both registrations.
        builder.addNetworkExtrasBundle(APICustomAdapter.class,bundle);
        builder.addCustomEventExtrasBundle(APICustomAdapter.class,bundle);

        // The dynamic sets are applied after the fixed list, using the same bundle.
        for(Class<? extends MediationExtrasReceiver> cla:classReceiver){
            if(cla != null){
                builder.addNetworkExtrasBundle(cla,bundle);
            }
        }

        for(Class<? extends CustomEvent> cla:classesCustomEvent){
            if(cla != null){
                builder.addCustomEventExtrasBundle(cla,bundle);
            }
        }
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static AdmobManager getInstance() {
        if (instance == null) {
            synchronized (AdmobManager.class) {
                if (instance == null) {
                    instance = new AdmobManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters here. The AdMobAdapter bundle is filled first, then the global request
     * configuration is updated, and only then is a fresh builder made. The union-id bundle is
     * added last.
     */
    private AdRequest.Builder getRequestBuilder(Context context, HashMap<String,Object> localExtra,String admobUnionId) {
        Bundle bundle;// This block of code initializes a Bundle object and then populates it with various data.
        bundle = new Bundle();
        if (!GdprAdsHelper.getInstance().isAllowPersonalAds(context)) {// This condition checks whether personalized ads are allowed for the user.
            bundle.putString("npa", "1");// If personalized ads are not allowed, "npa" is set to "1", otherwise it's not added to the bundle.
        }
        if (localExtra != null && localExtra.size() > 0) {// This block of code checks if the input HashMap<String,Object> localExtra contains any entries. If it does, then the contents of the localExtra HashMap are added to the Bundle object.
            Set<Map.Entry<String, Object>> entrySet = localExtra.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Every value is stored as a String through PriceFormatter.format. Because these
                // puts run after the consent flag, a localExtra entry keyed "npa" replaces the "1"
                // written above.
                bundle.putString(key, PriceFormatter.format(value,""));
            }
        }
        // The builder starts from the current global configuration. When the family constant is
        // false, whatever values were already set are carried over unchanged rather than reset.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();// This block of code modifies the AdMob request configuration based on the value of a constant called "AdsFamilyProject" obtained from the class PayConstantReader.
        if (PayConstantReader.getBooleanConstant("AdsFamilyProject", false)) {
            builder.setTagForChildDirectedTreatment(1)
                    .setTagForUnderAgeOfConsent(1)
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        }
        RequestConfiguration requestConfiguration = builder.build();// The modified configuration is built and set using MobileAds.setRequestConfiguration(requestConfiguration).
        // This configuration is process-wide, so it applies to every later ad request and not only
        // to the one being built.
        MobileAds.setRequestConfiguration(requestConfiguration);
        requestBuilder = new AdRequest.Builder();//This block of code creates a new instance of the AdRequest.Builder class and then adds a Bundle object to the builder using the addNetworkExtrasBundle method.
        // Only AdMobAdapter receives the consent and extras bundle. The union-id bundle is a
        // separate object, and AdMobAdapter is not among its classes.
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        addUnionIdBundle(requestBuilder,admobUnionId);
        return requestBuilder;
    }

    /**
     * Plain variant: no custom targeting and no Amazon bundle are added.
     */
    public AdRequest getRequest(Context context,HashMap<String,Object> localExtra,String admobUnionId) {
        AdRequest.Builder builder = getRequestBuilder(context,localExtra,admobUnionId);
        com.google.android.gms.ads.AdRequest build = builder.build();
        return build;
    }

    public AdRequest getRequestWithBundle(Context context, HashMap<String, Object> localExtra, AdzBaseConfig adzBaseConfig, String admobUnionId) {
        // Delegates with null targeting, which skips the targeting step.
        return getRequestWithBundle(context,localExtra,adzBaseConfig,admobUnionId,null);
    }

    public AdRequest getRequestWithBundle(Context context, HashMap<String, Object> localExtra, AdzBaseConfig adzBaseConfig, String admobUnionId, Map<String, String> targeting) {
        AdRequest.Builder builder = getRequestBuilder(context,localExtra,admobUnionId);
        // Only entries whose key and value are both non-empty become custom targeting. For
        // example, {"lvl":"3","x":""} adds just lvl=3.
        if(targeting != null && !targeting.isEmpty()){
            for (Map.Entry<String, String> entry : targeting.entrySet()) {
                if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                    builder.addCustomTargeting(entry.getKey(),entry.getValue());
            }
        }
        // The Amazon bundle goes onto the same builder after targeting and before build.
        AmazonVideoManager.getInstance().addAmazonBundle(context,adzBaseConfig,builder,admobUnionId);
        com.google.android.gms.ads.AdRequest build = builder.build();
        return build;
    }

    /**
     * Returns on the first entry that passes every filter: it must be non-null, be a main AdMob
     * adapter, have credentials, and have a non-empty pubid containing admobUnionId. Entries that
     * fail a filter are skipped. If none qualifies, the result is NO_REQUEST.
     */
    public MainResponse getContainMainResponse(ResponseInfo responseInfo, String admobUnionId) {
        if(responseInfo == null){
            return MainResponse.NO_REQUEST;
        }

        List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();//获取responseInfo中的AdapterResponseInfo列表
        if(adapterResponses == null || adapterResponses.isEmpty()){//判断列表是否为空，如果为空则返回NO_REQUEST
            return MainResponse.NO_REQUEST;
        }

        for(AdapterResponseInfo info:adapterResponses){//遍历AdapterResponseInfo列表中的每个元素
            if(info == null){
                continue;
            }
            String adapterClassName = info.getAdapterClassName();// 获取AdapterResponseInfo中的适配器类名
            if(!MaxNetworkUtils.isAdmobMainClassName(adapterClassName)){// 这里是判断是否为 admob 的adapter。
                // 这里排除追踪的是mainAdapter 。 不是所有的 adapter 了。
                continue;
            }
            BaseBundle credentials = info.getCredentials();
            if(credentials == null){
                continue;
            }
            // The default of "" makes a missing pubid fall into the empty check below, so such
            // entries are skipped.
            String unionId = credentials.getString("pubid","");// 获取credentials中的"pubid"字段值，默认为空字符串
            if(TextUtils.isEmpty(unionId)){
                continue;
            }
            // This is a substring test, not equality. With admobUnionId "123", a pubid of "ab123"
            // matches. An empty admobUnionId matches any non-empty pubid, and a null one makes
            // contains throw NullPointerException.
            if(!unionId.contains(admobUnionId)){// 检查pubid是否包含参数admobUnionId，不包含则跳过
                continue;
            }
            AdError adError = info.getAdError();
            long millis = info.getLatencyMillis();
            // Both conditions are needed for RESPONSE. An entry with no error but a latency of 0
            // still yields REQUEST, as does one with an error and a latency of 250.
            if(adError == null && millis > 0){
                return MainResponse.RESPONSE;
            }
            // Later entries are never examined once a matching entry has been found.
            return MainResponse.REQUEST;//匹配的AdapterResponseInfo有错误或没有耗时，则返回REQUEST
        }
        return MainResponse.NO_REQUEST;
    }

    private void log(String msg) {
        // Every message goes through LogUtil with the TAG prefix.
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**上报每个平台的请求日志*/
    public void reportSubAdmobRequest(ResponseInfo responseInfo, String admobUnionId){
        // Mirrors getContainMainResponse but reports entries whose pubid does not contain
        // admobUnionId, and it keeps scanning after each report instead of returning.
        if(responseInfo == null){
            return;
        }

        List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();//获取responseInfo中的AdapterResponseInfo列表
        if(adapterResponses == null || adapterResponses.isEmpty()){//判断列表是否为空，如果为空则返回
            return;
        }

        for(AdapterResponseInfo info:adapterResponses){//遍历AdapterResponseInfo列表中的每个元素
            if(info == null){
                continue;
            }
            String adapterClassName = info.getAdapterClassName();// 获取AdapterResponseInfo中的适配器类名
            if(!MaxNetworkUtils.isAdmobMainClassName(adapterClassName)){// 这里是判断是否为 admob 的adapter。
                // 这里排除追踪的是mainAdapter 。 不是所有的 adapter 了。
                continue;
            }
            // Logged for every main adapter entry before the credential and pubid filters run.
            log(admobUnionId + " plat message info " + info);
            BaseBundle credentials = info.getCredentials();
            if(credentials == null){
                continue;
            }
            // Defaulting to admobUnionId means a missing pubid counts as this slot's own id. The
            // contains check then skips it, so it is never reported. If admobUnionId is empty, the
            // empty check skips the entry first.
            String unionId = credentials.getString("pubid",admobUnionId);// 获取credentials中的"pubid"字段值，默认为admobUnionId
            if(TextUtils.isEmpty(unionId)){
                continue;
            }
            if(unionId.contains(admobUnionId)){// pubid包含参数admobUnionId时不上报
                continue;
            }
            // Cuts off "/cak=" and everything after it, so "abc/cak=xyz" is reported as "abc". A
            // pubid that starts with "/cak=" becomes the empty string and is still reported.
            int indexKey = unionId.indexOf("/cak=");
            if(indexKey != -1){// 去掉"/cak="及其后面的部分
                unionId = unionId.substring(0,indexKey);
            }
            // One request report is sent for each qualifying entry.
            ReportManager3.getInstance().reportRequestAd(unionId,admobUnionId);

            AdError adError = info.getAdError();
            // A success report follows only when there is no AdError. Unlike
            // getContainMainResponse, latency plays no part, so an entry with latency 0 and no
            // error is counted as a success.
            if(adError == null){
                ReportManager3.getInstance().reportRequestAdScucess(unionId,admobUnionId);
            }
        }
    }
}

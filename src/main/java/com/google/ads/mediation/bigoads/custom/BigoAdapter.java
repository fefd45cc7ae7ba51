/*
 * Plugs Bigo native ads into Google Mobile Ads mediation and shows each one as a banner.
 * initialize reads a "parameter" of the form appId-slot and starts the Bigo SDK with the app id
 * through BigoInitManager. loadBannerAd checks the same parameter and fails at once if the SDK is
 * not ready; otherwise it loads a native ad, and the load listener builds and renders a
 * NativeBannerView. Only after rendering succeeds does it register click views, report success and
 * store the returned banner callback, which impression, click and close events then use.
 * ReportManager receives request, failure, success, show and click events.
 */
package com.google.ads.mediation.bigoads.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.common.common.utils.DisplayUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.BigoInitManager;
import com.jh.report.ReportManager;
import com.ads.utils.LogUtil;
import com.jh.view.NativeBannerView;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.api.VideoController;

/**
 * @description:Bigo获取adapter
 */
@Keep
public class BigoAdapter extends Adapter implements MediationBannerAd {
    /**
     * Context from the latest loadBannerAd, used to create all the ad views.
     */
    private Context mContext;

    /**
     * Set from onSuccess after a successful render; while it is null, impressions and clicks reach
     * ReportManager only.
     */
    private MediationBannerAdCallback bannerAdCallback;
    /**
     * Kept so the load and render listeners can report back after loadBannerAd returns.
     */
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Set only on render success, so getView returns null before that.
     */
    private NativeBannerView mNativeBannerView;
    /**
     * Holds the whole server parameter, both halves and the dash, and serves as both the Bigo slot
     * id and the report key.
     */
    private String bannerId;
    /**
     * Read from the "admobUnionId" mediation extra and passed to every report; it may be null.
     */
    private String bannerUnionId;
    /**
     * Latest loaded ad; render success registers views on it and mutes its video.
     */
    private NativeAd mNativeAd;
    /**
     * Creative id of the latest ad, empty before any load, sent with show, click and success
     * reports.
     */
    private String creativeId ="";

    /**
     * Takes the first three dot-separated parts of the SDK version name as major, minor and micro;
     * with fewer parts it returns 0.0.0, and a non-numeric part throws NumberFormatException.
     */
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        /**
         * 获取第三方sdk版本号
         */
        String version = BigoAdSdk.getSDKVersionName();
        String[] versionArray = version.split("\\.");
        if (versionArray.length >= 3) {
            int major = Integer.parseInt(versionArray[0]);
            int minor = Integer.parseInt(versionArray[1]);
            int micro = Integer.parseInt(versionArray[2]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        /**
         * 获取适配器版本号
         */
        String versionString = "5.5.1" + ".0";
        String[] splits = versionString.split("\\.");
        if (splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public View getView() {
        /**
         * 回调给 banner 广告View
         */
        log(" getView mNativeBannerView " + mNativeBannerView);

        // Null until a render has succeeded.
        return mNativeBannerView;
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {
        /**
         * 初始化第三方sdk时使用
         */
        String bannerParam = "";
        // Uses the first configuration whose "parameter" is non-empty; null configurations are
        // skipped.
        for (MediationConfiguration configuration : list) {
            if (configuration != null) {
                bannerParam = configuration.getServerParameters().getString("parameter");
                if(!TextUtils.isEmpty(bannerParam)){
                    break;
                }
            }
        }
        log(" initialize parameter " + bannerParam);
        // Needs at least two dash parts; "app-slot" starts the SDK with app id "app", and the slot
        // half is not used during initialization.
        if (!TextUtils.isEmpty(bannerParam) && bannerParam.split("-").length>=2) {
            String appId = bannerParam.split("-")[0];
            BigoInitManager.getInstance().initSDK(context, appId, new BaseInitManager.SdkInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    log(" initialize onInitSucceed ");

                    initializationCompleteCallback.onInitializationSucceeded();
                }

                @Override
                public void onInitFail(Object o) {
                    log(" initialize onInitFail ");
                    // An init failure is passed on with an empty message.
                    initializationCompleteCallback.onInitializationFailed("");
                }
            });
        } else {
            log(" initialize failure ");
            // No configuration held a usable parameter.
            initializationCompleteCallback.onInitializationFailed("no ids");
        }
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        /**
         * 开始请求广告
         */
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        mContext = mediationBannerAdConfiguration.getContext();
        String parameter =  mediationBannerAdConfiguration.getServerParameters().getString("parameter");
        log(" loadBannerAd param " + parameter);
        // Both dash halves must be non-empty. "app-" splits to one part because Java's split drops
        // trailing empty strings, and "-slot" has an empty first part; either one fails the load.
        if (TextUtils.isEmpty(parameter) || parameter.split("-").length<2 || TextUtils.isEmpty(parameter.split("-")[0]) || TextUtils.isEmpty(parameter.split("-")[1])) {
            mediationAdLoadCallback.onFailure(new AdError(0, "id Failed", "id Failed"));
            return;
        }
        // If the SDK is not ready, this starts init with the app id and no listener, then fails
        // the current request at once, so only a later load can succeed.
        if (!BigoInitManager.getInstance().isInit()) {
            BigoInitManager.getInstance().initSDK(mContext, parameter.split("-")[0], null);
            mediationAdLoadCallback.onFailure(new AdError(0, "no Init", "no Init"));
            return;
        }
        // The slot id is the full parameter, not just the part after the dash.
        bannerId = parameter;
        bannerUnionId = mediationBannerAdConfiguration.getMediationExtras().getString("admobUnionId");
        NativeAdRequest request = new NativeAdRequest.Builder()
                .withSlotId(bannerId)
                .build();
        NativeAdLoader adLoader = new NativeAdLoader.Builder().withAdLoadListener(new AdLoadListener<NativeAd>() {
            @Override
            public void onError(@NonNull sg.bigo.ads.api.AdError adError) {
                log(" onError getMessage " + adError.getMessage() + " getCode " + adError.getCode());

                // A null or empty SDK message becomes "" for both the report, which uses code
                // -999, and the AdError.
                String errorMsg = TextUtils.isEmpty(adError.getMessage()) ? "" : adError.getMessage();
                ReportManager.getInstance().reportRequestAdError(bannerId, -999, errorMsg,bannerUnionId);
                if (null != BigoAdapter.this.mediationAdLoadCallback) {
                    BigoAdapter.this.mediationAdLoadCallback.onFailure(new AdError(0, errorMsg, errorMsg));
                }
            }

            @Override
            public void onAdLoaded(@NonNull NativeAd nativeAd) {
                /**
                 * 广告加载完成回调
                 */
                log(" onAdLoaded nativeAd " + nativeAd);
                // These fields are overwritten on every load, so the listeners below report with
                // the latest ad's values.
                creativeId = nativeAd.getCreativeId();
                mNativeAd = nativeAd;
                // Add interactive listener
                nativeAd.setAdInteractionListener(new AdInteractionListener() {
                    @Override
                    public void onAdImpression() {
                        log("onAdImpression");
                        log(" banner onDisplayed ");

                        ReportManager.getInstance().reportShowAd(bannerId, creativeId,bannerUnionId);
                        if (bannerAdCallback != null) {
                            bannerAdCallback.reportAdImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        log("onAdClicked");

                        ReportManager.getInstance().reportClickAd(bannerId, creativeId,bannerUnionId);
                        if (bannerAdCallback != null) {
                            bannerAdCallback.reportAdClicked();
                        }
                    }

                    @Override
                    public void onAdError(@NonNull sg.bigo.ads.api.AdError adError) {
                        log("onAdError getMessage\uff1a" + adError.getMessage() + " adError getCode " + adError.getCode());
                    }

                    @Override
                    public void onAdOpened() {
                        log("onAdOpened");

                    }

                    @Override
                    public void onAdClosed() {
                        log("onAdClosed");
                        // A close is forwarded only when a banner callback exists.
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onAdClosed();
                        }
                    }
                });
                //初始化 nativeView 用于广告渲染控件载体
                RelativeLayout nativeAdView = new RelativeLayout(mContext);
                //初始化 mediaView 媒体类型容器
                MediaView mediaView = new MediaView(mContext);
                //初始化 titleView 标题控件
                TextView titleView = new TextView(mContext);
                //设置 titleView 控件 Tag 类型
                titleView.setTag(2);
                //初始化 descView 描述控件
                TextView descView = new TextView(mContext);
                //设置 descView 控件 Tag 类型
                descView.setTag(6);
                //初始化 actionView 行为动作控件
                TextView actionView = new TextView(mContext);
                //设置 actionView 控件 Tag 类型
                actionView.setTag(7);

                log("getCreativeType " + mNativeAd.getCreativeType());
                log("getTitle " + mNativeAd.getTitle());
                log("getDescription " + mNativeAd.getDescription());
                log("getCallToAction " + mNativeAd.getCallToAction());
                log("getAdvertiser " + mNativeAd.getAdvertiser());
                log("getWarning " + mNativeAd.getWarning());
                log("hasIcon " + mNativeAd.hasIcon());
                log("getMediaContentAspectRatio " + mNativeAd.getMediaContentAspectRatio());

                // The description falls back to the title, and the call-to-action falls back to
                // "install", when empty; the media width is 100 dp converted to pixels.
                NativeBannerView.Builder builder = new NativeBannerView.Builder()
                        .setRenderType(1)
                        .setNativeAdLayout(nativeAdView)
                                .setMediaView(mediaView)
                                .setTitle(mNativeAd.getTitle())
                                .setTitleView(titleView)
                                .setDesc(TextUtils.isEmpty(mNativeAd.getDescription()) ? mNativeAd.getTitle() : mNativeAd.getDescription())
                                .setDescView(descView)
                                .setCtaText(TextUtils.isEmpty(mNativeAd.getCallToAction()) ? "install" : mNativeAd.getCallToAction())
                                .setActionView(actionView)
                                .setMediaLayoutType(2)
                                .setFixType(1)
                                .setMediaW(DisplayUtils.dp2px(mContext, 100.0f));
                NativeBannerView nativeBannerView = builder.build(mContext);
                //设置渲染回调
                nativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
                    @Override
                    public void onRenderFail(String msg) {
                        log("render fail");
                        ReportManager.getInstance().reportRequestAdError(bannerId, -999, msg, bannerUnionId);
                        if (null != BigoAdapter.this.mediationAdLoadCallback) {
                            BigoAdapter.this.mediationAdLoadCallback.onFailure(new AdError(0, msg, msg));
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeBannerView nativeBannerView) {
                        //获取渲染view
                        mNativeBannerView = nativeBannerView;
                        //注册点击区域
                        List<View> clickViews = new ArrayList<>();
                        clickViews.add(titleView);
                        clickViews.add(descView);
                        clickViews.add(actionView);
                        mNativeAd.registerViewForInteraction(nativeAdView,  mediaView, null, null, clickViews);
                        VideoController controller = mNativeAd.getVideoController();
                        // A null controller is skipped; otherwise the video starts muted.
                        if (controller != null) {
                            controller.mute(true);
                        }
                        ReportManager.getInstance().reportRequestAdScucess(bannerId, creativeId,bannerUnionId);
                        // Success is reported only here, after rendering, so getView already has a
                        // view when asked; the returned callback then drives impression, click and
                        // close. mediationAdLoadCallback is used here without the null check the
                        // failure paths make.
                        bannerAdCallback = BigoAdapter.this.mediationAdLoadCallback.onSuccess(BigoAdapter.this);
                    }
                });
            }
        }).build();
        adLoader.loadAd(request);
        // The request report is sent after loadAd is called, so it can arrive after a result if
        // the loader calls back synchronously.
        ReportManager.getInstance().reportRequestAd(bannerId,bannerUnionId);
        log(" loadBannerAd bannerId " + bannerId+ " bannerUnionId " + bannerUnionId);

    }

    public void log(@NonNull String out) {
        // Prefixes each line with this instance's hash code so logs from different adapter
        // instances can be told apart.
        LogUtil.LogDByAdMobDebug(this.hashCode() + " CustomEventBanner BigoAdapter " + out);
    }
}

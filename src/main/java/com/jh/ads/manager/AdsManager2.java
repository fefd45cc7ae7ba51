/*
 * Acts as one lazily created facade that owns an ad controller per slot and strategy, and routes
 * init, load, readiness, show, pause, resume, price and reporting calls to them. For the
 * interstitial, interstitial 4, game-play interstitial, video and custom video slots, a request
 * rule is read from AdzManager on every call to pick which controller field is used. Init, load,
 * ready and show therefore reach the same controller only while that rule stays the same. Share-8
 * interstitial and video slots keep one controller per adzCode in concurrent maps and answer price
 * queries across them. Banners share one container view, which each show call empties before
 * adding its ad view.
 */
package com.jh.ads.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.ScreenUtils;
import com.synovan.adapters.BaseAdapter;
import com.synovan.adapters.BaseSdkAdapter;
import com.jh.controllers.DAUNatGameAdController;
import com.jh.controllers.DAUNativeOverController;
import com.jh.controllers.BannerAdController;
import com.jh.controllers.BannerController;
import com.jh.controllers.BaseAdController;
import com.jh.controllers.ClusterInterstitialController;
import com.jh.controllers.ClusterVideoController;
import com.jh.controllers.ClusterWaterfallInterstitialController;
import com.jh.controllers.FallbackVideoController;
import com.jh.controllers.HotSplashController;
import com.jh.controllers.IconController;
import com.jh.controllers.MixClusterInterstitialController;
import com.jh.controllers.MixClusterVideoController;
import com.jh.controllers.RepeatVideoController;
import com.jh.controllers.WaterfallInterstitialController;
import com.jh.sdk.AdzManager;
import com.ads.utils.LogUtil;
import com.ads.utils.LogUtils;
import com.jh.view.NativeAdContainer;
import adlistener.AdListener2;
import adlistener.AdListener2.AdShowListener;
import adlistener.BannerListener;
import adlistener.CollapseBannerListener;
import adlistener.HotSplashListener;
import adlistener.IconListener;
import adlistener.NativeOverAdsListener;
import adlistener.VideoListener;
import lorveno.AdzBaseConfig;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.NativeAdzConfig;
import lorveno.NativeDrawAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.ShowRefreshAdzConfig;
import lorveno.SplashAdzConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ads管理器
 * 管理所有ads类 包括初始化/加载/展示
 */

public class AdsManager2 extends BaseAdAdapter {
    /**
     * Set by setCollaspBannerShowListener. showCollaspBanner calls it directly when the
     * collapsible banner cannot be attached, and hands it to banner2Controller after a show.
     */
    private CollapseBannerListener collaspBannerShowListener;
    /**
     * Written once by getInstance. Being volatile, the published reference is visible to other
     * threads once it has been written.
     */
    private static volatile AdsManager2 instance = null;
    /**
     * Traced through showBanner: a bottomMargin of 10050 gives a bottom offset of 50, while any
     * value up to 10000 gives 0.
     */
    private final int bannerTopYLimit = 10000; //bottomMargin超过此值时，超出部分作为底部边距
    /**
     * Regular banner. initBanner creates it without loading it. loadBanner loads it, and
     * reSetConfig may reload it after game entry or close it.
     */
    BannerController bannerController;
    /**
     * Collapsible banner for slot BANNER2. initCollaspBanner loads it at once when requests are
     * allowed.
     */
    BannerAdController banner2Controller;
    /**
     * Banner for slot BANNER3. It is handled the same way as banner2Controller, but it never
     * receives the collapse listener.
     */
    BannerAdController banner3Controller;
    /**
     * Slot SPLASH2. initAndLoadHotSplash creates it and loads it immediately.
     */
    HotSplashController hotSplashController;
    IconController iconController;
    /**
     * Waterfall interstitial for slot INTERSTITAL. It is used when getInterReqOpzRule matches none
     * of 777, 666, 168 or 832.
     */
    WaterfallInterstitialController interstitialFallbackController;
    /**
     * Waterfall controller for slot INTERSTITAL4. It is used when the inter4 rule is neither 777
     * nor 832.
     */
    WaterfallInterstitialController interstitial4Controller;
    /**
     * Repeat-strategy controllers. They are chosen when the matching rule equals 832.
     */
    ClusterInterstitialController interstitialRepeatController;
    ClusterInterstitialController interstitial4RepeatController;
    /**
     * Chosen for slot INTERSTITAL only when getInterReqOpzRule equals 168. No mix variant exists
     * for the INTERSTITAL4 or INTERSTITAL5 slots.
     */
    MixClusterInterstitialController interstitialMixController;
    /**
     * Cluster-waterfall controllers. The INTERSTITAL one is chosen for rule 777 or 666, and the
     * INTERSTITAL4 one for rule 777 only.
     */
    ClusterWaterfallInterstitialController interstitialClusterController;
    ClusterWaterfallInterstitialController interstitial4ClusterController;
    /**
     * Share-8 interstitial controllers keyed by their adzCode, one entry per distinct code. A
     * concurrent map lets the loops below iterate without ConcurrentModificationException while
     * other threads add entries. It also rejects null keys, which initInterstitial8 avoids by
     * skipping empty codes.
     */
    Map<String, ClusterWaterfallInterstitialController> interstitial8Controllers = new ConcurrentHashMap<>();
    /**
     * Reward video controllers for slot VIDEO. There is one field per strategy, and the current
     * getVideoReqOpzRule value picks which one is used.
     */
    FallbackVideoController videoController;
    RepeatVideoController videoRepeatController;
    ClusterVideoController videoClusterController;
    MixClusterVideoController videoMixController;
    /**
     * Share-8 video controllers keyed by adzCode. They are filled and guarded the same way as
     * interstitial8Controllers.
     */
    Map<String, ClusterVideoController> video8Controllers = new ConcurrentHashMap<>();
    /**
     * Controllers for slot VIDEO3. The cluster one is used when getCustomVideoReqOpRule equals
     * 777, and the fallback one otherwise.
     */
    FallbackVideoController customVideoFallbackController;
    ClusterVideoController customVideoClusterController;
    /**
     * Controllers for slot INTERSTITAL5. They are created by initGamePlayInterstitial only when
     * the config's playinters equals 3.
     */
    WaterfallInterstitialController gameInterFallbackController;
    ClusterWaterfallInterstitialController gameInterClusterController;
    ClusterInterstitialController gameInterRepeatController;//聚合间重复轮询
    /**
     * Top margin for banners shown at position 2. It stays 0 unless initBanner ran in immersive
     * mode and portrait orientation.
     */
    private int mStatusBarHeight;
    /**
     * Container shared by all three banner kinds. initBannerRootViewIfNeed sets it once, and every
     * show call removes all of its children before adding a new ad view.
     */
    private ViewGroup mBannerCantiner;

    /**
     * Slot NATIVE_OVER. Besides load and show, it also gets separate play and stop calls.
     */
    DAUNativeOverController nativeOverController;

    /**
     * Slot NATIVE_BIG. It also receives the interstitial close and show notifications forwarded by
     * interOnAdClose and interOnAdShow.
     */
    DAUNatGameAdController natGameAdController;
    /**
     * Set to true by loadAdsFirstinit and never cleared in this class. reSetConfig reloads the
     * regular banner only once this flag is true.
     */
    private boolean isEnterGame = false;

    /**
     * Private so that the only way to obtain the manager is getInstance.
     */
    private AdsManager2() {
    }

    /**
     * Returns before any SDK is initialised when LogUtils reports that requests stop without a
     * network. The fast-app adapters are always initialised here. The main adapter map is
     * initialised here only when the online param "badplatform_initsdk_delay" is empty or "0". For
     * any other value, for example "5", the main map is left for loadAdsFirstinit.
     */
    @Override
    public void initAdsSdk(Application application) {
        if (LogUtils.getInstance().isStopRequestWithNoNet()) {
            return;
        }
        HashMap<BaseSdkAdapter, String> fastMap = BaseSdkAdapter.getInstance().getFastAppsMap();
        initApp(application, fastMap);
        String sdkDelayInitTime = AppConfig2.getOnlineConfigParams("badplatform_initsdk_delay");

        if (TextUtils.isEmpty(sdkDelayInitTime) || "0".equals(sdkDelayInitTime)) {
            HashMap<BaseSdkAdapter, String> map = BaseSdkAdapter.getInstance().getAppsMap();
            initApp(application, map);
        }
    }

    /**
     * Marks that the game has been entered, which later lets reSetConfig reload the regular
     * banner. The condition is the inverse of the one in initAdsSdk. If the param holds the same
     * value at both calls and initAdsSdk did not return early, just one of the two methods
     * initialises the main adapter map.
     */
    @Override
    public void loadAdsFirstinit() {
        isEnterGame = true;
        String sdkDelayInitTime = AppConfig2.getOnlineConfigParams("badplatform_initsdk_delay");
        if (!TextUtils.isEmpty(sdkDelayInitTime) && !"0".equals(sdkDelayInitTime)) {
            // No Application is passed to this method, so the one held by UserAppHelper is used
            // for the SDK init.
            Application application = UserAppHelper.getApplication();
            HashMap<BaseSdkAdapter, String> map = BaseSdkAdapter.getInstance().getAppsMap();
            initApp(application, map);
        }
    }

    /**
     * Calls initAdsSdk on each adapter, passing the app name stored for it. HashMap iteration
     * gives no fixed adapter order. An exception thrown by one adapter propagates and skips the
     * adapters after it.
     */
    private void initApp(Application application, HashMap<BaseSdkAdapter, String> map) {
        for (Map.Entry<BaseSdkAdapter, String> entry : map.entrySet()) {
            BaseSdkAdapter baseSdkAdapter = entry.getKey();
            String appName = entry.getValue();
            baseSdkAdapter.initAdsSdk(application, appName);
        }
    }

    /**
     * Chooses the strategy from getInterReqOpzRule: 777 or 666 gives cluster-waterfall, 168 gives
     * mix, 832 gives repeat, and any other value gives waterfall. If the chosen field is already
     * set, the call does nothing, so a second call with another config or listener is ignored. A
     * controller is created only for configs whose playinters is 0; for any other value the field
     * stays null and a later call may still create it.
     */
    @Override
    public void initInterstitial(final InterstitialAdzConfig config, Context ctx, AdListener2 adListener) {
        if (isInterCluster()) {
            if (interstitialClusterController != null) {
                return;
            }
            // Example: a config with playinters 2 creates nothing here; initInterstitial4 is the
            // method that accepts that value.
            if (config.playinters == 0) {
                interstitialClusterController = new ClusterWaterfallInterstitialController(config, ctx, adListener);
                // The load starts only when AdzManager allows requests for this adzCode and the
                // new controller is not already requesting. Otherwise the controller waits for an
                // explicit loadInterstitial call.
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitialClusterController.isRequestAds()) {
                    interstitialClusterController.load();
                }
            }
        } else if (isInterMixCluster()) {
            if (interstitialMixController != null) {
                return;
            }
            if (config.playinters == 0) {
                interstitialMixController = new MixClusterInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitialMixController.isRequestAds()) {
                    interstitialMixController.load();
                }
            }
        } else if (isInterRepeat()) {
            if (interstitialRepeatController != null) {
                return;
            }
            if (config.playinters == 0) {
                interstitialRepeatController = new ClusterInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitialRepeatController.isRequestAds()) {
                    interstitialRepeatController.load();
                }
            }
        } else {
            if (interstitialFallbackController != null) {
                return;
            }
            if (config.playinters == 0) {
                interstitialFallbackController = new WaterfallInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitialFallbackController.isRequestAds()) {
                    interstitialFallbackController.load();
                }
            }
        }

    }

    /**
     * Mirrors initInterstitial for slot INTERSTITAL4, using getInter4ReqOpzRule: 777 gives
     * cluster-waterfall, 832 gives repeat, and any other value gives waterfall. Only configs with
     * playinters 2 create a controller, and there is no mix branch.
     */
    @Override
    public void initInterstitial4(InterstitialAdzConfig config, Context ctx, AdListener2 adListener) {
        if (isInter4Cluster()) {
            if (interstitial4ClusterController != null) {
                return;
            }
            if(config.playinters == 2) {
                interstitial4ClusterController = new ClusterWaterfallInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitial4ClusterController.isRequestAds()) {
                    interstitial4ClusterController.load();
                }
            }
        } else if (isInter4Repeat()) {
            if (interstitial4RepeatController != null) {
                return;
            }
            if(config.playinters == 2) {
                interstitial4RepeatController = new ClusterInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitial4RepeatController.isRequestAds()) {
                    interstitial4RepeatController.load();
                }
            }
        } else {
            if (interstitial4Controller != null) {
                return;
            }
            if(config.playinters == 2) {
                interstitial4Controller = new WaterfallInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !interstitial4Controller.isRequestAds()) {
                    interstitial4Controller.load();
                }
            }
        }
    }

    /**
     * Builds one cluster-waterfall controller per distinct adzCode, whatever the request rule is.
     * Null configs and configs with an empty adzCode are skipped. An adzCode already in the map is
     * skipped too, so the first config and listener registered for a code stay in use.
     */
    @Override
    public void initInterstitial8(List<InterstitialAdzConfig> adzConfigs, Context ctx, AdListener2 adListener) {
        if (adzConfigs == null || adzConfigs.isEmpty()) {
            return;
        }
        for (InterstitialAdzConfig config : adzConfigs) {
            if (config == null || TextUtils.isEmpty(config.adzCode)) {
                continue;
            }
            if(interstitial8Controllers.containsKey(config.adzCode)){
                continue;
            }
            ClusterWaterfallInterstitialController controller = new ClusterWaterfallInterstitialController(config, ctx, adListener);
            // The controller is stored before the load check, so it stays registered even when
            // requests are not yet allowed. loadInterstitial8 can start it later.
            interstitial8Controllers.put(config.adzCode, controller);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !controller.isRequestAds()) {
                controller.load();
            }
        }
    }

    /**
     * Same pattern as initInterstitial, for slot INTERSTITAL5. getGameInterReqOpzRule picks the
     * strategy: 777 gives cluster-waterfall, 832 gives repeat, and any other value gives
     * waterfall. A controller is created only when playinters equals 3.
     */
    @Override
    public void initGamePlayInterstitial(InterstitialAdzConfig config, final Context ctx, final AdListener2 adListener) {
        if (isGameInterCluster()) {
            if (gameInterClusterController != null) {
                return;
            }
            if (config.playinters == 3) {
                gameInterClusterController = new ClusterWaterfallInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !gameInterClusterController.isRequestAds()) {
                    gameInterClusterController.load();
                }
            }
        } else if (isGameInterRepeat()) {
            if (gameInterRepeatController != null) {
                return;
            }
            if (config.playinters == 3) {
                gameInterRepeatController = new ClusterInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !gameInterRepeatController.isRequestAds()) {
                    gameInterRepeatController.load();
                }
            }
        } else {
            if (gameInterFallbackController != null) {
                return;
            }
            if (config.playinters == 3) {
                gameInterFallbackController = new WaterfallInterstitialController(config, ctx, adListener);
                if (AdzManager.getInstance().isRequestAds(config.adzCode)
                        && !gameInterFallbackController.isRequestAds()) {
                    gameInterFallbackController.load();
                }
            }
        }
    }

    /**
     * Creates the splash controller once and loads it straight away. Unlike the other init
     * methods, it does not first check isRequestAds.
     */
    @Override
    public void initAndLoadHotSplash(ViewGroup container, SplashAdzConfig adzConfig, Context ctx, HotSplashListener adListener) {
        if (hotSplashController != null) {
            return;
        }
        hotSplashController = new HotSplashController(container, adzConfig, ctx, adListener);
        hotSplashController.load();
    }

    /**
     * The container is recorded before the existing-controller check, but initBannerRootViewIfNeed
     * keeps only the first one. The banner controller is created without loading. The status bar
     * height is read only on the call that creates the controller.
     */
    @Override
    public void initBanner(BannerAdzConfig adzConfig, Context ctx, BannerListener adListener, ViewGroup bannerCantiner) {
        initBannerRootViewIfNeed(bannerCantiner);
        if (bannerController != null) {
            return;
        }
        bannerController = new BannerController(adzConfig, ctx, adListener);
        Configuration mConfiguration = ctx.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // In landscape or in non-immersive mode, mStatusBarHeight keeps its earlier value, 0 by
        // default. A top banner then sits at the very top of the container.
        if (ScreenUtils.getInstance(ctx).isImmersive && ori == Configuration.ORIENTATION_PORTRAIT) {
            mStatusBarHeight = AppConfig2.getStatusBarHeight(ctx);
        }
    }

    /**
     * Registers the shared container, then creates the collapsible banner controller once. The
     * load starts only when requests are allowed for adzCode and the controller is not already
     * requesting.
     */
    @Override
    public void initCollaspBanner(BannerAdzConfig adzConfig, Context ctx, BannerListener adListener, ViewGroup bannerCantiner) {
        initBannerRootViewIfNeed(bannerCantiner);
        if (banner2Controller != null) {
            return;
        }
        banner2Controller = new BannerAdController(adzConfig, ctx, adListener);
        if (AdzManager.getInstance().isRequestAds(adzConfig.adzCode) && !banner2Controller.isRequestAds()) {
            banner2Controller.load();
        }
    }

    /**
     * Same flow as initCollaspBanner, applied to the BANNER3 controller.
     */
    @Override
    public void initBanner3(BannerAdzConfig adzConfig, Context ctx, BannerListener adListener, ViewGroup bannerCantiner) {
        initBannerRootViewIfNeed(bannerCantiner);
        if (banner3Controller != null) {
            return;
        }
        banner3Controller = new BannerAdController(adzConfig, ctx, adListener);
        if (AdzManager.getInstance().isRequestAds(adzConfig.adzCode) && !banner3Controller.isRequestAds()) {
            banner3Controller.load();
        }
    }

    /**
     * Creates the icon controller once and loads it under the same request check as the other
     * slots.
     */
    @Override
    public void initIcon(NativeDrawAdzConfig adzConfig, Context ctx, IconListener adListener) {
        if (iconController != null) {
            return;
        }
        iconController = new IconController(adzConfig, ctx, adListener);
        if (AdzManager.getInstance().isRequestAds(adzConfig.adzCode) && !iconController.isRequestAds()) {
            iconController.load();
        }
    }

    /**
     * Chooses the video strategy from getVideoReqOpzRule: 777 gives cluster, 168 gives mix, 832
     * gives repeat, and any other value gives fallback. Unlike the interstitial init methods,
     * there is no playinters filter, so any config creates a controller for the selected field if
     * it is still empty.
     */
    @Override
    public void initVideo(final RewardAdzConfig config, final Context ctx, final AdListener2 adListener) {
        if (isVideoCluster()) {
            if (videoClusterController != null) {
                return;
            }
            videoClusterController = new ClusterVideoController(config, ctx, adListener);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !videoClusterController.isRequestAds()) {
                videoClusterController.load();
            }
        } else if (isVideoMixCluster()) {
            if (videoMixController != null) {
                return;
            }
            videoMixController = new MixClusterVideoController(config, ctx, adListener);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !videoMixController.isRequestAds()) {
                videoMixController.load();
            }
        } else if (isVideoRepeat()) {
            if (videoRepeatController != null) {
                return;
            }
            videoRepeatController = new RepeatVideoController(config, ctx, adListener);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !videoRepeatController.isRequestAds()) {
                videoRepeatController.load();
            }
        } else {
            if (videoController != null) {
                return;
            }
            videoController = new FallbackVideoController(config, ctx, adListener);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !videoController.isRequestAds()) {
                videoController.load();
            }
        }
    }

    /**
     * Same rules as initInterstitial8, applied to reward video: skip null configs and empty codes,
     * keep the first controller per code, store before loading.
     */
    @Override
    public void initVideo8(List<RewardAdzConfig> adzConfigs, Context ctx, AdListener2 adListener) {
        if (adzConfigs == null || adzConfigs.isEmpty()) {
            return;
        }
        for (RewardAdzConfig config : adzConfigs) {
            if (config == null || TextUtils.isEmpty(config.adzCode)) {
                continue;
            }
            if(video8Controllers.containsKey(config.adzCode)){
                continue;
            }
            ClusterVideoController controller = new ClusterVideoController(config, ctx, adListener);
            video8Controllers.put(config.adzCode, controller);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !controller.isRequestAds()) {
                controller.load();
            }
        }
    }

    /**
     * Only two strategies exist here. getCustomVideoReqOpRule equal to 777 selects the cluster
     * controller, and every other value selects the fallback controller.
     */
    @Override
    public void initCustomVideo(final RewardAdzConfig config, final Context ctx, final AdListener2 adListener) {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                return;
            }
            customVideoClusterController = new ClusterVideoController(config, ctx, adListener);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !customVideoClusterController.isRequestAds()) {
                customVideoClusterController.load();
            }
        } else {
            if (customVideoFallbackController != null) {
                return;
            }
            customVideoFallbackController = new FallbackVideoController(config, ctx, adListener);
            if (AdzManager.getInstance().isRequestAds(config.adzCode)
                    && !customVideoFallbackController.isRequestAds()) {
                customVideoFallbackController.load();
            }
        }
    }

    /**
     * Creates the native-over controller once. The load starts only when AdzManager allows
     * requests for its adzCode and the controller is not already requesting.
     */
    @Override
    public void initNativeOver(NativeAdzConfig config, Context ctx, NativeOverAdsListener adListener) {
        if (nativeOverController != null) {
            return;
        }
        nativeOverController = new DAUNativeOverController(config, ctx, adListener);
        if (AdzManager.getInstance().isRequestAds(config.adzCode) && !nativeOverController.isRequestAds()) {
            nativeOverController.load();
        }
    }

    /**
     * Creates the NATIVE_BIG controller once and writes its reference to the debug log before the
     * conditional load.
     */
    @Override
    public void initNatGameAd(ShowRefreshAdzConfig adzConfig, Context ctx, VideoListener adListener) {
        if (natGameAdController != null) {
            return;
        }
        natGameAdController = new DAUNatGameAdController(adzConfig, ctx, adListener);
        LogUtil.LogDByDebug(" mNatGameAdController " + natGameAdController);
        if (AdzManager.getInstance().isRequestAds(adzConfig.adzCode) && !natGameAdController.isRequestAds()) {
            natGameAdController.load();
        }
    }

    /**
     * Readiness is read only from the field the current rule selects. If the rule changed after
     * init, for example from 832 to 777, interstitialClusterController may still be null and this
     * returns false even when the repeat controller holds a loaded ad.
     */
    @Override
    public boolean isInterstitialReady() {
        if (isInterCluster()) {
            if (interstitialClusterController != null) {
                return interstitialClusterController.isLoaded();
            }
        } else if (isInterMixCluster()) {
            if (interstitialMixController != null) {
                return interstitialMixController.isLoaded();
            }
        } else if (isInterRepeat()) {
            if (interstitialRepeatController != null) {
                return interstitialRepeatController.isLoaded();
            }
        } else {
            if (interstitialFallbackController != null) {
                return interstitialFallbackController.isLoaded();
            }

        }
        return false;
    }

    /**
     * Same rule-based lookup as isInterstitialReady, for slot INTERSTITAL4. It returns false when
     * the selected field is null.
     */
    @Override
    public boolean isInterstitial4Ready() {
        if (isInter4Cluster()) {
            if (interstitial4ClusterController != null) {
                return interstitial4ClusterController.isLoaded();
            }
        } else if (isInter4Repeat()) {
            if (interstitial4RepeatController != null) {
                return interstitial4RepeatController.isLoaded();
            }
        } else {
            if (interstitial4Controller != null) {
                return interstitial4Controller.isLoaded();
            }
        }
        return false;
    }

    /**
     * Stays false until AdzManager reports that share-8 interstitials are configured. After that,
     * it returns true as soon as any controller that passes isValidShare8Controller is loaded.
     * Because the result is a boolean, the map's iteration order does not matter.
     */
    @Override
    public boolean isInterstitial8Ready() {
        if (!AdzManager.getInstance().isInters8ShareConfigured()) {
            return false;
        }
        for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
            if (isValidShare8Controller(controller) && controller.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rule-based readiness for slot INTERSTITAL5. It returns false when the selected controller
     * has not been created.
     */
    @Override
    public boolean isGamePlayInterstitialReady() {
        if (isGameInterCluster()) {
            if (gameInterClusterController != null) {
                return gameInterClusterController.isLoaded();
            }
        } else if (isGameInterRepeat()) {
            if (gameInterRepeatController != null) {
                return gameInterRepeatController.isLoaded();
            }
        } else {
            if (gameInterFallbackController != null) {
                return gameInterFallbackController.isLoaded();
            }
        }
        return false;
    }

    /**
     * Readiness of the video controller selected by the current getVideoReqOpzRule value. It
     * returns false when that field is null.
     */
    @Override
    public boolean isVideoReady() {
        if (isVideoCluster()) {
            if (videoClusterController != null) {
                return videoClusterController.isLoaded();
            }
        } else if (isVideoMixCluster()) {
            if (videoMixController != null) {
                return videoMixController.isLoaded();
            }
        } else if (isVideoRepeat()) {
            if (videoRepeatController != null) {
                return videoRepeatController.isLoaded();
            }
        } else {
            if (videoController != null) {
                return videoController.isLoaded();
            }
        }
        return false;
    }

    /**
     * Same as isInterstitial8Ready, for the share-8 video map and the video share flag.
     */
    @Override
    public boolean isVideo8Ready() {
        if (!AdzManager.getInstance().isVideo8ShareConfigured()) {
            return false;
        }
        for (ClusterVideoController controller : video8Controllers.values()) {
            if (isValidShare8Controller(controller) && controller.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Readiness for slot VIDEO3, following the same cluster-or-fallback choice as initCustomVideo.
     */
    @Override
    public boolean isCustomVideoReady() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                return customVideoClusterController.isLoaded();
            }
        } else {
            if (customVideoFallbackController != null) {
                return customVideoFallbackController.isLoaded();
            }

        }
        return false;
    }

    /**
     * Pauses every non-null interstitial, video, share-8, native-over and NATIVE_BIG controller
     * whatever the current rules are, plus the regular banner. banner2Controller,
     * banner3Controller, iconController and hotSplashController are not paused here.
     */
    @Override
    public void pause(Context ctx) {
        if (bannerController != null) {
            bannerController.pause();
        }
        if (interstitialFallbackController != null) {
            interstitialFallbackController.pause();
        }
        if (interstitialClusterController != null) {
            interstitialClusterController.pause();
        }
        if (interstitialRepeatController != null) {
            interstitialRepeatController.pause();
        }
        if (interstitialMixController != null) {
            interstitialMixController.pause();
        }
        if (interstitial4Controller != null) {
            interstitial4Controller.pause();
        }
        if (gameInterFallbackController != null) {
            gameInterFallbackController.pause();
        }
        if (interstitial4ClusterController != null) {
            interstitial4ClusterController.pause();
        }
        if (interstitial4RepeatController != null) {
            interstitial4RepeatController.pause();
        }
        if (gameInterClusterController != null) {
            gameInterClusterController.pause();
        }
        if (gameInterRepeatController != null) {
            gameInterRepeatController.pause();
        }
        for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
            if (controller != null) {
                controller.pause();
            }
        }
        if (videoClusterController != null) {
            videoClusterController.pause();
        }
        if (videoRepeatController != null) {
            videoRepeatController.pause();
        }
        if (videoMixController != null) {
            videoMixController.pause();
        }
        if (videoController != null) {
            videoController.pause();
        }
        for (ClusterVideoController controller : video8Controllers.values()) {
            if (controller != null) {
                controller.pause();
            }
        }
        if (customVideoFallbackController != null) {
            customVideoFallbackController.pause();
        }
        if (customVideoClusterController != null) {
            customVideoClusterController.pause();
        }
        if (nativeOverController != null) {
            nativeOverController.pause();
        }
        if (natGameAdController != null) {
            natGameAdController.pause();
        }
    }

    /**
     * Resumes the same set of controllers that pause visits, in a slightly different order.
     * Controllers left out of pause are also left out here.
     */
    @Override
    public void resume(Context ctx) {
        if (bannerController != null) {
            bannerController.resume();
        }
        if (interstitialFallbackController != null) {
            interstitialFallbackController.resume();
        }
        if (interstitialClusterController != null) {
            interstitialClusterController.resume();
        }
        if (interstitialRepeatController != null) {
            interstitialRepeatController.resume();
        }
        if (interstitialMixController != null) {
            interstitialMixController.resume();
        }
        if (gameInterFallbackController != null) {
            gameInterFallbackController.resume();
        }
        if (interstitial4Controller != null) {
            interstitial4Controller.resume();
        }
        for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
            if (controller != null) {
                controller.resume();
            }
        }
        if (interstitial4ClusterController != null) {
            interstitial4ClusterController.resume();
        }
        if (interstitial4RepeatController != null) {
            interstitial4RepeatController.resume();
        }
        if (gameInterClusterController != null) {
            gameInterClusterController.resume();
        }
        if (gameInterRepeatController != null) {
            gameInterRepeatController.resume();
        }
        if (videoClusterController != null) {
            videoClusterController.resume();
        }
        if (videoRepeatController != null) {
            videoRepeatController.resume();
        }
        if (videoMixController != null) {
            videoMixController.resume();
        }
        if (videoController != null) {
            videoController.resume();
        }
        for (ClusterVideoController controller : video8Controllers.values()) {
            if (controller != null) {
                controller.resume();
            }
        }
        if (customVideoFallbackController != null) {
            customVideoFallbackController.resume();
        }
        if (customVideoClusterController != null) {
            customVideoClusterController.resume();
        }
        if (nativeOverController != null) {
            nativeOverController.resume();
        }
        if (natGameAdController != null) {
            natGameAdController.resume();
        }
    }

    /**
     * Only the regular banner is closed. This is the same call hiddenBanner makes.
     */
    @Override
    public void stop(Context ctx) {
        if (bannerController != null) {
            bannerController.close();
        }
    }

    /**
     * Apart from reSetConfig after game entry, this is the only place the regular banner
     * controller is loaded, because initBanner never loads it.
     */
    @Override
    public void loadBanner() {
        if (bannerController != null) {
            bannerController.load();
        }
    }

    /**
     * Reloads the collapsible banner if it exists. This call has no isRequestAds gate.
     */
    @Override
    public void loadCollaspBanner() {
        if (banner2Controller != null) {
            banner2Controller.load();
        }
    }

    @Override
    public void loadBanner3() {
        if (banner3Controller != null) {
            banner3Controller.load();
        }
    }

    @Override
    public void loadIconAds() {
        if (iconController != null) {
            iconController.load();
        }
    }

    /**
     * Uses the same rule dispatch as initInterstitial, but calls load without the isRequestAds
     * checks made at init. If the selected field is null, the call does nothing.
     */
    @Override
    public void loadInterstitial() {
        if (isInterCluster()) {
            if (interstitialClusterController != null) {
                interstitialClusterController.load();
            }
        } else if (isInterMixCluster()) {
            if (interstitialMixController != null) {
                interstitialMixController.load();
            }
        } else if (isInterRepeat()) {
            if (interstitialRepeatController != null) {
                interstitialRepeatController.load();
            }
        } else {
            if (interstitialFallbackController != null) {
                interstitialFallbackController.load();
            }
        }
    }

    /**
     * Loads the INTERSTITAL4 controller the current inter4 rule selects, with no request gate.
     */
    @Override
    public void loadInterstitial4() {
        if (isInter4Cluster()) {
            if (interstitial4ClusterController != null) {
                interstitial4ClusterController.load();
            }
        } else if (isInter4Repeat()) {
            if (interstitial4RepeatController != null) {
                interstitial4RepeatController.load();
            }
        } else {
            if (interstitial4Controller != null) {
                interstitial4Controller.load();
            }
        }
    }

    /**
     * Loads only the controllers whose current config passes isValidShare8Controller. An empty map
     * returns at once.
     */
    @Override
    public void loadInterstitial8() {
        if (interstitial8Controllers.isEmpty()) {
            return;
        }
        for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
            if (isValidShare8Controller(controller)) {
                controller.load();
            }
        }
    }

    /**
     * Loads the INTERSTITAL5 controller chosen by getGameInterReqOpzRule.
     */
    @Override
    public void loadGamePlayInterstitial() {
        if (isGameInterCluster()) {
            if (gameInterClusterController != null) {
                gameInterClusterController.load();
            }
        } else if (isGameInterRepeat()) {
            if (gameInterRepeatController != null) {
                gameInterRepeatController.load();
            }
        } else {
            if (gameInterFallbackController != null) {
                gameInterFallbackController.load();
            }
        }
    }

    /**
     * Loads the video controller chosen by getVideoReqOpzRule. A rule change since init can point
     * this at a null field, and nothing then happens.
     */
    @Override
    public void loadVideo() {
        if (isVideoCluster()) {
            if (videoClusterController != null) {
                videoClusterController.load();
            }
        } else if (isVideoMixCluster()) {
            if (videoMixController != null) {
                videoMixController.load();
            }
        } else if (isVideoRepeat()) {
            if (videoRepeatController != null) {
                videoRepeatController.load();
            }
        } else {
            if (videoController != null) {
                videoController.load();
            }
        }
    }

    /**
     * Loads each share-8 video controller that currently passes isValidShare8Controller.
     */
    @Override
    public void loadVideo8() {
        if (video8Controllers.isEmpty()) {
            return;
        }
        for (ClusterVideoController controller : video8Controllers.values()) {
            if (isValidShare8Controller(controller)) {
                controller.load();
            }
        }
    }

    /**
     * Loads the VIDEO3 controller chosen by getCustomVideoReqOpRule.
     */
    @Override
    public void loadCustomVideo() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.load();
            }
        } else {
            if (customVideoFallbackController != null) {
                customVideoFallbackController.load();
            }
        }
    }


    @Override
    public void loadNativeOverAds() {
        if (nativeOverController != null) {
            nativeOverController.load();
        }
    }

    @Override
    public void loadNatGameAd() {
        if (natGameAdController != null) {
            natGameAdController.load();
        }
    }

    /**
     * Delegates to isPossiblyShowActivity on the splash controller, and returns false before the
     * splash has been initialised.
     */
    @Override
    public boolean isHotSplashShow() {
        if (hotSplashController != null) {
            return hotSplashController.isPossiblyShowActivity();
        }
        return false;
    }

    /**
     * Position 1 docks the banner at the bottom with bottomOffset, position 2 docks it at the top
     * below mStatusBarHeight, and any other value docks it at the bottom with no margins. Unlike
     * showCollaspBanner, bannerPosition is not reduced modulo 10. For example, 21 matches neither
     * branch and ends up at the bottom.
     */
    @Override
    public void showBanner(int bannerPosition, boolean autoClose, int bottomMargin) {
        // Computed before the null check. Only the part above bannerTopYLimit becomes the margin,
        // so 10120 yields 120 and 500 yields 0.
        int bottomOffset = bottomMargin > bannerTopYLimit ? bottomMargin - bannerTopYLimit : 0;
        if (bannerController == null) {
            return;
        }
        // Emptying the shared container also removes any other banner currently shown in it. The
        // ad view is then detached from whatever parent it has, because addView throws
        // IllegalStateException for a view that already has a parent.
        clearBannerRootView();
        clearBannerAdView(bannerController.getAdView());
        // Full width and wrapped height. The vertical rule added below decides whether the banner
        // docks at the top or the bottom.
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int bannerLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
        if (1 == bannerPosition) {
            bannerLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
            newParams.setMargins(0, 0, 0, bottomOffset);
        } else if (2 == bannerPosition) {
            bannerLocation = RelativeLayout.ALIGN_PARENT_TOP;
            newParams.setMargins(0, mStatusBarHeight, 0, 0);
        }
        newParams.addRule(bannerLocation, RelativeLayout.TRUE);
        newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // show runs before the view is attached. If the container or the ad view is null, the
        // controller has still been told to show, but nothing is added to the screen.
        bannerController.show(autoClose);
        if (mBannerCantiner != null && bannerController.getAdView() != null) {
            mBannerCantiner.addView(bannerController.getAdView(), newParams);
        }
    }

    /**
     * Notifies collaspBannerShowListener at once when no collapsible banner exists. The position
     * is bannerPosition % 10, so 12 goes to the top and 31 to the bottom. Unlike showBanner,
     * bottomMargin is used as is, so 10050 becomes a 10050-pixel margin.
     */
    @Override
    public void showCollaspBanner(int bannerPosition, boolean autoClose, int bottomMargin) {
        if (banner2Controller == null) {
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
            return;
        }
        clearBannerRootView();
        clearBannerAdView(banner2Controller.getAdView());
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int position = bannerPosition % 10;

        int bannerLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
        if (1 == position) {
            bannerLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
            newParams.setMargins(0, 0, 0, bottomMargin);
        } else if (2 == position) {
            bannerLocation = RelativeLayout.ALIGN_PARENT_TOP;
            newParams.setMargins(0, mStatusBarHeight, 0, 0);
        }
        newParams.addRule(bannerLocation, RelativeLayout.TRUE);
        newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // When the container or the ad view is missing, the listener is notified here, yet
        // execution continues and show is still called below.
        if (mBannerCantiner != null && banner2Controller.getAdView() != null) {
            mBannerCantiner.addView(banner2Controller.getAdView(), newParams);
        } else {
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
        }

        if (banner2Controller != null) {
            // The listener is handed over only after show returns, and a null listener is not
            // passed on to the controller.
            banner2Controller.show();
            if (collaspBannerShowListener != null) {
                banner2Controller.setCollaspBannerShowListener(collaspBannerShowListener);
            }
        } else {
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
        }
    }

    /**
     * Uses the same layout rules as showCollaspBanner, including bannerPosition % 10 and the raw
     * bottomMargin. No listener is notified when the controller or its view is missing.
     */
    @Override
    public void showBanner3(int bannerPosition, boolean autoClose, int bottomMargin) {

        if (banner3Controller == null) {
            return;
        }
        clearBannerRootView();
        clearBannerAdView(banner3Controller.getAdView());
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int position = bannerPosition % 10;

        int bannerLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
        if (1 == position) {
            bannerLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
            newParams.setMargins(0, 0, 0, bottomMargin);
        } else if (2 == position) {
            bannerLocation = RelativeLayout.ALIGN_PARENT_TOP;
            newParams.setMargins(0, mStatusBarHeight, 0, 0);
        }
        newParams.addRule(bannerLocation, RelativeLayout.TRUE);
        newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (mBannerCantiner != null && banner3Controller.getAdView() != null) {
            mBannerCantiner.addView(banner3Controller.getAdView(), newParams);
        }
        if (banner3Controller != null) {
            banner3Controller.show();
        }
    }

    /**
     * Shows the icon ad if the icon controller exists. Readiness is not checked here; isIconReady
     * reports it separately.
     */
    @Override
    public void showIconAds() {
        if (iconController != null) {
            iconController.show();
        }
    }

    /**
     * Shows through the controller the current interstitial rule selects. When that field is null,
     * nothing happens and showListener receives no callback.
     */
    @Override
    public void showInterstitial(AdShowListener showListener) {
        if (isInterCluster()) {
            if (interstitialClusterController != null) {
                interstitialClusterController.show(showListener);
            }
        } else if (isInterMixCluster()) {
            if (interstitialMixController != null) {
                interstitialMixController.show(showListener);
            }
        } else if (isInterRepeat()) {
            if (interstitialRepeatController != null) {
                interstitialRepeatController.show(showListener);
            }
        } else {
            if (interstitialFallbackController != null) {
                interstitialFallbackController.show(showListener);
            }
        }
    }

    /**
     * Rule-based show for slot INTERSTITAL4. The listener gets no callback if the selected field
     * is null.
     */
    @Override
    public void showInterstitial4(AdShowListener showListener) {
        if (isInter4Cluster()) {
            if (interstitial4ClusterController != null) {
                interstitial4ClusterController.show(showListener);
            }
        } else if (isInter4Repeat()) {
            if (interstitial4RepeatController != null) {
                interstitial4RepeatController.show(showListener);
            }
        } else {
            if (interstitial4Controller != null) {
                interstitial4Controller.show(showListener);
            }
        }
    }

    /**
     * Looks up the controller by the exact adzCode. Unlike the ready and load methods, there is no
     * share-config or validity check. An empty or unknown code shows nothing and never calls
     * showListener.
     */
    @Override
    public void showInterstitial8(String adzCode, AdShowListener showListener) {
        ClusterWaterfallInterstitialController controller = TextUtils.isEmpty(adzCode) ? null : interstitial8Controllers.get(adzCode);
        if (controller != null) {
            controller.show(showListener);
        }
    }

    /**
     * Rule-based show for slot INTERSTITAL5. It behaves like showInterstitial when the selected
     * field is null.
     */
    @Override
    public void showGamePlayInterstitial(AdShowListener showListener) {
        if (isGameInterCluster()) {
            if (gameInterClusterController != null) {

                gameInterClusterController.show(showListener);

            }
        } else if (isGameInterRepeat()) {
            if (gameInterRepeatController != null) {
                gameInterRepeatController.show(showListener);
            }
        } else {
            if (gameInterFallbackController != null) {
                gameInterFallbackController.show(showListener);
            }
        }
    }

    /**
     * Shows through the video controller the current getVideoReqOpzRule value selects.
     */
    @Override
    public void showVideo(AdShowListener showListener) {
        if (isVideoCluster()) {
            if (videoClusterController != null) {
                videoClusterController.show(showListener);
            }
        } else if (isVideoMixCluster()) {
            if (videoMixController != null) {
                videoMixController.show(showListener);
            }
        } else if (isVideoRepeat()) {
            if (videoRepeatController != null) {
                videoRepeatController.show(showListener);
            }
        } else {
            if (videoController != null) {
                videoController.show(showListener);
            }
        }
    }

    /**
     * Exact-key lookup in video8Controllers, the same as showInterstitial8, with no share-config
     * check.
     */
    @Override
    public void showVideo8(String adzCode, AdShowListener showListener) {
        ClusterVideoController controller = TextUtils.isEmpty(adzCode) ? null : video8Controllers.get(adzCode);
        if (controller != null) {
            controller.show(showListener);
        }
    }

    /**
     * Shows the VIDEO3 controller chosen by the custom video rule.
     */
    @Override
    public void showCustomVideo(AdShowListener showListener) {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.show(showListener);
            }
        } else {
            if (customVideoFallbackController != null) {
                customVideoFallbackController.show(showListener);
            }
        }
    }


    /**
     * These three native-over calls each forward to the controller only when initNativeOver has
     * already created it.
     */
    @Override
    public void playNativeOverAds() {
        if (nativeOverController != null) {
            nativeOverController.playNativeOverAds();
        }
    }

    @Override
    public void showNativeOverAds() {
        if (nativeOverController != null) {
            nativeOverController.show();
        }
    }

    @Override
    public void stopNativeOverAds() {
        if (nativeOverController != null) {
            nativeOverController.stopNativeOverAds();
        }
    }

    /**
     * Forwards the display parameters to the NATIVE_BIG controller, and does nothing before
     * initNatGameAd.
     */
    @Override
    public void showNatGameAd(NativeAdContainer.AdShowParams adShowParams) {
        if (natGameAdController != null) {
            natGameAdController.show(adShowParams);
        }
    }

    /**
     * Creates the manager on the first call and returns the same object afterwards. It is exposed
     * through the BaseAdAdapter type.
     */
    public static BaseAdAdapter getInstance() {
        if (instance == null) {
            instance = new AdsManager2();
        }
        return instance;
    }

    /**
     * Two conditions must both hold: the BANNER2 controller exists and it reports its collapsible
     * banner as shown.
     */
    @Override
    public boolean isBanner2Show() {
        return banner2Controller != null && banner2Controller.isCollaspBannerShow();
    }

    @Override
    public boolean isBanner3Ready() {
        if (banner3Controller != null) {
            return banner3Controller.isLoaded();
        }
        return false;
    }

    @Override
    public boolean isCollaspBannerReady() {
        if (banner2Controller != null) {
            return banner2Controller.isLoaded();
        }
        return false;
    }

    /**
     * Uses the same isCollaspBannerShow check as isBanner2Show, applied to the BANNER3 controller.
     */
    @Override
    public boolean isBanner3Show() {
        return banner3Controller != null && banner3Controller.isCollaspBannerShow();
    }

    /**
     * These two report methods forward a platform request report to BANNER3 or BANNER2 when that
     * controller exists.
     */
    @Override
    public void reportBanner3Request() {
        if (banner3Controller != null) {
            banner3Controller.reportPlatformRequest();
        }
    }

    @Override
    public void reportCollaspBannerRequest() {
        if (banner2Controller != null) {
            banner2Controller.reportPlatformRequest();
        }
    }

    /**
     * Each rule helper reads its rule from AdzManager anew on every call. Init, load, ready, show
     * and the price methods can therefore switch controllers between calls if the rule changes.
     */
    private boolean isVideoCluster() {
        return AdzManager.getInstance().getVideoReqOpzRule() == 777;
    }

    private boolean isVideoRepeat() {
        return AdzManager.getInstance().getVideoReqOpzRule() == 832;
    }

    private boolean isVideoMixCluster() {
        return AdzManager.getInstance().getVideoReqOpzRule() == 168;
    }

    private boolean isCustomVideoCluster() {
        return AdzManager.getInstance().getCustomVideoReqOpRule() == 777;
    }

    /**
     * Null-safe. Only a config whose adzUnionType is 0 passes, and reSetConfig hands the fetched
     * config only to controllers that pass.
     */
    private boolean isInHouseConfig(AdzBaseConfig config) {
        return config != null && config.adzUnionType == 0;
    }

    /**
     * Re-reads the controller's current config from AdzManager by the controller's own adzCode. A
     * controller that fails this check stays in its map but is left out of share-8 ready, load,
     * price and close handling.
     */
    private boolean isValidShare8Controller(BaseAdController controller) {
        if (controller == null) {
            return false;
        }
        AdzManager adzManager = AdzManager.getInstance();
        AdzBaseConfig config = adzManager.getAdsConfig(controller.getAdzCode());
        return adzManager.isValidShare8Config(config);
    }

    private boolean isInter4Repeat() {
        return AdzManager.getInstance().getInter4ReqOpzRule() == 832;
    }

    private boolean isInter4Cluster() {
        return AdzManager.getInstance().getInter4ReqOpzRule() == 777;
    }

    private boolean isInterRepeat() {
        return AdzManager.getInstance().getInterReqOpzRule() == 832;
    }

    private boolean isInterMixCluster() {
        return AdzManager.getInstance().getInterReqOpzRule() == 168;
    }

    /**
     * Two rule values, 777 and 666, both select the cluster-waterfall interstitial. reSetConfig
     * accepts the same pair for interstitialClusterController.
     */
    private boolean isInterCluster() {
        return AdzManager.getInstance().getInterReqOpzRule() == 777
                || AdzManager.getInstance().getInterReqOpzRule() == 666;
    }

    private boolean isGameInterCluster() {
        return AdzManager.getInstance().getGameInterReqOpzRule() == 777;
    }

    private boolean isGameInterRepeat() {
        return AdzManager.getInstance().getGameInterReqOpzRule() == 832;
    }

    /**
     * Resolves adzCode to the active int/video controller. Codes that getIntVideoDAUBaseController
     * does not map, and slots whose selected controller is null, are ignored.
     */
    @Override
    public void reportGameAdsRequest(String adzCode) {
        BaseAdController controller = getIntVideoDAUBaseController(adzCode);
        if (controller != null) {
            controller.reportPlatformRequest();
        }
    }

    @Override
    public void onAdCloseRequest(String adzCode) {
        BaseAdController controller = getIntVideoDAUBaseController(adzCode);
        if (controller != null) {
            controller.onAdCloseRequest();
        }
    }

    /**
     * Maps slot names to the controller the current rule selects. Example: "INTERSTITAL4" with
     * inter4 rule 832 returns interstitial4RepeatController. Share-8 codes and banner codes return
     * null. adzCode must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private BaseAdController getIntVideoDAUBaseController(String adzCode) {
        switch (adzCode) {
            case "INTERSTITAL":
                if (isInterCluster()) {
                    return interstitialClusterController;
                } else if (isInterMixCluster()) {
                    return interstitialMixController;
                } else if (isInterRepeat()) {
                    return interstitialRepeatController;
                } else {
                    return interstitialFallbackController;
                }
            case "INTERSTITAL4":
                if (isInter4Cluster()) {
                    return interstitial4ClusterController;
                } else if (isInter4Repeat()) {
                    return interstitial4RepeatController;
                } else {
                    return interstitial4Controller;
                }
            case "INTERSTITAL5":
                if (isGameInterCluster()) {
                    return gameInterClusterController;
                } else if (isGameInterRepeat()) {
                    return gameInterRepeatController;
                } else {
                    return gameInterFallbackController;
                }
            case "VIDEO":
                if (isVideoCluster()) {
                    return videoClusterController;
                } else if (isVideoMixCluster()) {
                    return videoMixController;
                } else if (isVideoRepeat()) {
                    return videoRepeatController;
                } else {
                    return videoController;
                }
            case "VIDEO3":
                if (isCustomVideoCluster()) {
                    return customVideoClusterController;
                } else {
                    return customVideoFallbackController;
                }
            default:
                return null;
        }
    }

    /**
     * Falls back to the banner, splash and NATIVE_BIG controllers whenever the first lookup yields
     * null. That includes a known int/video slot whose selected field is still null. The regular
     * banner, icon, native-over and share-8 controllers are not reachable from here.
     */
    private BaseAdController getDAUBaseController(String adzCode) {
        BaseAdController controller = getIntVideoDAUBaseController(adzCode);
        if (controller != null) {
            return controller;
        }
        switch (adzCode) {
            case "BANNER2":
                return banner2Controller;
            case "BANNER3":
                return banner3Controller;
            case "SPLASH2":
                return hotSplashController;
            case "NATIVE_BIG":
                return natGameAdController;
        }
        return null;
    }

    /**
     * Stores the price on the active int/video controller for adzCode. Unmapped codes are ignored.
     */
    @Override
    public void saveExploratoryPrice(String adzCode, double price) {
        BaseAdController controller = getIntVideoDAUBaseController(adzCode);
        if (controller != null) {
            controller.saveExploratoryPrice(price);
        }
    }

    /**
     * For INTERSTITAL8 and VIDEO8, merges second prices from every valid share-8 controller of
     * that kind. It returns null when sharing is not configured or no controller returns data. Any
     * other slot delegates to its single active controller, or returns null when none is mapped.
     */
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(@NonNull BaseAdapter fromAdapter, @NonNull String slotId) {
        if (TextUtils.equals(slotId, "INTERSTITAL8")) {
            if (!AdzManager.getInstance().isInters8ShareConfigured()) {
                return null;
            }
            HashMap<String, Double> result = null;
            for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
                if (isValidShare8Controller(controller)) {
                    // result starts as null, so the first non-empty map returned becomes a fresh
                    // copy. Later maps are merged into that copy.
                    result = mergeIntVideoSecondPrice(result, controller.getIntVideoSecondPrice(fromAdapter));
                }
            }
            return result;
        }
        if (TextUtils.equals(slotId, "VIDEO8")) {
            if (!AdzManager.getInstance().isVideo8ShareConfigured()) {
                return null;
            }
            HashMap<String, Double> result = null;
            for (ClusterVideoController controller : video8Controllers.values()) {
                if (isValidShare8Controller(controller)) {
                    result = mergeIntVideoSecondPrice(result, controller.getIntVideoSecondPrice(fromAdapter));
                }
            }
            return result;
        }
        BaseAdController controller = getIntVideoDAUBaseController(slotId);
        if (controller == null) {
            return null;
        }
        return controller.getIntVideoSecondPrice(fromAdapter);
    }

    // 合并多个控制器返回的插屏/视频二价结果，每个 key 保留最高二价
    private HashMap<String, Double> mergeIntVideoSecondPrice(HashMap<String, Double> merged, HashMap<String, Double> source) {
        // An empty or null source leaves merged untouched, even when merged is still null.
        if (source == null || source.isEmpty()) {
            return merged;
        }
        if (merged == null) {
            return new HashMap<>(source);
        }
        for (Map.Entry<String, Double> entry : source.entrySet()) {
            Double current = merged.get(entry.getKey());
            // A key is overwritten only when it is absent or its stored value is null, or when the
            // new value is larger. Example: merged {A=1.2} and source {A=1.5, B=0.8} give {A=1.5,
            // B=0.8}, while a source A of 1.0 keeps 1.2.
            if (current == null || (entry.getValue() != null && entry.getValue() > current)) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        return merged;
    }

    /**
     * When the main INTERSTITAL or VIDEO slot closes, this forwards a close request to every valid
     * share-8 controller of the same kind except the one whose adzCode equals closedAdzCode. Other
     * adzCode values, or empty codes, do nothing.
     */
    @Override
    public void onIntVideoShareCloseRequest(String adzCode, String closedAdzCode) {
        if (TextUtils.isEmpty(adzCode) || TextUtils.isEmpty(closedAdzCode)) {
            return;
        }
        if (TextUtils.equals(adzCode, "INTERSTITAL")) {
            for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
                if (isValidShare8Controller(controller) && !TextUtils.equals(closedAdzCode, controller.getAdzCode())) {
                    controller.onAdCloseRequest();
                }
            }
            return;
        }
        if (TextUtils.equals(adzCode, "VIDEO")) {
            for (ClusterVideoController controller : video8Controllers.values()) {
                if (isValidShare8Controller(controller) && !TextUtils.equals(closedAdzCode, controller.getAdzCode())) {
                    controller.onAdCloseRequest();
                }
            }
        }
    }

    /**
     * Raises the exploratory price of the other valid share-8 controllers whose best cached price
     * is below realPrice. Example: with realPrice 3.0, a controller caching 2.5 saves 3.0 and one
     * caching 3.5 is left alone. A realPrice of 0 or below is ignored.
     */
    @Override
    public void resetIntVideoShareExploratoryPrice(String adzCode, String closedAdzCode, double realPrice) {
        if (TextUtils.isEmpty(adzCode) || TextUtils.isEmpty(closedAdzCode) || realPrice <= 0) {
            return;
        }
        if (TextUtils.equals(adzCode, "INTERSTITAL")) {
            for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
                if (!isValidShare8Controller(controller) || TextUtils.equals(closedAdzCode, controller.getAdzCode())) {
                    continue;
                }
                if (controller.getBestCachePrice() < realPrice) {
                    controller.saveExploratoryPrice(realPrice);
                }
            }
            return;
        }
        if (TextUtils.equals(adzCode, "VIDEO")) {
            for (ClusterVideoController controller : video8Controllers.values()) {
                if (!isValidShare8Controller(controller) || TextUtils.equals(closedAdzCode, controller.getAdzCode())) {
                    continue;
                }
                if (controller.getBestCachePrice() < realPrice) {
                    controller.saveExploratoryPrice(realPrice);
                }
            }
        }
    }

    /**
     * Returns the best cached bid price for adzCode; getCacheBestRealPrice requests the real price
     * for the same slot.
     */
    @Override
    public double getCacheBestPrice(String adzCode) {
        return getCacheBestPriceInternal(adzCode, false);
    }

    @Override
    public double getCacheBestRealPrice(String adzCode) {
        return getCacheBestPriceInternal(adzCode, true);
    }

    /**
     * Returns 0 for an empty code, an unknown slot or a missing controller. The isRealPrice flag
     * is honoured only by cluster controllers and share-8 controllers. Mix, repeat and fallback
     * controllers always answer with getBestCachePrice.
     */
    private double getCacheBestPriceInternal(String adzCode, boolean isRealPrice) {
        if (TextUtils.isEmpty(adzCode)) {
            return 0;
        }
        String finalAdzCode = adzCode;
        // Any code containing INTERSTITAL8 or VIDEO8 takes the share-8 branch. The loop there
        // still compares controllers against the original adzCode, so "INTERSTITAL8_2" reads only
        // the controller stored under that exact key.
        if (finalAdzCode.contains("INTERSTITAL8")) {
            finalAdzCode = "INTERSTITAL8";
        } else if (finalAdzCode.contains("VIDEO8")) {
            finalAdzCode = "VIDEO8";
        }
        switch (finalAdzCode) {
            case "INTERSTITAL":
                if (isInterCluster()) {
                    if (interstitialClusterController != null) {
                        return isRealPrice ? interstitialClusterController.getBestCacheRealPrice() : interstitialClusterController.getBestCachePrice();
                    }
                } else if (isInterMixCluster()) {
                    if (interstitialMixController != null) {
                        return interstitialMixController.getBestCachePrice();
                    }
                } else if (isInterRepeat()) {
                    if (interstitialRepeatController != null) {
                        return interstitialRepeatController.getBestCachePrice();
                    }
                } else {
                    if (interstitialFallbackController != null) {
                        return interstitialFallbackController.getBestCachePrice();
                    }
                }
                break;
            case "INTERSTITAL4":
                if (isInter4Cluster()) {
                    if (interstitial4ClusterController != null) {
                        return isRealPrice ? interstitial4ClusterController.getBestCacheRealPrice() : interstitial4ClusterController.getBestCachePrice();
                    }
                } else if (isInter4Repeat()) {
                    if (interstitial4RepeatController != null) {
                        return interstitial4RepeatController.getBestCachePrice();
                    }
                } else {
                    if (interstitial4Controller != null) {
                        return interstitial4Controller.getBestCachePrice();
                    }
                }
                break;
            case "INTERSTITAL5":
                if (isGameInterCluster()) {
                    if (gameInterClusterController != null) {
                        return isRealPrice ? gameInterClusterController.getBestCacheRealPrice() : gameInterClusterController.getBestCachePrice();
                    }
                } else if (isGameInterRepeat()) {
                    if (gameInterRepeatController != null) {
                        return gameInterRepeatController.getBestCachePrice();
                    }
                } else {
                    if (gameInterFallbackController != null) {
                        return gameInterFallbackController.getBestCachePrice();
                    }
                }
                break;
            case "INTERSTITAL8":
                double bestPrice = 0;
                for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
                    if (!isValidShare8Controller(controller) || !TextUtils.equals(adzCode, controller.getAdzCode())) {
                        continue;
                    }
                    // Negative prices are clamped to 0. The loop breaks at the first match,
                    // because adzCodes are unique map keys.
                    bestPrice = Math.max(0, isRealPrice ? controller.getBestCacheRealPrice() : controller.getBestCachePrice());
                    break;
                }
                return bestPrice;
            case "VIDEO":
                if (isVideoCluster()) {
                    if (videoClusterController != null) {
                        return isRealPrice ? videoClusterController.getBestCacheRealPrice() : videoClusterController.getBestCachePrice();
                    }
                } else if (isVideoMixCluster()) {
                    if (videoMixController != null) {
                        return videoMixController.getBestCachePrice();
                    }
                } else if (isVideoRepeat()) {
                    if (videoRepeatController != null) {
                        return videoRepeatController.getBestCachePrice();
                    }
                } else {
                    if (videoController != null) {
                        return videoController.getBestCachePrice();
                    }
                }
                break;
            case "VIDEO3":
                if (isCustomVideoCluster()) {
                    if (customVideoClusterController != null) {
                        return isRealPrice ? customVideoClusterController.getBestCacheRealPrice() : customVideoClusterController.getBestCachePrice();
                    }
                } else if (customVideoFallbackController != null) {
                    return customVideoFallbackController.getBestCachePrice();
                }
                break;
            case "VIDEO8":
                double bestVideoPrice = 0;
                for (ClusterVideoController controller : video8Controllers.values()) {
                    if (!isValidShare8Controller(controller) || !TextUtils.equals(adzCode, controller.getAdzCode())) {
                        continue;
                    }
                    bestVideoPrice = Math.max(0, isRealPrice ? controller.getBestCacheRealPrice() : controller.getBestCachePrice());
                    break;
                }
                return bestVideoPrice;

        }
        return 0;
    }

    /**
     * Uses the wider getDAUBaseController lookup, so banner2, banner3, splash and NATIVE_BIG codes
     * are counted too. Unmapped codes return 0.
     */
    @Override
    public int getRequestAdsCount(String adzCode) {
        BaseAdController controller = getDAUBaseController(adzCode);
        if (controller != null) {
            return controller.getRequestAdsCount();
        }
        return 0;
    }

    /**
     * Returns at most one entry: the valid share-8 controller with the highest getBestCachePrice.
     * Example: prices a=1.0 and b=2.5 give {b=2.5}. Because the comparison is strict, prices of 0
     * or below give an empty map. Ties keep the first controller met, and ConcurrentHashMap gives
     * no fixed iteration order.
     */
    @Override
    public Map<String, Double> getShare8CachePriceMap(String adzCode) {
        Map<String, Double> priceMap = new HashMap<>();
        double bestPrice = 0;
        String bestAdzCode = "";
        if (TextUtils.equals(adzCode, "INTERSTITAL8")) {
            for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
                if (!isValidShare8Controller(controller)) {
                    continue;
                }
                double price = controller.getBestCachePrice();
                if (price > bestPrice) {
                    bestPrice = price;
                    bestAdzCode = controller.getAdzCode();
                }
            }
        } else if (TextUtils.equals(adzCode, "VIDEO8")) {
            for (ClusterVideoController controller : video8Controllers.values()) {
                if (!isValidShare8Controller(controller)) {
                    continue;
                }
                double price = controller.getBestCachePrice();
                if (price > bestPrice) {
                    bestPrice = price;
                    bestAdzCode = controller.getAdzCode();
                }
            }
        }

        if (!TextUtils.isEmpty(bestAdzCode)) {
            priceMap.put(bestAdzCode, bestPrice);
        }

        return priceMap;
    }

    /*****************
     * 重写插屏关闭,展示的回调
     *************************************/
    @Override
    public void interOnAdClose() {
        // Interstitial close and show events are forwarded only to the NATIVE_BIG controller, if
        // it exists.
        if (natGameAdController != null) {
            natGameAdController.interOnAdClose();
        }
    }

    @Override
    public void interOnAdShow() {
        if (natGameAdController != null) {
            natGameAdController.interOnAdShow();
        }
    }

    /**
     * Closes the regular banner, the same as stop. The two other banners use hideBanner in the
     * methods that follow.
     */
    @Override
    public void hiddenBanner() {
        if (bannerController != null) {
            bannerController.close();
        }
    }

    @Override
    public void hiddenCollaspBanner() {
        if (banner2Controller != null) {
            banner2Controller.hideBanner();
        }
    }

    @Override
    public void hiddenBanner3() {
        if (banner3Controller != null) {
            banner3Controller.hideBanner();
        }
    }

    @Override
    public void hideNatGameAd() {
        if (natGameAdController != null) {
            natGameAdController.hideNatGameAd();
        }
    }

    /**
     * Removes every child of the shared container, including banners added by the other show
     * methods.
     */
    private void clearBannerRootView() {
        if (mBannerCantiner != null) {
            mBannerCantiner.removeAllViews();
        }
    }

    /**
     * A View whose parent is not null cannot be added elsewhere. The parent is cast to ViewGroup,
     * the type that addView attached it to.
     */
    private void clearBannerAdView(View adView) {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    /**
     * The first non-null container passed in wins, and later arguments are ignored. With null and
     * no container yet, it builds a full-size RelativeLayout and adds it over the content. That
     * path needs the UserAppHelper context to be an Activity; otherwise the cast throws
     * ClassCastException.
     */
    private void initBannerRootViewIfNeed(ViewGroup bannerCantiner) {
        if (mBannerCantiner == null) {
            if (bannerCantiner != null) {
                mBannerCantiner = bannerCantiner;
            } else {
                mBannerCantiner = new RelativeLayout(UserAppHelper.getInstance().getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ((Activity) UserAppHelper.getInstance().getContext()).addContentView(mBannerCantiner, layoutParams);
            }

        }
    }

    /**
     * Re-fetches the config of every controller that already exists from AdzManager; the configMap
     * argument is not read. When the fetched config fails isInHouseConfig, or its reqOpzRule
     * belongs to another strategy, a freshly built config carrying only the type number and slot
     * name is used instead. This way each strategy field receives the fetched config only when it
     * matches that config's rule.
     */
    @Override
    public void reSetConfig(Map<String, AdzBaseConfig> configMap) {
        if (bannerController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getBannerConfig(0, 0);
            // A config that passes the check (adzUnionType 0) is applied, and the banner is
            // reloaded after game entry. Anything else, including null, closes the regular banner
            // and leaves its config as it was.
            if (config != null && config.adzUnionType == 0) {
                bannerController.reSetConfig(config);
                if (isEnterGame) {
                    bannerController.load();
                }
            } else {
                bannerController.close();
            }
        }
        if (banner2Controller != null) {
            BannerAdzConfig config = AdzManager.getInstance().getBannerConfig(0, 1);
            if (config == null) {
                config = new BannerAdzConfig(0, "BANNER2");
            }
            banner2Controller.reSetConfig(config);
        }
        if (banner3Controller != null) {
            BannerAdzConfig config = AdzManager.getInstance().getBannerConfig(0, 2);
            if (config == null) {
                config = new BannerAdzConfig(0, "BANNER3");
            }
            banner3Controller.reSetConfig(config);
        }
        if (interstitialFallbackController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 0);
            // The fallback keeps the fetched config only when it passes the check and its rule is
            // none of 777, 666, 168 or 832. Example: with rule 832 the fallback gets a new
            // InterstitialAdzConfig(1, "INTERSTITAL"), while interstitialRepeatController gets the
            // fetched one.
            if (!isInHouseConfig(config)
                    || config.reqOpzRule == 777
                    || config.reqOpzRule == 666
                    || config.reqOpzRule == 168
                    || config.reqOpzRule == 832) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL");
            }
            interstitialFallbackController.reSetConfig(config);
        }
        if (interstitialClusterController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 0);
            // && binds tighter than ||, so the test reads: the config fails isInHouseConfig, or
            // its rule is neither 777 nor 666. The false result for a null config short-circuits
            // before reqOpzRule is read.
            if (!isInHouseConfig(config) || config.reqOpzRule != 777 && config.reqOpzRule != 666) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL");
            }
            interstitialClusterController.reSetConfig(config);
        }
        if (interstitialRepeatController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 0);
            if (!isInHouseConfig(config) || config.reqOpzRule != 832) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL");
            }
            interstitialRepeatController.reSetConfig(config);
        }
        if (interstitialMixController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 0);
            if (!isInHouseConfig(config) || config.reqOpzRule != 168) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL");
            }
            interstitialMixController.reSetConfig(config);
        }
        if (interstitial4Controller != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 2);
            // Only 777 and 832 take this slot away from the fallback controller, matching the two
            // rules that isInter4Cluster and isInter4Repeat recognise.
            if (!isInHouseConfig(config)
                    || config.reqOpzRule == 777
                    || config.reqOpzRule == 832) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL4");
            }
            interstitial4Controller.reSetConfig(config);
        }
        if (interstitial4RepeatController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 2);
            if (!isInHouseConfig(config) || config.reqOpzRule != 832) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL4");
            }
            interstitial4RepeatController.reSetConfig(config);
        }
        if (gameInterFallbackController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 3);
            // Same pattern for slot INTERSTITAL5: rules 777 and 832 belong to the cluster and
            // repeat controllers, so the fallback gets a new default config for them.
            if (!isInHouseConfig(config)
                    || config.reqOpzRule == 777
                    || config.reqOpzRule == 832) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL5");
            }
            gameInterFallbackController.reSetConfig(config);
        }
        if (interstitial4ClusterController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 2);
            if (!isInHouseConfig(config) || config.reqOpzRule != 777) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL4");
            }
            interstitial4ClusterController.reSetConfig(config);
        }
        if (gameInterClusterController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 3);
            if (!isInHouseConfig(config) || config.reqOpzRule != 777) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL5");
            }
            gameInterClusterController.reSetConfig(config);
        }
        if (gameInterRepeatController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(1, 3);
            if (!isInHouseConfig(config) || config.reqOpzRule != 832) {
                config = new InterstitialAdzConfig(1, "INTERSTITAL5");
            }
            gameInterRepeatController.reSetConfig(config);
        }
        if (iconController != null) {
            // Icon, native-over, NATIVE_BIG and splash skip the adzUnionType check. A null config
            // is replaced by a new default built from the type number and slot name, and any other
            // config is applied as fetched.
            NativeDrawAdzConfig config = AdzManager.getInstance().getIconConfig(7);
            if (config == null) {
                config = new NativeDrawAdzConfig(7, "ICON");
            }
            iconController.reSetConfig(config);
        }
        if (nativeOverController != null) {
            NativeAdzConfig config = AdzManager.getInstance().getNativeOverConfig(3);
            if (config == null) {
                config = new NativeAdzConfig(3, "NATIVE_OVER");
            }
            nativeOverController.reSetConfig(config);
        }
        if (natGameAdController != null) {
            ShowRefreshAdzConfig config = AdzManager.getInstance().getNatGameAdConfig(3);
            if (config == null) {
                config = new ShowRefreshAdzConfig(3, "NATIVE_BIG");
            }
            natGameAdController.reSetConfig(config);
        }
        if (videoController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(4, 0);
            // The video fallback keeps the fetched config unless it fails the check or carries
            // rule 777, 168 or 832.
            if (!isInHouseConfig(config)
                    || config.reqOpzRule == 777
                    || config.reqOpzRule == 168
                    || config.reqOpzRule == 832
            ) {
                config = new RewardAdzConfig(4, "VIDEO");
            }
            videoController.reSetConfig(config);
        }
        if (videoClusterController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(4, 0);
            if (!isInHouseConfig(config) || config.reqOpzRule != 777) {
                config = new RewardAdzConfig(4, "VIDEO");
            }
            videoClusterController.reSetConfig(config);
        }
        if (videoRepeatController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(4, 0);
            if (!isInHouseConfig(config) || config.reqOpzRule != 832) {
                config = new RewardAdzConfig(4, "VIDEO");
            }
            videoRepeatController.reSetConfig(config);
        }
        if (videoMixController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(4, 0);
            if (!isInHouseConfig(config) || config.reqOpzRule != 168) {
                config = new RewardAdzConfig(4, "VIDEO");
            }
            videoMixController.reSetConfig(config);
        }
        if (customVideoFallbackController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(4, 2);
            // The VIDEO3 fallback only gives the slot up to 777, the single rule
            // isCustomVideoCluster recognises.
            if (!isInHouseConfig(config) || config.reqOpzRule == 777) {
                config = new RewardAdzConfig(4, "VIDEO3");
            }
            customVideoFallbackController.reSetConfig(config);
        }
        if (customVideoClusterController != null) {
            AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(4, 2);
            if (!isInHouseConfig(config) || config.reqOpzRule != 777) {
                config = new RewardAdzConfig(4, "VIDEO3");
            }
            customVideoClusterController.reSetConfig(config);
        }
        if (hotSplashController != null) {
            SplashAdzConfig config = AdzManager.getInstance().getSplashConfig(2, 1);
            if (config == null) {
                config = new SplashAdzConfig(2, "SPLASH2", 1);
            }
            hotSplashController.reSetConfig(config);
        }
        // Every stored share-8 interstitial controller is reconfigured. While sharing is
        // configured, a valid config is kept and an invalid one is replaced by a default built
        // from the controller's own adzCode. When sharing is not configured, every controller gets
        // that default.
        for (ClusterWaterfallInterstitialController controller : interstitial8Controllers.values()) {
            if (AdzManager.getInstance().isInters8ShareConfigured()) {
                AdzBaseConfig config = AdzManager.getInstance().getAdsConfig(controller.getAdzCode());
                if (!AdzManager.getInstance().isValidShare8Config(config)) {
                    config = new InterstitialAdzConfig(1, controller.getAdzCode());
                }
                controller.reSetConfig(config);
            } else {
                controller.reSetConfig(new InterstitialAdzConfig(1, controller.getAdzCode()));
            }
        }
        // Same handling for share-8 video controllers, using RewardAdzConfig with type 4 as the
        // default.
        for (ClusterVideoController controller : video8Controllers.values()) {
            if (AdzManager.getInstance().isVideo8ShareConfigured()) {
                AdzBaseConfig config = AdzManager.getInstance().getAdsConfig(controller.getAdzCode());
                if (!AdzManager.getInstance().isValidShare8Config(config)) {
                    config = new RewardAdzConfig(4, controller.getAdzCode());
                }
                controller.reSetConfig(config);
            } else {
                controller.reSetConfig(new RewardAdzConfig(4, controller.getAdzCode()));
            }
        }
    }

    /**
     * Reports a click to the video controller the current rule selects, and does nothing if that
     * field is null.
     */
    @Override
    public void reportVideoClick() {
        if (isVideoCluster()) {
            if (videoClusterController != null) {
                videoClusterController.reportVideoClick();
            }
        } else if (isVideoMixCluster()) {
            if (videoMixController != null) {
                videoMixController.reportVideoClick();
            }
        } else if (isVideoRepeat()) {
            if (videoRepeatController != null) {
                videoRepeatController.reportVideoClick();
            }
        } else {
            if (videoController != null) {
                videoController.reportVideoClick();
            }
        }
    }

    /**
     * Reports a VIDEO3 click through the cluster or fallback controller chosen by the custom video
     * rule.
     */
    @Override
    public void reportCustomVideoClick() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.reportVideoClick();
            }
        } else {
            if (customVideoFallbackController != null) {
                customVideoFallbackController.reportVideoClick();
            }
        }
    }

    @Override
    public void reportIconClick() {
        if (iconController != null) {
            iconController.reportIconClick();
        }
    }

    /**
     * Returns true whenever the splash controller exists, whether or not show actually displayed
     * anything.
     */
    @Override
    public boolean showHotSplash() {
        if (hotSplashController != null) {
            hotSplashController.show();
            return true;
        }
        return false;
    }

    /**
     * Forwards a platform back report to the active int/video controller for adzCode. Unmapped
     * codes are ignored.
     */
    @Override
    public void reportGameAdsBack(String adzCode) {
        BaseAdController controller = getIntVideoDAUBaseController(adzCode);
        if (controller != null) {
            controller.reportPlatformBack();
        }
    }

    /**
     * Reports whether the icon controller has loaded, and false before initIcon has run.
     */
    @Override
    public boolean isIconReady() {
        if (iconController != null) {
            return iconController.isLoaded();
        }
        return false;
    }

    /**
     * Sends the platform request report for slot INTERSTITAL4 through whichever controller the
     * inter4 rule currently selects.
     */
    @Override
    public void tryReportInt4GameRequest() {
        if (isInter4Cluster()) {
            if (interstitial4ClusterController != null) {
                interstitial4ClusterController.reportPlatformRequest();
            }
        } else if (isInter4Repeat()) {
            if (interstitial4RepeatController != null) {
                interstitial4RepeatController.reportPlatformRequest();
            }
        } else {
            if (interstitial4Controller != null) {
                interstitial4Controller.reportPlatformRequest();
            }
        }
    }

    /**
     * Stored until the next showCollaspBanner call, which uses it for failure callbacks and hands
     * it to banner2Controller. Setting null stops this class from calling it but does not clear a
     * listener already handed over.
     */
    @Override
    public void setCollaspBannerShowListener(CollapseBannerListener collaspBannerShowListener) {
        this.collaspBannerShowListener = collaspBannerShowListener;
    }
}

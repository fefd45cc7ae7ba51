/*
 * Central singleton that holds the ad-slot configuration map and routes load, show, readiness,
 * price and reporting calls for each slot to a per-network manager chosen from the config's
 * adzUnionType. initConfig registers the manager and adapter classes and loads the local config.
 * startSynNetConfig then fetches remote config, and on each change it swaps adzConfigs, re-runs
 * the init method of every slot whose listener has been set, and pushes the new map to every
 * registered manager. Interstitial, video and custom-video slots keep ordered lists: index 0 is
 * the current manager and index 1 a fallback used when the head has nothing ready. Readiness and
 * price choices can also draw on partner slots listed in a config's sharedCachePoolCode and on the
 * shared 8 pools, subject to count, interval and price-multiple rules parsed from customParams.
 */
package com.jh.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsClassLoader;
import com.adv.core.AdsManager;
import com.adv.core.AdsManagerImp;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.VolleySingleton;
import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.PriceFormatter;
import com.common.game.GameAdsBridge;
import com.common.route.age.AgeOptionListener;
import com.common.route.privacy.UmpResultListener;
import com.synovan.adapters.AppPlatIdManager;
import com.synovan.adapters.BaseAdapter;
import com.ads.utils.AdsUtil;
import com.ads.utils.AdSensitivityManager;
import com.ads.utils.AdShowCounter;
import com.ads.utils.GameAdsTracker;
import com.ads.utils.LogUtil;
import com.ads.utils.OnlineParamsProvider;
import com.ads.utils.SessionIntervalProvider;
import com.ads.utils.StorageSnapshotManager;
import com.ads.utils.EcpmValueManager;
import com.ads.utils.UserSegmentManager;
import com.self.api.utils.GameRevenueReporter;

import gson.config.bean.local.AdzConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.CallbackAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.NativeAdzConfig;
import lorveno.NativeDrawAdzConfig;
import lorveno.RewardAdzConfig;
import lorveno.ShowRefreshAdzConfig;
import lorveno.SplashAdzConfig;

import age.AgeBridge;

import com.jh.adquality.AdQualityStore;
import com.jh.ads.manager.BaseAdAdapter;
import com.jh.configmanager.LocalConfigManager;
import com.jh.configmanager.NetConfigManager;
import com.jh.view.NativeAdContainer;

import gdpr.GdprInfo;

import adlistener.AdListener2;
import adlistener.BannerListener;
import adlistener.CollapseBannerListener;
import adlistener.HotSplashListener;
import adlistener.IconListener;
import adlistener.NativeOverAdsListener;
import adlistener.SplashAdListener;
import adlistener.VideoListener;

/**
 * Single shared instance reached through getInstance; onDestroy drops the reference, so the next
 * getInstance call builds a new one with empty lists, null managers and default rule values.
 */
public class AdzManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AdzManager instance;
    /**
     * Keys into mManagerMap; getAdsManager picks one of these five from a config's adzUnionType,
     * and openTestMode uses two of them.
     */
    static final String ADMOB_MANAGER = "DAUAdsManagerAdmob";
    static final String ADV_MANAGER = "DAUAdsManagerADV";
    static final String MAX_MANAGER = "DAUAdsManagerMAX";
    static final String IRONSOURCE_MANAGER = "DAUAdsManagerIronsource";
    static final String TRADPLUS_MANAGER = "DAUAdsManagerTradplus";
    /**
     * Compared against the ruleId argument of isInterstitialReady; a match sends the readiness
     * check to the INTERSTITAL5 slot whatever autoclose says.
     */
    private static final String GAME_TIME_INTERS_TYPE = "1";
    /**
     * Null until startSynNetConfig runs and again after onDestroy, so every use in this class
     * checks for null first.
     */
    NetConfigManager configManager;
    /**
     * Each listener is stored when its init method runs; initAdsManager re-runs only the init
     * methods whose listener is non-null, so a slot the app never initialised stays untouched
     * after a config change.
     */
    private BannerListener bannerListener;

    private AdListener2 interstitialListener;

    private AdListener2 videoListener;

    private AdListener2 customVideoListener;

    private HotSplashListener splashListener;

    private BannerListener collaspBannerListener;
    private BannerListener banner3Listener;
    private IconListener iconListener;
    private NativeOverAdsListener nativeOverAdsListener;

    /**
     * One container shared by the normal, collapse and banner3 managers; initBannerRootViewIfNeed
     * creates and attaches it once, then the same instance is handed to each banner init.
     */
    private volatile RelativeLayout mBannerRootView;
    /**
     * Created by addHosSplashContainer and set back to null by removeHotSplash;
     * initAndLoadHotSplash passes whatever value it holds at that moment to the manager.
     */
    private RelativeLayout hotSplashRootView;

    //========================================
    //===========配置和算法变量==================
    //========================================
    /**
     * 影响视频广告轮询逻辑的策略，-1时普通轮询
     */
    private int videoReqOpzRule = -1;
    /**
     * 影响插屏广告轮询逻辑的策略，-1时普通轮询
     */
    private int interReqOpzRule = -1;
    /**
     * 影响游戏专用插屏广告轮询逻辑的策略，-1时普通轮询
     */
    private int gameInterReqOpzRule = -1;

    /**
     * 影响新激励广告轮询逻辑的策略，-1时普通轮询
     */
    private int customVideoReqOpRule = -1;

    /**
     * 影响全屏广告轮询逻辑的策略，-1时普通轮询
     */
    private int inter4ReqOpzRule = -1;

    /**
     * 本次会话已经展示插屏1的次数
     */
    private int currentInt1Count = 0;
    /**
     * 视频广告单价与插屏单价的倍数阈值，小于1时不生效
     */
    private double video_int_multiple = -1;
    /**
     * 插屏广告展示n次后，展示一次视频广告
     */
    private int video_int_interval = -1;
    /**
     * 当前插屏次数达到n次后，视频广告可挂载到插屏
     */
    private int video_int_time = -1;
    /**
     * 视频广告展示达到n次后插屏才能挂载到视频
     */
    private int int_video_lifetime = -1;
    /**
     * 当前生效的banner实例
     */
    BaseAdAdapter bannerManager = null;

    /**
     * 当前生效的插屏实例集合
     */
    List<BaseAdAdapter> interstitialManagers = new ArrayList<>();
    /**
     * Set by initAndLoadHotSplash and requestColdSplash; each is overwritten with null when its
     * config's adzUnionType has no matching manager.
     */
    BaseAdAdapter hotSplashManager = null;
    BaseAdAdapter coldSplashManager = null;
    /**
     * 冷启动广告展示期间是否不拦截活动弹出
     */
    private volatile boolean isColdSplashNonInterceptShow = false;
    /**
     * 当前生效的视频广告实例集合
     */
    List<BaseAdAdapter> videoManagers = new ArrayList<>();
    /**
     * Managers for the INTERSTITAL5 slot, ordered like the other slot lists: index 0 is the
     * current manager, index 1 the fallback.
     */
    List<BaseAdAdapter> gamePlayInterManagers = new ArrayList<>();
    /**
     * 当前生效的全屏广告实例集合
     */
    List<BaseAdAdapter> interstitial4Managers = new ArrayList<>();

    /**
     * 当前生效的新激励实例集合
     */
    List<BaseAdAdapter> customVideoManagers = new ArrayList<>();


    /**
     * 当前生效的折叠banner实例
     */
    BaseAdAdapter collaspBannerManager = null;
    /**
     * Set by initBanner3; also consulted by hiddenBanner, getRequestAdsCount and
     * isActivityNonInterceptShow.
     */
    BaseAdAdapter banner3Manager = null;
    /**
     * inters8共享配置插屏实例
     */
    BaseAdAdapter inters8ShareManager = null;
    /**
     * video8共享配置视频实例
     */
    BaseAdAdapter video8ShareManager = null;
    /**
     * Set by initIconAds only when the icon config exists and is under its request cap.
     */
    BaseAdAdapter iconManager = null;
    /**
     * 当前生效的Native Over实例
     */
    BaseAdAdapter nativeOverManager = null;


    /**
     * Manager for the NATIVE_BIG slot, set by initNatGameAd; its request count is included in
     * getRequestAdsCount.
     */
    BaseAdAdapter natGameManager = null;
    public String appId = "";
    public String adsUpMoreDtl = "0";
    public String cfgVer = "";
    public String storeUrl = "";
    public String category = "";
    public String mInterName = "";
    /**
     * Keyed by adzCode such as INTERSTITAL, VIDEO or NATIVE. The whole map is replaced, not edited
     * in place, by loadLocalConfig, onConfigChange and onDestroy, and volatile lets other threads
     * see the new map at once.
     */
    public volatile Map<String, AdzBaseConfig> adzConfigs = new HashMap<>();

    /**
     * 组配置下面的虚子配置缓存
     * 第一层key：主配置的adzCode
     * 第二层key：vir id
     */
    private Map<String, Map<String, AdzInfo>> virIdConfigs = new HashMap<>();

    /**
     * 组父配置下面的虚子配置中，所有admob子配置的缓存
     * key：adzCode
     */
    public Map<String, AdzInfo> admobChildConfigs = new HashMap<>();

    /**
     * 组父配置下面的虚子配置中，所有max子配置的缓存
     * key：adzCode
     */
    public Map<String, AdzInfo> maxChildConfigs = new HashMap<>();

    /**
     * Cleared together with the child-config caches in clearVirIds.
     */
    public Map<String, AdzInfo> errorMainConfigs = new HashMap<>();

    /**
     * 组父配置下面的虚子配置中，所有ironsource子配置的缓存
     * key：adzCode
     */
    public Map<String, AdzInfo> ironsourceChildConfigs = new HashMap<>();
    /**
     * 组父配置下面的虚子配置中，所有tradplus子配置的缓存
     * key：adzCode
     */
    public Map<String, AdzInfo> tradplusChildConfigs = new HashMap<>();

    /**
     * 组父配置下面的虚子配置中，所有pangle子配置的缓存
     * key：adzCode
     */
    public Map<String, AdzInfo> pangleChildConfigs = new HashMap<>();
    /**
     * AdVanta 数据集合
     */
    private HashSet<String> adVantaSet = new HashSet<>();
    /**
     * Bound to the main looper; runMainThread posts here when called from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public boolean fbBannerRota = true;
    /**
     * Fetched from DauShowAdsManager when the singleton is built; every interstitial, video and
     * shared-pool init hands this listener to the manager, while the app's own listener goes to
     * DauShowAdsManager instead.
     */
    private final AdListener2 proxyInterstitialVideoListener = DauShowAdsManager.getInstance().getDAUInterstitialVideoListener();

    /**
     * Replaced by a copy in setProhibitedAdzPlat, so later changes to the caller's set have no
     * effect here; the copy-on-write set allows lookups from any thread.
     */
    private volatile Set<Integer> prohibitedAdzPlat = new CopyOnWriteArraySet<>();

    //========================================
    //===========管理类==========================
    //========================================
    private HashMap<String, BaseAdAdapter> mManagerMap = new HashMap<>();

    /**
     * Filled by initAdapterClass from AdsClassLoader and returned as-is by getAdapterClass.
     */
    private HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<>();

    /**
     * Keyed by adzCode; getIntVideoShareCachePools folds any code containing INTERSTITAL8 or
     * VIDEO8 to those plain keys before the lookup.
     */
    HashMap<String, HashSet<String>> intVideoShareCachePools = new HashMap<>();
    //是否请求存在视频
    private volatile boolean isRequestVideo = false;
    //是否请求存在视频2
    private volatile boolean isRequestVideo2 = false;
    //是否请求存在视频3
    private volatile boolean isReqeustVideo3 = false;
    //是否请求存在插屏
    private volatile boolean isRequestInterstitial = false;
    //是否请求存在全屏
    private volatile boolean isRequestInterstitial4 = false;
    //是否请求游戏插屏
    private volatile boolean isRequestGameInterstitial = false;
    //是否请求存在banner
    private volatile boolean isRequestBanner = false;
    //是否请求存在icon
    private volatile boolean isRequestIcon = false;
    //是否请求存在NativeOver
    private volatile boolean isRequestNativeOver = false;
    /**
     * Set by loadNatGameAd and read by isRequestAds for NATIVE_BIG; like the other request flags
     * above, nothing in this class sets it back to false.
     */
    private volatile boolean isRequestNatGameAd = false;

    /**
     * 上次natgame或banner1点击的时间，用于控制插屏立即弹出
     */
    private volatile long lastNatGameOrBanner1ClickTime = System.currentTimeMillis();
    /**
     * natgame或banner1点击后不拦截插屏弹出的时长，毫秒，最小2秒
     */
    private volatile long natGameOrBanner1ClickNonInterceptTime = 2000;

    /**
     * 最新的自定义点击数据
     */
    private volatile String clickValuesToString = "";

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private AdzManager() {

    }

    /**
     * Double-checked locking: the unsynchronised read avoids the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AdzManager getInstance() {
        if (instance == null) {
            synchronized (AdzManager.class) {
                if (instance == null) {
                    instance = new AdzManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the manager and adapter maps must be in place before any init method calls
     * getAdsManager, and the local config is loaded here so slots can be initialised before the
     * network config arrives through startSynNetConfig.
     */
    public void initConfig(Application application) {
        initManagerClass(AdsClassLoader.getManagerClass());
        initAdapterClass(AdsClassLoader.getAdapterClass());
        AppPlatIdManager.getInstance().getAllAppPlatId();
        loadLocalConfig(application);
        startSynNumUtil(application);
        StorageSnapshotManager.getInstance().takeStorageSnapshot(application);
        AdSensitivityManager.getInstance().resetSensitivityData();
        AdSensitivityManager.getInstance().checkLastSessionQuickExit();
        AdQualityStore.getInstance().cleanStaleBucketsAsync();
    }

    void loadLocalConfig(Context context) {
        // A null result from the reader becomes an empty map, so the getConfig loops and
        // getAdsConfig never meet a null map after this point.
        Map<String, AdzBaseConfig> localConfig = LocalConfigManager.getInstance().readLocalConfig(context);
        if (localConfig == null) {
            localConfig = new HashMap<>();
        }
        adzConfigs = localConfig;

        // 版本首次启动时清空本地持久化的客群名单
        UserSegmentManager.clearCustomUserTypesOnVersionFirstLaunch();

        // 应用本地"删除标记客群名单"配置
        UserSegmentManager.applyDeleteMarkerConfig();

    }

    private void log(String tag) {
        LogUtil.LogDByDebug(" DAUAdzManager " + tag);
    }

    /**
     * Maps adzUnionType to a manager name: 0 to ADV_MANAGER, 1 to ADMOB_MANAGER, 3 to MAX_MANAGER,
     * 5 to IRONSOURCE_MANAGER and 6 to TRADPLUS_MANAGER. Any other value, or a name missing from
     * mManagerMap, yields null and the init methods then skip the slot. The shared 8 pools call
     * this with LocalConfigManager.CUSTOM_ADZ_UNION_TYPE, so they only get a manager if that
     * constant is one of these cases.
     */
    private BaseAdAdapter getAdsManager(int adzUnionType) {
        BaseAdAdapter result = null;
        switch (adzUnionType) {
            case 0: {
                result = getAdsManagerAdapter(ADV_MANAGER);
            }
            break;
            case 3: {
                result = getAdsManagerAdapter(MAX_MANAGER);
            }
            break;
            case 1: {
                result = getAdsManagerAdapter(ADMOB_MANAGER);
            }
            break;
            case 5: {
                result = getAdsManagerAdapter(IRONSOURCE_MANAGER);
            }
            break;
            case 6: {
                result = getAdsManagerAdapter(TRADPLUS_MANAGER);
            }
            break;
            default:
                break;
        }
        return result;
    }

    private void initAdsManager() {
        // Runs after each config change. Because slot lists only gain a new head when the chosen
        // manager differs from the current head, re-running with an unchanged network keeps the
        // lists the same size.
        Context context = UserAppHelper.getInstance().getContext();
        if (bannerListener != null) {
            initBanner(context, bannerListener);
        }
        if (collaspBannerListener != null) {
            initCollaspBanner(context, collaspBannerListener);
        }
        if (banner3Listener != null) {
            initBanner3(context, banner3Listener);
        }
        if (interstitialListener != null) {
            initInterstitial(context, interstitialListener);
        }
        if (videoListener != null) {
            initVideo(context, videoListener);
        }
        if (customVideoListener != null) {
            initCustomVideo(context, customVideoListener);
        }
        if (splashListener != null) {
            initAndLoadHotSplash(context, splashListener);
        }
        if (iconListener != null) {
            initIconAds(context, iconListener);
        }
        if (nativeOverAdsListener != null) {
            initNativeOverAds(context, nativeOverAdsListener);
        }
        if (natGameAdListener != null) {
            initNatGameAd(context, natGameAdListener);
        }
    }

    private void addHosSplashContainer(Context context) {
        // Reuses an existing container, so views already inside it survive a second show call.
        if (hotSplashRootView == null) {
            hotSplashRootView = new RelativeLayout(context);
        }

        // The listener returns true for every touch, consuming it so taps do not reach the content
        // beneath the full-screen container.
        hotSplashRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A view can have only one parent, so the container is detached before being added again;
        // otherwise addContentView would throw. The context must be an Activity for the cast that
        // follows.
        ViewGroup parent = (ViewGroup) hotSplashRootView.getParent();
        if (parent != null) {
            parent.removeView(hotSplashRootView);
        }

        ((Activity) context).addContentView(hotSplashRootView, contentLayoutParams);
    }

    public void ShowHotSplash(Context context, HotSplashListener splashListener) {
        // The container is attached even when nothing is shown. With no hot splash manager, or
        // when it reports nothing shown, onCloseAd fires at once so the caller carries on as if
        // the splash had closed.
        addHosSplashContainer(context);
        boolean isShow = false;
        if (hotSplashManager != null) {
            isShow = hotSplashManager.showHotSplash();
        }
        if (!isShow && splashListener != null) {
            splashListener.onCloseAd();
        }
    }

    public double getAdzCodeBestRealPrice(String adzCode) {
        // Same lookup as getAdzCodeBestPrice but asks the slot manager for its real price; the
        // shared 8 pools return one price either way.
        return getAdzCodeBestPriceInternal(adzCode, true);
    }

    public double getAdzCodeBestPrice(String adzCode) {
        return getAdzCodeBestPriceInternal(adzCode, false);
    }

    public int getAudioAdsRecordShowInt() {
        // Counter persisted in SharedPreferences under a fixed key, starting at 0, so unlike
        // currentInt1Count it survives restarts.
        return SharedPreferencesUtil.getInstance().getInt("audio_ads_record_show_int", 0);
    }

    public void setAudioAdsRecordShowInt(int count) {
        SharedPreferencesUtil.getInstance().setInt("audio_ads_record_show_int", count);
    }

    public void addAudioAdsRecordShowInt() {
        // Reads then writes the stored value; a stored 4 becomes 5.
        setAudioAdsRecordShowInt(getAudioAdsRecordShowInt() + 1);
    }

    public int getBannerHeight() {
        if (bannerManager != null) {
            return bannerManager.getBannerHeight();
        } else {
            return DisplayUtils.dpToPx(UserAppHelper.getInstance().getContext(), 50.0f);
        }
    }

    public int getCurrentInt1Count() {
        // Count of interstitial-1 shows held in memory only; it starts at 0 with each new instance
        // and drives the interval and threshold rules in currentSceneCanVideoAllToIn1 and
        // getShowComparePriceAdzCode.
        return currentInt1Count;
    }

    public void addCurrentInt1Count() {
        currentInt1Count++;
    }

    public int getVideoReqOpzRule() {
        // The reqOpzRule getters return -1 until the matching init method sees a config whose
        // adzUnionType is 0; a config for another network leaves the previous value in place.
        return videoReqOpzRule;
    }

    public int getInterReqOpzRule() {
        return interReqOpzRule;
    }

    public int getCustomVideoReqOpRule() {
        return customVideoReqOpRule;
    }

    public int getInter4ReqOpzRule() {
        return inter4ReqOpzRule;
    }

    public int getGameInterReqOpzRule() {
        return gameInterReqOpzRule;
    }

    public NetConfigManager getDAUNetConfig() {
        return configManager;
    }

    public AdzBaseConfig getConfig(int adzType) {
        // Returns the first config with this adzType in the map's iteration order; as the map is a
        // HashMap, which one wins is unspecified when several configs share an adzType, which is
        // why the typed getters below also match a subtype field.
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType) {
                return adzConfig;
            }
        }
        return null;
    }



    public InterstitialAdzConfig getIntersConfig(int adzType, int interType) {
        // playinters selects the variant: this class asks for 0 for INTERSTITAL, 2 for
        // INTERSTITAL4, 3 for INTERSTITAL5, and getInters8Configs collects those with 8.
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof InterstitialAdzConfig) {
                InterstitialAdzConfig config = (InterstitialAdzConfig) adzConfig;
                if (config.playinters == interType) {
                    return config;
                }
            }
        }
        return null;
    }

    public List<RewardAdzConfig> getVideo8Configs() {
        // Iterates over a list copied from the current values, so swapping adzConfigs during the
        // loop does not change what is scanned. A config qualifies when it is a RewardAdzConfig
        // under its request cap with videotype 8 that passes isValidShare8Config; an empty result
        // makes initVideo8 return without creating the share manager.
        ArrayList<AdzBaseConfig> configs = new ArrayList<>(adzConfigs.values());
        List<RewardAdzConfig> list = new ArrayList<>();
        for (AdzBaseConfig adzConfig : configs) {
            if (adzConfig instanceof RewardAdzConfig) {
                if (AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
                    RewardAdzConfig config = (RewardAdzConfig) adzConfig;
                    if (config.videotype == 8 && isValidShare8Config(config)) {
                        list.add(config);
                    }
                }
            }
        }
        return list;

    }

    public List<InterstitialAdzConfig> getInters8Configs() {
        // Interstitial counterpart of getVideo8Configs: keeps InterstitialAdzConfig entries under
        // their request cap with playinters 8 that pass isValidShare8Config.
        ArrayList<AdzBaseConfig> configs = new ArrayList<>(adzConfigs.values());
        List<InterstitialAdzConfig> list = new ArrayList<>();
        for (AdzBaseConfig adzConfig : configs) {
            if (adzConfig instanceof InterstitialAdzConfig) {
                if (AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
                    InterstitialAdzConfig config = (InterstitialAdzConfig) adzConfig;
                    if (config.playinters == 8 && isValidShare8Config(config)) {
                        list.add(config);
                    }
                }
            }
        }
        return list;

    }


    public List<HashMap<String, Object>> getIntersModeConfig() {
        // Returns the delay-request entries of the playinters 0 config, or null when that config
        // is absent, so callers must handle null; the two methods that follow do the same for
        // playinters 2 and 3.
        InterstitialAdzConfig config = getIntersConfig(1, 0);
        List<HashMap<String, Object>> delayRequestConfig = null;
        if (config != null) {
            delayRequestConfig = config.delayRequestConfig;
        }
        return delayRequestConfig;
    }

    public List<HashMap<String, Object>> getInters4ModeConfig() {
        InterstitialAdzConfig config = getIntersConfig(1, 2);
        List<HashMap<String, Object>> delayRequestConfig = null;
        if (config != null) {
            delayRequestConfig = config.delayRequestConfig;
        }
        return delayRequestConfig;
    }


    public List<HashMap<String, Object>> getGameIntersModeConfig() {
        InterstitialAdzConfig config = getIntersConfig(1, 3);
        List<HashMap<String, Object>> delayRequestConfig = null;
        if (config != null) {
            delayRequestConfig = config.delayRequestConfig;
        }
        return delayRequestConfig;
    }

    public BannerAdzConfig getBannerConfig(int adzType, int bannerType) {
        // bannerType is 0 for the normal banner, 1 for the collapse banner and 2 for banner3 in
        // the init methods of this class.
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof BannerAdzConfig) {
                BannerAdzConfig config = (BannerAdzConfig) adzConfig;
                if (config.bannerType == bannerType) {
                    return config;
                }
            }
        }
        return null;
    }

    public SplashAdzConfig getSplashConfig(int adzType, int hotSplash) {
        // hotsplash is 0 for the cold splash and 1 for the hot splash, as used by
        // requestColdSplash, initAndLoadHotSplash and hasHotSplash.
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof SplashAdzConfig) {
                SplashAdzConfig config = (SplashAdzConfig) adzConfig;
                if (config.hotsplash == hotSplash) {
                    return config;
                }
            }
        }
        return null;
    }

    public NativeAdzConfig getNativeOverConfig(int adzType) {
        // No subtype here: the first NativeAdzConfig with this adzType wins. getNatGameAdConfig
        // also uses adzType 3 but matches a different config class.
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof NativeAdzConfig) {
                NativeAdzConfig config = (NativeAdzConfig) adzConfig;
                return config;
            }
        }
        return null;
    }

    public ShowRefreshAdzConfig getNatGameAdConfig(int adzType) {
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof ShowRefreshAdzConfig) {
                ShowRefreshAdzConfig config = (ShowRefreshAdzConfig) adzConfig;
                return config;
            }
        }
        return null;
    }

    public NativeDrawAdzConfig getIconConfig(int adzType) {
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof NativeDrawAdzConfig) {
                NativeDrawAdzConfig config = (NativeDrawAdzConfig) adzConfig;
                return config;
            }
        }
        return null;
    }

    public RewardAdzConfig getVideoConfig(int adzType, int videoType) {
        for (AdzBaseConfig adzConfig : AdzManager.getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof RewardAdzConfig) {
                RewardAdzConfig config = (RewardAdzConfig) adzConfig;
                if (config.videotype == videoType) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 获取NATIVE广告位的回调配置，作为游戏广告的配置
     * @return
     */
    private CallbackAdzConfig getGameAdsConfig(){
        // Looks the config up by the fixed NATIVE key instead of by adzType; any other config
        // class under that key gives null.
        if(adzConfigs == null){
            return null;
        }
        AdzBaseConfig adzBaseConfig = adzConfigs.get("NATIVE");
        if(adzBaseConfig instanceof CallbackAdzConfig){
            CallbackAdzConfig config = (CallbackAdzConfig) adzBaseConfig;
            return config;
        }
        return null;
    }

    public int getConfigRateSpaceTime() {
        // Returns seconds. A timeLimit above 4 counts and is multiplied by 60; 4 or less is
        // ignored. With both types 1 and 4 set the smaller wins, with one set that one is used,
        // and with none the result is 1200. Limits of 10 and 6 give min(600, 360) = 360; only 10
        // gives max(600, 0) = 600.
        if (adzConfigs == null) {
            return 20 * 60;
        }
        int interstitialSpace = 0;
        AdzBaseConfig config = AdzManager.getInstance().getConfig(1);
        if (config != null && config.timeLimit > 4) {
            interstitialSpace = PriceFormatter.toInt(config.timeLimit) * 60;
        }

        int interstitial4Space = 0;
        AdzBaseConfig interstitial4Config = AdzManager.getInstance().getConfig(4);
        if (interstitial4Config != null && interstitial4Config.timeLimit > 4) {
            interstitial4Space = PriceFormatter.toInt(interstitial4Config.timeLimit) * 60;
        }
        if (interstitialSpace == 0 && interstitial4Space == 0) {
            return 20 * 60;
        } else if (interstitialSpace != 0 && interstitial4Space != 0) {
            return Math.min(interstitialSpace, interstitial4Space);
        } else {
            return Math.max(interstitialSpace, interstitial4Space);
        }
    }

    public boolean isRequestAds(String adzCode) {
        // An empty or unrecognised code counts as requested. Codes containing INTERSTITAL8 share
        // the INTERSTITAL flag, codes containing VIDEO8 share the VIDEO flag, and BANNER2 and
        // BANNER3 share the banner flag set by loadBanner.
        if (TextUtils.isEmpty(adzCode)) {
            return true;
        }
        if (TextUtils.equals(adzCode, "INTERSTITAL") || adzCode.contains("INTERSTITAL8")) {
            return isRequestInterstitial;
        }
        if (TextUtils.equals(adzCode, "INTERSTITAL4")) {
            return isRequestInterstitial4;
        }
        if (TextUtils.equals(adzCode, "INTERSTITAL5")) {
            return isRequestGameInterstitial;
        }
        if (TextUtils.equals(adzCode, "VIDEO") || adzCode.contains("VIDEO8")) {
            return isRequestVideo;
        }
        if (TextUtils.equals(adzCode, "VIDEO2")) {
            return isRequestVideo2;
        }
        if (TextUtils.equals(adzCode, "VIDEO3")) {
            return isReqeustVideo3;
        }
        if (TextUtils.equals(adzCode, "BANNER2") || TextUtils.equals(adzCode, "BANNER3")) {
            return isRequestBanner;
        }
        if (TextUtils.equals(adzCode, "ICON")) {
            return isRequestIcon;
        }
        if (TextUtils.equals(adzCode, "NATIVE_OVER")) {
            return isRequestNativeOver;
        }
        if (TextUtils.equals(adzCode, "NATIVE_BIG")) {
            return isRequestNatGameAd;
        }
        return true;
    }

    //=====================================================
    // ===================事件上报========================
    //=====================================================
    public void reportGameAdsRequest(String adzCode) {
        // Reports through the slot's head manager; codes outside the five interstitial and video
        // slots resolve to null and are ignored.
        BaseAdAdapter adsManagerBase = getInterVideoAdsManagerBase(adzCode);
        if (adsManagerBase != null) {
            adsManagerBase.reportGameAdsRequest(adzCode);
        }
    }

    public void reportGameAdsBack(String adzCode) {
        BaseAdAdapter adsManagerBase = getInterVideoAdsManagerBase(adzCode);
        if (adsManagerBase != null) {
            adsManagerBase.reportGameAdsBack(adzCode);
        }
    }

    public int getRequestAdsCount() {
        // Sums request counts from the head of each interstitial and video list plus the collapse
        // banner, banner3, hot splash and NATIVE_BIG managers. The normal banner, icon, native
        // over, cold splash and every index-1 fallback are left out.
        int result = 0;
        if (!interstitialManagers.isEmpty()) {
            BaseAdAdapter adsManager = interstitialManagers.get(0);
            if (adsManager != null) {
                result += adsManager.getRequestAdsCount("INTERSTITAL");
            }
        }
        if (!interstitial4Managers.isEmpty()) {
            BaseAdAdapter adsManager = interstitial4Managers.get(0);
            if (adsManager != null) {
                result += adsManager.getRequestAdsCount("INTERSTITAL4");
            }
        }
        if (!gamePlayInterManagers.isEmpty()) {
            BaseAdAdapter adsManager = gamePlayInterManagers.get(0);
            if (adsManager != null) {
                result += adsManager.getRequestAdsCount("INTERSTITAL5");
            }
        }
        if (!videoManagers.isEmpty()) {
            BaseAdAdapter adsManager = videoManagers.get(0);
            if (adsManager != null) {
                result += adsManager.getRequestAdsCount("VIDEO");
            }
        }
        if (!customVideoManagers.isEmpty()) {
            BaseAdAdapter adsManager = customVideoManagers.get(0);
            if (adsManager != null) {
                result += adsManager.getRequestAdsCount("VIDEO3");
            }
        }
        if (collaspBannerManager != null) {
            result += collaspBannerManager.getRequestAdsCount("BANNER2");
        }
        if (banner3Manager != null) {
            result += banner3Manager.getRequestAdsCount("BANNER3");
        }
        if (hotSplashManager != null) {
            result += hotSplashManager.getRequestAdsCount("SPLASH2");
        }
        if (natGameManager != null) {
            result += natGameManager.getRequestAdsCount("NATIVE_BIG");
        }
        return result;
    }

    public boolean canShowIntertitial(Context context, String type, String place) {
        // Defaults autoClose to false; the decision itself is made by AdsUtil.
        return canShowIntertitial(context, type, place, false);
    }

    public boolean canShowIntertitial(Context context, String type, String place, boolean autoClose) {
        return AdsUtil.getInstance().canShowIntertitial(context, type, place, autoClose);
    }

    public boolean canShowVideo(Context context) {
        return AdsUtil.getInstance().canShowVideo(context);
    }

    public boolean canShowCustomVideo(Context context) {
        return AdsUtil.getInstance().canShowCustomVideo(context);
    }

    public boolean canShowCollaspBanner() {
        return AdsUtil.getInstance().canShowCollaspBanner();
    }

    public boolean canShowBanner3() {
        return AdsUtil.getInstance().canShowBanner3();
    }

    public boolean canShowBanner() {
        return AdsUtil.getInstance().canShowNormalBanner();
    }

    public boolean canShowSplash(String place) {
        return AdsUtil.getInstance().canShowSplash(place);
    }

    public void initAdsSdk(Application application) {
        // Calls every registered manager, whether or not any config currently points at its
        // network.
        Set<Map.Entry<String, BaseAdAdapter>> entries = mManagerMap.entrySet();
        for (Map.Entry<String, BaseAdAdapter> entry : entries) {
            entry.getValue().initAdsSdk(application);
        }
    }

    public void loadAdsFirstinit() {
        Set<Map.Entry<String, BaseAdAdapter>> entries = mManagerMap.entrySet();
        for (Map.Entry<String, BaseAdAdapter> entry : entries) {
            entry.getValue().loadAdsFirstinit();
        }
    }

    public void pause(Context context) {
        // Managers are paused before the show counter and AdsUtil; resume runs in the same order.
        Set<Map.Entry<String, BaseAdAdapter>> entries = mManagerMap.entrySet();
        for (Map.Entry<String, BaseAdAdapter> entry : entries) {
            entry.getValue().pause(context);
        }
        AdShowCounter.getInstance().pause();
        AdsUtil.getInstance().pause();

    }

    public void resume(Context context) {
        Set<Map.Entry<String, BaseAdAdapter>> entries = mManagerMap.entrySet();
        for (Map.Entry<String, BaseAdAdapter> entry : entries) {
            entry.getValue().resume(context);
        }
        AdShowCounter.getInstance().resume();
        AdsUtil.getInstance().resume();
    }

    public void requestConfig() {
        // Does nothing before startSynNetConfig has created the config manager or after onDestroy.
        if (configManager != null) {
            configManager.startReqCfg();
        }
    }

    /**
     * 广告关闭后在主线程通知对应的管理类重新请求
     *
     * @param type
     */
    public void onAdCloseRequest(String type) {
        // Returns without posting when type is empty. The manager is resolved on the calling
        // thread, but its onAdCloseRequest runs on the main thread through runMainThread; only the
        // five interstitial and video codes resolve to a manager.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        final BaseAdAdapter adapter = getInterVideoAdsManagerBase(type);
        if (adapter != null) {
            final String adzCode = type;
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.onAdCloseRequest(adzCode);
                }
            });
        }
    }


    //=======================管理类缓存=================
    public void putVirIds(String key, Map<String, AdzInfo> infoMap) {
        // Stores the child map under the parent's adzCode; a later put for the same key replaces
        // the whole map.
        virIdConfigs.put(key, infoMap);
    }

    public Map<String, AdzInfo> getVirIds(String key) {
        return virIdConfigs.get(key);
    }

    public AdzInfo getChildConfig(String key, String virId) {
        // Returns null when either the parent key or the virtual id is missing.
        return virIdConfigs.get(key) != null ? virIdConfigs.get(key).get(virId) : null;
    }

    public void clearVirIds() {
        // Clears the virtual id map and every per-network child cache together, so none of them
        // keeps entries from an earlier config.
        virIdConfigs.clear();
        maxChildConfigs.clear();
        admobChildConfigs.clear();
        ironsourceChildConfigs.clear();
        tradplusChildConfigs.clear();
        pangleChildConfigs.clear();
        errorMainConfigs.clear();
    }

    public void initManagerClass(HashMap<String,BaseAdAdapter> managerClasses){
        // Keeps the given map itself, not a copy, so later changes made by the caller show up
        // here.
        mManagerMap = managerClasses;
    }

    public void initAdapterClass(HashMap<String,List<Class<?>>> adapterClass){
        mAdapterMap = adapterClass;
    }

    public HashMap<String, List<Class<?>>> getAdapterClass() {
        return mAdapterMap;
    }

    public List<String> getEcpmLevels(int adzType) {
        // Returns a new empty list instead of null when no config has this adzType.
        AdzBaseConfig adzConfig = AdzManager.getInstance().getConfig(adzType);
        if (adzConfig != null) {
            return adzConfig.ecpmLevels;
        }
        return new ArrayList<>();
    }

    public int getCalculationTimes(int adzType) {
        AdzBaseConfig adzConfig = AdzManager.getInstance().getConfig(adzType);
        if (adzConfig != null) {
            return adzConfig.timesShow;
        }
        return 0;
    }

    public int getCalculationDays(int adzType) {
        // resetPeriod is converted through PriceFormatter.toInt; 0 when the config is missing.
        AdzBaseConfig adzConfig = AdzManager.getInstance().getConfig(adzType);
        if (adzConfig != null) {
            int resetPeriod = PriceFormatter.toInt(adzConfig.resetPeriod);
            return resetPeriod;
        }
        return 0;
    }

    public BaseAdAdapter getInterVideoAdsManagerBase(String adzCode) {
        // Returns the head of the matching slot list, or null for an empty list or any other code,
        // including the shared 8 codes. adzCode must not be null, because a switch on a null
        // String throws NullPointerException.
        switch (adzCode) {
            case "INTERSTITAL":
                if (interstitialManagers.isEmpty()) {
                    return null;
                } else {
                    return interstitialManagers.get(0);
                }
            case "VIDEO":
                if (videoManagers.isEmpty()) {
                    return null;
                } else {
                    return videoManagers.get(0);
                }
            case "INTERSTITAL4":
                if (interstitial4Managers.isEmpty()) {
                    return null;
                } else {
                    return interstitial4Managers.get(0);
                }
            case "INTERSTITAL5":
                if (gamePlayInterManagers.isEmpty()) {
                    return null;
                } else {
                    return gamePlayInterManagers.get(0);
                }
            case "VIDEO3":
                if (customVideoManagers.isEmpty()) {
                    return null;
                } else {
                    return customVideoManagers.get(0);
                }
        }
        return null;
    }

    public BaseAdAdapter getAdsManagerAdapter(String className) {
        // Null when the map itself is null or has no entry for the name.
        if (mManagerMap == null || !mManagerMap.containsKey(className)) {
            return null;
        } else {
            return mManagerMap.get(className);
        }
    }

    public boolean isInterstitialReady(String autoclose, String ruleId) {
        // Picks the slot to check: ruleId equal to GAME_TIME_INTERS_TYPE means INTERSTITAL5,
        // otherwise autoclose INTERSTITAL4 means INTERSTITAL4, otherwise INTERSTITAL. Each branch
        // first needs the slot's config to exist and be under its request cap; if not, false is
        // returned even when a partner slot has an ad ready.
        if (GAME_TIME_INTERS_TYPE.equals(ruleId)) {
            AdzBaseConfig adzBaseConfig = getAdsConfig("INTERSTITAL5");
            if (adzBaseConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzBaseConfig)) {
                // The slot's own managers come first; partner slots are tried only when
                // sharedCachePoolCode holds more than one code, that is the slot itself and at
                // least one other.
                if (isInterstitial5Ready()) {
                    return true;
                } else {
                    InterstitialAdzConfig adzConfig = getIntersConfig(1, 3);
                    // Partners are tried in a fixed order and the first ready one wins; for
                    // INTERSTITAL5 the order is VIDEO, VIDEO3, INTERSTITAL, INTERSTITAL4, with no
                    // gate on the videos.
                    if (adzConfig != null && adzConfig.sharedCachePoolCode.size() > 1) {
                        if (adzConfig.sharedCachePoolCode.contains("VIDEO") && isVideo1Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("VIDEO3") && isVideo3Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL") && isInterstitial1Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL4") && isInterstitial4Ready()) {
                            return true;
                        }
                    }
                }
            }
        } else if ("INTERSTITAL4".equals(autoclose)) {
            AdzBaseConfig adzBaseConfig = getAdsConfig("INTERSTITAL4");
            if (adzBaseConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzBaseConfig)) {
                if (isInterstitial4Ready()) {
                    return true;
                } else {
                    // INTERSTITAL4 tries VIDEO, VIDEO3, INTERSTITAL and INTERSTITAL5 in that
                    // order, again with no price or count gate on the videos.
                    InterstitialAdzConfig adzConfig = getIntersConfig(1, 2);
                    if (adzConfig != null && adzConfig.sharedCachePoolCode.size() > 1) {
                        if (adzConfig.sharedCachePoolCode.contains("VIDEO") && isVideo1Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("VIDEO3") && isVideo3Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL") && isInterstitial1Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL5") && isInterstitial5Ready()) {
                            return true;
                        }
                    }
                }
            }
        } else {
            AdzBaseConfig adzBaseConfig = getAdsConfig("INTERSTITAL");
            if (adzBaseConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzBaseConfig)) {
                // After the own managers, the shared INTERSTITAL8 pool is tried when open;
                // isInters8ShareOpen guarantees the share manager is non-null before it is
                // dereferenced.
                if (isInterstitial1Ready()) {
                    return true;
                } else if (isInters8ShareOpen() && inters8ShareManager.isInterstitial8Ready()) {
                    return true;
                } else {
                    InterstitialAdzConfig adzConfig = getIntersConfig(1, 0);
                    // Interstitial partners are tried before videos. Video partners are gated by
                    // currentSceneCanVideoAllToIn1(0): if its price, interval or threshold rule
                    // fails, the method returns false at once without checking VIDEO or VIDEO3.
                    // Passing 0 makes that method use INTERSTITAL's own best price.
                    if (adzConfig != null && adzConfig.sharedCachePoolCode.size() > 1) {
                        if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL4") && isInterstitial4Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL5") && isInterstitial5Ready()) {
                            return true;
                        } else if (!currentSceneCanVideoAllToIn1(0)) {
                            //如果当前不能用视频挂载到插屏1了，就直接返回false
                            return false;
                        } else if (adzConfig.sharedCachePoolCode.contains("VIDEO") && isVideo1Ready()) {
                            return true;
                        } else if (adzConfig.sharedCachePoolCode.contains("VIDEO3") && isVideo3Ready()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean isVideoReady() {
        // Needs the VIDEO config present and under its request cap, then tries its own managers,
        // the open VIDEO8 pool, and finally partners from the type 4, videotype 0 config.
        AdzBaseConfig adzBaseConfig = getAdsConfig("VIDEO");
        if (adzBaseConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzBaseConfig)) {
            if (isVideo1Ready()) {
                return true;
            } else if (isVideo8ShareOpen() && video8ShareManager.isVideo8Ready()) {
                return true;
            } else {
                RewardAdzConfig adzConfig = getVideoConfig(4, 0);
                // VIDEO3 is tried before the gate; interstitial partners are tried only when
                // currentSceneCanIntAllToVideo1 allows it, otherwise false is returned without
                // checking them.
                if (adzConfig != null && adzConfig.sharedCachePoolCode.size() > 1) {
                    if (adzConfig.sharedCachePoolCode.contains("VIDEO3") && isVideo3Ready()) {
                        return true;
                    } else if (!currentSceneCanIntAllToVideo1()) {
                        //如果当前不能用插屏挂载到视频1了，就直接返回false
                        return false;
                    } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL") && isInterstitial1Ready()) {
                        return true;
                    } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL4") && isInterstitial4Ready()) {
                        return true;
                    } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL5") && isInterstitial5Ready()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isCustomVideoReady() {
        AdzBaseConfig adzBaseConfig = getAdsConfig("VIDEO3");
        // Same pattern for VIDEO3, but its partners VIDEO, INTERSTITAL, INTERSTITAL4 and
        // INTERSTITAL5 are tried with no count or price gate, and there is no shared 8 pool.
        if (adzBaseConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzBaseConfig)) {
            if (isVideo3Ready()) {
                return true;
            } else {
                AdzBaseConfig adzConfig = getVideoConfig(4, 2);
                if (adzConfig != null && adzConfig.sharedCachePoolCode.size() > 1) {
                    LogUtil.LogDByDebug(" isCustomVideoReady sharedCachePoolCode " + adzConfig.sharedCachePoolCode);
                    if (adzConfig.sharedCachePoolCode.contains("VIDEO") && isVideo1Ready()) {
                        return true;
                    } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL") && isInterstitial1Ready()) {
                        return true;
                    }  else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL4") && isInterstitial4Ready()) {
                        return true;
                    } else if (adzConfig.sharedCachePoolCode.contains("INTERSTITAL5") && isInterstitial5Ready()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isInterstitial1Ready() {
        // Ready when either the head or the index-1 fallback reports ready; entries past index 1
        // are never consulted. The next four methods apply the same rule to their own lists and
        // ready checks.
        if (interstitialManagers.isEmpty()) {
            return false;
        } else {
            BaseAdAdapter adsManager = interstitialManagers.get(0);
            BaseAdAdapter backupManager = null;
            if (interstitialManagers.size() > 1) {
                backupManager = interstitialManagers.get(1);
            }
            if ((adsManager != null && adsManager.isInterstitialReady()) || (backupManager != null && backupManager.isInterstitialReady())) {
                return true;
            }
        }
        return false;
    }

    private boolean isInterstitial4Ready() {
        if (interstitial4Managers.isEmpty()) {
            return false;
        } else {
            BaseAdAdapter adsManager = interstitial4Managers.get(0);
            BaseAdAdapter backupManager = null;
            if (interstitial4Managers.size() > 1) {
                backupManager = interstitial4Managers.get(1);
            }
            if ((adsManager != null && adsManager.isInterstitial4Ready()) || (backupManager != null && backupManager.isInterstitial4Ready())) {
                return true;
            }
        }
        return false;
    }


    private boolean isInterstitial5Ready() {
        if (gamePlayInterManagers.isEmpty()) {
            return false;
        } else {
            BaseAdAdapter adsManager = gamePlayInterManagers.get(0);
            BaseAdAdapter backupManager = null;
            if (gamePlayInterManagers.size() > 1) {
                backupManager = gamePlayInterManagers.get(1);
            }
            if ((adsManager != null && adsManager.isGamePlayInterstitialReady()) || (backupManager != null && backupManager.isGamePlayInterstitialReady())) {
                return true;
            }
        }
        return false;
    }

    private boolean isVideo1Ready() {
        if (videoManagers.isEmpty()) {
            return false;
        } else {
            BaseAdAdapter adsManager = videoManagers.get(0);
            BaseAdAdapter backupManager = null;
            if (videoManagers.size() > 1) {
                backupManager = videoManagers.get(1);
            }
            if ((adsManager != null && adsManager.isVideoReady()) || (backupManager != null && backupManager.isVideoReady())) {
                return true;
            }
        }
        return false;
    }

    private boolean isVideo3Ready() {
        if (customVideoManagers.isEmpty()) {
            return false;
        } else {
            BaseAdAdapter adsManager = customVideoManagers.get(0);
            BaseAdAdapter backupManager = null;
            if (customVideoManagers.size() > 1) {
                backupManager = customVideoManagers.get(1);
            }
            if ((adsManager != null && adsManager.isCustomVideoReady()) || (backupManager != null && backupManager.isCustomVideoReady())) {
                return true;
            }
        }
        return false;
    }

    private void startSynNumUtil(Application application) {
        // Hands the application to AdShowCounter, whose canBaseConfigReqMaxNum gates the init and
        // readiness checks in this class.
        AdShowCounter.getInstance().initUtil(application);
    }

    public void startSynNetConfig(Context context) {
        // Builds a Volley request queue with a single worker thread, so config requests are
        // processed one at a time; the application context is used because it outlives any
        // Activity passed in.
        RequestQueueConfig config = new RequestQueueConfig();
        config.setThreadPoolSize(1);
        RequestQueue newRequestQueue = VolleySingleton.newRequestQueue(context.getApplicationContext(), config);
        configManager = new NetConfigManager(context.getApplicationContext(), newRequestQueue);
        // Requests the rotation config, then registers the listener that applies each received
        // config.
        configManager.ReqRotaConfig();
        configManager.setConfigChangeListener(new NetConfigManager.ConfigChangeListener() {

            @Override
            public void onConfigChange(AdzConfig adzConfig) {
                // Converts the received config into the adzCode map; null becomes an empty map so
                // later lookups never meet a null map.
                Map<String, AdzBaseConfig> map = LocalConfigManager.getInstance().loadConfig(adzConfig);
                if (map == null) {
                    map = new HashMap<>();
                }
                // The new map is installed first, because reSetConfig and the readiness checks run
                // by checkVideoButtonStatus read adzConfigs.
                AdzManager.this.adzConfigs = map;

                // 应用客群分层策略
                UserSegmentManager.applyDeleteMarkerConfig();

                // 配置更新后重置敏感度数据
                AdSensitivityManager.getInstance().resetSensitivityData();

                // Re-initialisation comes before the space-time reset and the button check, so
                // checkVideoButtonStatus sees the managers chosen by the new config.
                reSetConfig();

                AdzManager.this.resetSpaceTime();
                // 检查按钮状态
                checkVideoButtonStatus();
            }

            private void reSetConfig() {
                // Refreshes the game ad parameters, re-runs the init method of every slot the app
                // has registered, then pushes the new map to every registered manager, including
                // ones no config now uses.
                setGameAdsConfig();
                initAdsManager();
                for (BaseAdAdapter adsMapper : mManagerMap.values()) {
                    adsMapper.reSetConfig(adzConfigs);
                }
            }
        });

        // When the consent result arrives, setUpdateTimeCount(false) is called and the config is
        // fetched again; nothing is fetched once the config manager has been destroyed.
        GdprInfo.setResultListener(new UmpResultListener() {
            @Override
            public void onResult() {
                // GDPR合规模式切换时重新拉取配置
                EcpmValueManager.getInstance().setUpdateTimeCount(false);
                if (configManager != null) {
                    configManager.startReqCfg();
                }
            }
        });

        AgeBridge.setAgeOptionListener(new AgeOptionListener() {
            // updatePrivacyStates runs only when hasSelected is TRUE; the config is re-fetched in
            // every case, including false and null.
            @Override
            public void onResult(Boolean hasSelected) {
                // 成年状态变化时更新 AdsSDK 隐私授权状态
                if (Boolean.TRUE.equals(hasSelected)) {
                    AdsManager.getInstance().updatePrivacyStates();
                }
                // 重新拉取配置
                EcpmValueManager.getInstance().setUpdateTimeCount(false);
                if (configManager != null) {
                    configManager.startReqCfg();
                }
            }
        });

        // 监听客群分层变化，刷新配置
        UserSegmentManager.setOnUserSegmentChangedListener(new UserSegmentManager.OnUserSegmentChangedListener() {
            // A change of user segment triggers the same re-fetch as the consent and age
            // listeners; newSegment itself is not used.
            @Override
            public void onUserSegmentChanged(String newSegment) {
                // 客群分层变化时重新拉取配置
                EcpmValueManager.getInstance().setUpdateTimeCount(false);
                if (configManager != null) {
                    configManager.startReqCfg();
                }
            }
        });
    }

    public void stop(Context context) {
        // Stops config syncing first, then calls stop on every registered manager.
        stopSynNetConfig();
        for (BaseAdAdapter adsManager : mManagerMap.values()) {
            adsManager.stop(context);
        }
    }

    public void stopSynNetConfig() {

    }

    public void showBanner3(int alignment, boolean isReload, int refreshCycle) {
        // Ignored when no banner3 manager was set up; the same holds for the other banner calls
        // that follow.
        if (banner3Manager != null) {
            banner3Manager.showBanner3(alignment, isReload, refreshCycle);
        }
    }

    /**
     * 展示banner广告
     */

    public void showBanner(int bannerType, boolean needAlign, int verticalPosition) {
        if (bannerManager != null) {
            bannerManager.showBanner(bannerType, needAlign, verticalPosition);
        }
    }

    public void showCollaspBanner(final int bannerType, final boolean needAlign, final int verticalPosition) {
        // When the collapse banner exists and AdsUtil allows it, a listener is installed that
        // shows the normal banner with the same arguments once the collapse banner reports its
        // result; otherwise the normal banner is shown directly. The listener is replaced on every
        // call.
        if (collaspBannerManager != null && canShowCollaspBanner()) {
            collaspBannerManager.setCollaspBannerShowListener(new CollapseBannerListener() {
                @Override
                public void onCollaspBannerResult() {
                    if (bannerManager != null) {
                        bannerManager.showBanner(bannerType, needAlign, verticalPosition);
                    }
                }
            });
            collaspBannerManager.showCollaspBanner(bannerType, needAlign, verticalPosition);
        } else {
            if (bannerManager != null) {
                bannerManager.showBanner(bannerType, needAlign, verticalPosition);
            }
        }
    }

    public void hiddenBanner3() {
        if (banner3Manager != null) {
            banner3Manager.hiddenBanner3();
        }
    }

    public void hiddenBanner() {
        // Hides all three banner kinds at once, whereas hiddenBanner3 hides only banner3.
        if (bannerManager != null) {
            bannerManager.hiddenBanner();
        }

        if (collaspBannerManager != null) {
            collaspBannerManager.hiddenCollaspBanner();
        }
        if (banner3Manager != null) {
            banner3Manager.hiddenBanner3();
        }
    }

    public boolean isCollaspBannerReady() {
        if (collaspBannerManager != null) {
            return collaspBannerManager.isCollaspBannerReady();
        }
        return false;
    }

    public boolean isOpenCustomVideo() {
        // True when the type 4, videotype 2 config exists, regardless of its request cap;
        // initCustomVideo also checks the cap.
        RewardAdzConfig adzConfig = getVideoConfig(4, 2);
        if (adzConfig != null) {
            return true;
        } else {
            return false;
        }
    }

    public void loadCustomVideo() {
        // The request flag is set even when no manager exists, so isRequestAds reports VIDEO3 as
        // requested from here on.
        isReqeustVideo3 = true;
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = customVideoManagers.get(0);
        if (adsManager != null) {
            adsManager.loadCustomVideo();
        }
    }

    public void loadBanner() {
        // Marks banners as requested, then loads each of the three banner kinds that has a
        // manager.
        isRequestBanner = true;
        if (bannerManager != null) {
            bannerManager.loadBanner();
        }
        if (collaspBannerManager != null) {
            collaspBannerManager.loadCollaspBanner();
        }

        if (banner3Manager != null) {
            banner3Manager.loadBanner3();
        }
    }

    public boolean isBanner3Ready() {
        if (banner3Manager != null) {
            return banner3Manager.isBanner3Ready();
        } else {
            return false;
        }
    }

    public void loadInterstitial() {

        // Each of the three kinds starts only if not yet requested and AdsUtil allows it; since
        // the flags are never cleared here, this method starts each kind at most once per
        // instance, while loadInterstitial1, 4 and 5 stay callable directly.
        if (!isRequestInterstitial && AdsUtil.getInstance().canIntersLoad()) {
            isRequestInterstitial = true;
            loadInterstitial1();
        }

        if (!isRequestInterstitial4 && AdsUtil.getInstance().canInters4Load()) {
            isRequestInterstitial4 = true;
            loadInterstitial4();
        }

        if (!isRequestGameInterstitial && AdsUtil.getInstance().canGameIntersLoad()) {
            isRequestGameInterstitial = true;
            loadInterstitial5();
        }

    }

    public void loadInterstitial1() {
        // Only the head manager loads; the shared INTERSTITAL8 pool is loaded with it when open,
        // and skipped when the list is empty or the head is null.
        if (interstitialManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = interstitialManagers.get(0);
        if (adsManager != null) {
            adsManager.loadInterstitial();
            if (isInters8ShareOpen()) {
                inters8ShareManager.loadInterstitial8();
            }
        }
    }

    public void loadInterstitial4() {
        if (interstitial4Managers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = interstitial4Managers.get(0);
        if (adsManager != null) {
            adsManager.loadInterstitial4();
        }
    }

    public void loadInterstitial5() {
        if (gamePlayInterManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = gamePlayInterManagers.get(0);
        if (adsManager != null) {
            adsManager.loadGamePlayInterstitial();
        }
    }

    public void showInterstitial4(AdListener2.AdShowListener listener) {
        if (interstitial4Managers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = interstitial4Managers.get(0);
        // The index-1 fallback is used only when the head exists, is not ready and the fallback is
        // ready; otherwise the head's show is called even if it has nothing ready. With an empty
        // list the listener is never called.
        if (adsManager != null && !adsManager.isInterstitial4Ready() && interstitial4Managers.size() > 1) {
            BaseAdAdapter adsManager1 = interstitial4Managers.get(1);
            if (adsManager1 != null && adsManager1.isInterstitial4Ready()) {
                adsManager1.showInterstitial4(listener);
                return;
            }
        }
        if (adsManager != null) {
            adsManager.showInterstitial4(listener);
        }
    }

    public void showGamePlayInterstitial(AdListener2.AdShowListener listener) {
        if (gamePlayInterManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = gamePlayInterManagers.get(0);
        // Same head-or-fallback choice as showInterstitial4, using the INTERSTITAL5 list and its
        // ready check.
        if (adsManager != null && !adsManager.isGamePlayInterstitialReady() && gamePlayInterManagers.size() > 1) {
            BaseAdAdapter adsManager1 = gamePlayInterManagers.get(1);
            if (adsManager1 != null && adsManager1.isGamePlayInterstitialReady()) {
                adsManager1.showGamePlayInterstitial(listener);
                return;
            }
        }
        if (adsManager != null) {
            adsManager.showGamePlayInterstitial(listener);
        }
    }

    /**
     * 尝试上报插屏4的游戏请求
     */
    public void tryReportInt4GameRequest() {
        // Picks the manager by the rule showInterstitial4 uses, so the report comes from the
        // manager that would show.
        if (interstitial4Managers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = interstitial4Managers.get(0);
        if (adsManager != null && !adsManager.isInterstitial4Ready() && interstitial4Managers.size() > 1) {
            BaseAdAdapter adsManager1 = interstitial4Managers.get(1);
            if (adsManager1 != null && adsManager1.isInterstitial4Ready()) {
                adsManager1.tryReportInt4GameRequest();
                return;
            }
        }
        if (adsManager != null) {
            adsManager.tryReportInt4GameRequest();
        }
    }

    public void showInterstitial(String scene, AdListener2.AdShowListener listener) {
        // A scene containing INTERSTITAL8 goes only to the shared pool manager and never falls
        // back to the normal list; if that manager is null, nothing is shown and the listener is
        // not called.
        if (!TextUtils.isEmpty(scene) && scene.contains("INTERSTITAL8")) {
            if (inters8ShareManager != null) {
                inters8ShareManager.showInterstitial8(scene, listener);
            }
            return;
        }

        if (interstitialManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = interstitialManagers.get(0);
        if (adsManager != null && !adsManager.isInterstitialReady() && interstitialManagers.size() > 1) {
            BaseAdAdapter adsManager1 = interstitialManagers.get(1);
            if (adsManager1 != null && adsManager1.isInterstitialReady()) {
                adsManager1.showInterstitial(listener);
                return;
            }
        }
        if (adsManager != null) {
            adsManager.showInterstitial(listener);
        }
    }

    public void loadVideo() {
        // Sets the request flag before the empty-list check; the VIDEO8 pool is loaded together
        // with the head when open.
        isRequestVideo = true;
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = videoManagers.get(0);
        if (adsManager != null) {
            adsManager.loadVideo();
            if (isVideo8ShareOpen()) {
                video8ShareManager.loadVideo8();
            }
        }
    }

    public void showVideo(String scene, AdListener2.AdShowListener listener) {
        // Mirrors showInterstitial: VIDEO8 scenes go only to the shared pool, other scenes to the
        // head or the ready fallback.
        if (!TextUtils.isEmpty(scene) && scene.contains("VIDEO8")) {
            if (video8ShareManager != null) {
                video8ShareManager.showVideo8(scene, listener);
            }
            return;
        }

        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = videoManagers.get(0);
        if (adsManager != null && !adsManager.isVideoReady() && videoManagers.size() > 1) {
            BaseAdAdapter adsManager1 = videoManagers.get(1);
            if (adsManager1 != null && adsManager1.isVideoReady()) {
                adsManager1.showVideo(listener);
                return;
            }
        }
        if (adsManager != null) {
            adsManager.showVideo(listener);
        }
    }

    public void showCustomVideo(AdListener2.AdShowListener listener) {
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = customVideoManagers.get(0);
        // Same head-or-fallback choice for the VIDEO3 list.
        if (adsManager != null && !adsManager.isCustomVideoReady() && customVideoManagers.size() > 1) {
            BaseAdAdapter adsManager1 = customVideoManagers.get(1);
            if (adsManager1 != null && adsManager1.isCustomVideoReady()) {

                adsManager1.showCustomVideo(listener);
                return;
            }
        }
        if (adsManager != null) {
            adsManager.showCustomVideo(listener);
        }
    }

    /**
     * 初始化并且拉取广告
     */
    public void initInterstitial(Context context, AdListener2 interstitialListener) {
        // The app's listener is registered with DauShowAdsManager while managers get
        // proxyInterstitialVideoListener. The playinters 0, 2 and 3 configs are handled
        // independently; each must exist, be under its request cap and map to a manager.
        DauShowAdsManager.getInstance().setDauInterstitialListener(interstitialListener);
        this.interstitialListener = interstitialListener;
        InterstitialAdzConfig adzConfig = getIntersConfig(1, 0);

        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            if (adsManager != null) {
                // A manager becomes head only when it differs from the current head, and the old
                // head moves to index 1 as fallback. [ADV_MANAGER] with a new type 3 config
                // becomes [MAX_MANAGER, ADV_MANAGER]; the same config again leaves it unchanged;
                // switching back to type 0 gives [ADV_MANAGER, MAX_MANAGER, ADV_MANAGER], of which
                // only the first two are consulted.
                if (interstitialManagers.isEmpty() || interstitialManagers.get(0) != adsManager) {
                    interstitialManagers.add(0, adsManager);
                }
                if (adzConfig.adzUnionType == 0) {
                    interReqOpzRule = adzConfig.reqOpzRule;
                }
                // Parsed with -1 as default for a missing or unparsable value. Any other value
                // below 1 is reset to -1, so 0.5 becomes -1; 1 itself is kept, but the rules need
                // a value above 1, so it has no effect either.
                video_int_multiple = PriceFormatter.parseDouble(adzConfig.customParams.get("video_int_multiple"), -1.0);
                if (video_int_multiple != -1 && video_int_multiple < 1) {
                    video_int_multiple = -1;
                }
                // Both default to -1 when missing; like video_int_multiple they are refreshed only
                // when this config passes the checks above, otherwise the previous values stay.
                video_int_interval = PriceFormatter.parseInt(adzConfig.customParams.get("video_int_interval"), -1);
                video_int_time = PriceFormatter.parseInt(adzConfig.customParams.get("video_int_time"), -1);
                adsManager.initInterstitial(adzConfig, context, proxyInterstitialVideoListener);
                // The shared INTERSTITAL8 pool is set up only after a valid INTERSTITAL manager
                // has been initialised.
                initInterstitial8(context);
            }
        }

        InterstitialAdzConfig adzConfig4 = getIntersConfig(1, 2);
        if (adzConfig4 != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig4)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig4.adzUnionType);
            if (adsManager != null) {
                if (interstitial4Managers.isEmpty() || interstitial4Managers.get(0) != adsManager) {
                    interstitial4Managers.add(0, adsManager);
                }
                if (adzConfig4.adzUnionType == 0) {
                    inter4ReqOpzRule = adzConfig4.reqOpzRule;
                }
                adsManager.initInterstitial4(adzConfig4, context, proxyInterstitialVideoListener);
            }
        }

        InterstitialAdzConfig adzConfigGame = getIntersConfig(1, 3);
        if (adzConfigGame != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfigGame)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfigGame.adzUnionType);
            if (adsManager != null) {
                if (gamePlayInterManagers.isEmpty() || gamePlayInterManagers.get(0) != adsManager) {
                    gamePlayInterManagers.add(0, adsManager);
                }
                if (adzConfigGame.adzUnionType == 0) {
                    gameInterReqOpzRule = adzConfigGame.reqOpzRule;
                }
                adsManager.initGamePlayInterstitial(adzConfigGame, context, proxyInterstitialVideoListener);
            }
        }

    }

    public void initVideo(Context context, AdListener2 videoListener) {
        // Same scheme as initInterstitial for the type 4, videotype 0 config; the VIDEO8 pool is
        // set up after the main manager.
        DauShowAdsManager.getInstance().setDauVideoListener(videoListener);
        this.videoListener = videoListener;

        RewardAdzConfig adzConfig = getVideoConfig(4, 0);
        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            if (adsManager != null) {
                if (videoManagers.isEmpty() || videoManagers.get(0) != adsManager) {
                    videoManagers.add(0, adsManager);
                }
                if (adzConfig.adzUnionType == 0) {
                    videoReqOpzRule = adzConfig.reqOpzRule;
                }
                // Missing or unparsable gives -1, which turns off the lifetime gate in
                // currentSceneCanIntAllToVideo1 and getShowComparePriceAdzCode.
                int_video_lifetime = PriceFormatter.parseInt(adzConfig.customParams.get("int_video_lifetime"), -1);
                adsManager.initVideo(adzConfig, context, proxyInterstitialVideoListener);
                initVideo8(context);

            }
        }
    }

    public void initCustomVideo(Context context, AdListener2 videoListener) {
        // Same scheme for the VIDEO3 slot with the videotype 2 config; no custom parameters are
        // read.
        DauShowAdsManager.getInstance().setDauCustomVideoListener(videoListener);
        this.customVideoListener = videoListener;

        RewardAdzConfig adzConfig = getVideoConfig(4, 2);
        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            if (adsManager != null) {
                if (customVideoManagers.isEmpty() || customVideoManagers.get(0) != adsManager) {
                    customVideoManagers.add(0, adsManager);
                }
                if (adzConfig.adzUnionType == 0) {
                    customVideoReqOpRule = adzConfig.reqOpzRule;
                }
                adsManager.initCustomVideo(adzConfig, context, proxyInterstitialVideoListener);
            }
        }
    }

    public void initBanner(final Context context, BannerListener bannerListener) {
        this.bannerListener = bannerListener;
        // Unlike the list-based slots, the banner field is overwritten with whatever getAdsManager
        // returns, including null, while a missing config keeps the previous manager. No
        // request-cap check is made for banners.
        BannerAdzConfig adzConfig = getBannerConfig(0, 0);
        if (adzConfig != null) {
            initBannerRootViewIfNeed(context);
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.bannerManager = adsManager;
            if (adsManager != null) {
                adsManager.initBanner(adzConfig, context, bannerListener, mBannerRootView);
            }
        }
    }

    public void initCollaspBanner(final Context context, BannerListener bannerListener) {
        this.collaspBannerListener = bannerListener;
        BannerAdzConfig adzConfig = getBannerConfig(0, 1);
        if (adzConfig != null) {
            initBannerRootViewIfNeed(context);
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.collaspBannerManager = adsManager;
            if (adsManager != null) {
                adsManager.initCollaspBanner(adzConfig, context, bannerListener, mBannerRootView);
            }
        }
    }

    public void initBanner3(final Context context, BannerListener bannerListener) {
        this.banner3Listener = bannerListener;
        BannerAdzConfig adzConfig = getBannerConfig(0, 2);
        if (adzConfig != null) {
            initBannerRootViewIfNeed(context);
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.banner3Manager = adsManager;
            if (adsManager != null) {
                adsManager.initBanner3(adzConfig, context, bannerListener, mBannerRootView);
            }
        }
    }

    private void initBannerRootViewIfNeed(Context context) {
        // Created once and added on top of the Activity's content, filling it. The context must be
        // an Activity; the root view stays attached to the first Activity it was added to.
        if (mBannerRootView == null) {
            mBannerRootView = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ((Activity) context).addContentView(mBannerRootView, contentLayoutParams);
        }
    }

    public void requestColdSplash(ViewGroup sparseArray, Context context, SplashAdListener splashAdListener) {
        // Returns silently without a listener. Each failure reason goes to onReceiveAdFailed, and
        // coldSplashManager is assigned before the null check, so a config with no matching
        // manager also clears the previous one.
        if (splashAdListener == null) {
            return;
        }
        SplashAdzConfig adzConfig = getSplashConfig(2, 0);
        if (adzConfig == null) {
            splashAdListener.onReceiveAdFailed("cold splash config is null");
            return;
        }

        if (!AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            splashAdListener.onReceiveAdFailed("cold splash request count limit");
            return;
        }
        BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
        this.coldSplashManager = adsManager;
        if (adsManager == null) {
            splashAdListener.onReceiveAdFailed("cold splash manager is null");
            return;
        }
        adsManager.requestColdSplash(sparseArray, adzConfig, context, splashAdListener);
    }

    public boolean showColdSplash() {
        // Returns false without touching the non-intercept flag when no cold splash was requested.
        if (coldSplashManager == null) {
            return false;
        }
        // 在展示前尽早设置，展示失败时复位
        setColdSplashNonInterceptShow(true);
        // The flag is raised before showing so isActivityNonInterceptShow is already true while
        // the splash comes up, and lowered again only when showing fails; after a successful show
        // it stays set until setColdSplashNonInterceptShow(false) is called.
        boolean showColdSplash = coldSplashManager.showColdSplash();
        if (!showColdSplash) {
            setColdSplashNonInterceptShow(false);
        }
        return showColdSplash;
    }


    public void initIconAds(Context context, IconListener iconListener) {
        // Uses adzType 7 with the NativeDrawAdzConfig class; the manager field is stored even when
        // null.
        this.iconListener = iconListener;
        NativeDrawAdzConfig adzConfig = getIconConfig(7);
        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.iconManager = adsManager;
            if (adsManager != null) {
                adsManager.initIcon(adzConfig, context, iconListener);
            }
        }
    }

    public void initNativeOverAds(Context context, NativeOverAdsListener nativeOverAdsListener) {
        // Uses adzType 3 with the NativeAdzConfig class; initNatGameAd also uses 3 but with
        // ShowRefreshAdzConfig.
        this.nativeOverAdsListener = nativeOverAdsListener;
        NativeAdzConfig adzConfig = getNativeOverConfig(3);
        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.nativeOverManager = adsManager;
            if (adsManager != null) {
                adsManager.initNativeOver(adzConfig, context, nativeOverAdsListener);
            }
        }
    }

    public void showIconAds() {
        if (iconManager != null) {
            iconManager.showIconAds();
        }
    }

    public void loadIconAds() {
        isRequestIcon = true;
        if (iconManager != null) {
            iconManager.loadIconAds();
        }
    }

    public boolean isIconReady() {
        if (iconManager != null) {
            return iconManager.isIconReady();
        } else {
            return false;
        }
    }

    public void setIconAdsClick() {
        if (iconManager != null) {
            iconManager.reportIconClick();
        }
    }

    public void loadNativeOverAds() {
        isRequestNativeOver = true;
        if (nativeOverManager != null) {
            nativeOverManager.loadNativeOverAds();
        }
    }

    public void playNativeOverAds() {
        if (nativeOverManager != null) {
            nativeOverManager.playNativeOverAds();
        }
    }

    public void stopNativeOverAds() {
        if (nativeOverManager != null) {
            nativeOverManager.stopNativeOverAds();
        }
    }

    public void interOnAdClose() {
        // Interstitial close and show events are forwarded only to the native over manager, if one
        // exists.
        if (nativeOverManager != null) {
            nativeOverManager.interOnAdClose();
        }
    }

    public void interOnAdShow() {
        if (nativeOverManager != null) {
            nativeOverManager.interOnAdShow();
        }
    }

    public boolean isGameReqCustomVideo() {
        // True only when the videotype 2 config exists and its customReqTiming is 1.
        RewardAdzConfig adzConfig = getVideoConfig(4, 2);
        if (adzConfig != null) {
            return adzConfig.customReqTiming == 1;
        } else {
            return false;
        }

    }

    public void setCustomVideoClose() {
        AdsUtil.getInstance().setCustomVideoClose();
    }

    public void setCustomVideoClick() {
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = customVideoManagers.get(0);
        if (adsManager != null) {
            adsManager.reportCustomVideoClick();
        }
    }

    public void initAndLoadHotSplash(Context context, HotSplashListener splashListener) {
        // A null listener returns before anything is stored, so the previously registered listener
        // and manager stay.
        if (splashListener == null) {
            return;
        }
        this.splashListener = splashListener;
        SplashAdzConfig adzConfig = getSplashConfig(2, 1);
        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.hotSplashManager = adsManager;
            if (adsManager != null) {
                adsManager.initAndLoadHotSplash(hotSplashRootView, adzConfig, context, splashListener);
            }
        }
    }

    public boolean hasHotSplash() {
        // Checks only that a hot splash config exists, not its request cap.
        SplashAdzConfig adzConfig = getSplashConfig(2, 1);
        return adzConfig != null;
    }

    public void removeHotSplash(Context context) {
        // Clears and detaches the container, then drops it so the next ShowHotSplash builds a new
        // one; onDestroySplash then removes every remaining decor view child after the first.
        if (hotSplashRootView != null) {
            hotSplashRootView.removeAllViews();
            ViewGroup parent = (ViewGroup) hotSplashRootView.getParent();
            if (parent != null) {
                parent.removeView(hotSplashRootView);
            }
            hotSplashRootView = null;
        }
        onDestroySplash(context);
    }

    public void reportCollaspBannerRequest() {
        if (collaspBannerManager != null) {
            collaspBannerManager.reportCollaspBannerRequest();
        }
    }

    public void reportBanner3Request() {
        if (banner3Manager != null) {
            banner3Manager.reportBanner3Request();
        }
    }

    public void openTestMode(int unionType) {
        BaseAdAdapter adsMapper = null;
        // Only types 3 and 1 have a test mode here; other types do nothing.
        switch (unionType) {
            case 3:
                adsMapper = getAdsManagerAdapter(MAX_MANAGER);
                break;
            case 1:
                adsMapper = getAdsManagerAdapter(ADMOB_MANAGER);
                break;
            default:
                break;
        }

        if (adsMapper != null) {

            adsMapper.openTestMode();
        }
    }

    /**
     * 上报游戏广告状态
     */
    public void adsGameAdStatusCallBack(String code, String scene, String id) {
        GameAdsTracker.getInstance().reportServer(code, scene, id);

    }

    /**
     * 刷新和游戏相关的配置
     */
    public void setGameAdsConfig(){
        // Uses the NATIVE config's callBackGameParams when present and non-empty, passing its pid
        // entry and the config to GameAdsTracker; otherwise GameAdsBridge gets a fixed default map
        // with an empty pid and appid.
        CallbackAdzConfig gameAdsConfig = getGameAdsConfig();
        if(gameAdsConfig != null && !gameAdsConfig.callBackGameParams.isEmpty()){
            GameAdsTracker.getInstance().setAdConfig(gameAdsConfig.callBackGameParams.get("pid"),gameAdsConfig);
            GameAdsBridge.setAdsParams(gameAdsConfig.callBackGameParams);
        }else{
            HashMap<String,Object> map = new HashMap<>();
            map.put("splashTime",30);
            map.put("pid","");
            map.put("appid","");
            map.put("isClick",0);
            GameAdsBridge.setAdsParams(map);
        }
    }

    /**
     * 非亚马逊渠道时跳转应用市场
     * @param params
     */
    public void adsGameAdsApiStatic(Context context,HashMap<String,String> params) {
        // Opens the market through GameRevenueReporter only with a non-null context and when
        // OnlineParamsProvider's channel check returns false.
        if(context != null && !OnlineParamsProvider.isAmazonChannel()){
            GameRevenueReporter.getInstance().goToMarket(context, params);
        }
    }



    public void onIntVideoShareCloseRequest(String type, String scene) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The share-pool check runs later on the main thread, so it sees the state at that time;
        // only INTERSTITAL and VIDEO are handled, other codes do nothing.
        final String adzCode = type;
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(adzCode, "INTERSTITAL") && isInters8ShareOpen()) {
                    inters8ShareManager.onIntVideoShareCloseRequest(adzCode, scene);
                } else if (TextUtils.equals(adzCode, "VIDEO") && isVideo8ShareOpen()) {
                    video8ShareManager.onIntVideoShareCloseRequest(adzCode, scene);
                }
            }
        });
    }

    private Map<String, Double> getShare8CachePriceMap(String adzCode) {
        // Matches the exact codes INTERSTITAL8 and VIDEO8, unlike the price lookup that accepts
        // any code containing them; anything else gives an empty map.
        if (TextUtils.equals(adzCode, "INTERSTITAL8") && isInters8ShareOpen()) {
            return inters8ShareManager.getShare8CachePriceMap(adzCode);
        } else if (TextUtils.equals(adzCode, "VIDEO8") && isVideo8ShareOpen()) {
            return video8ShareManager.getShare8CachePriceMap(adzCode);
        } else {
            return new HashMap<>();
        }

    }

    /**
     * 获取共享池中价格最高的广告位，用于展示前比价
     */
    public String getShowComparePriceAdzCode(@NonNull String adzCode) {
        // Starts from the slot's own best price and walks the other codes in its
        // sharedCachePoolCode, keeping only a strictly higher price, so the slot itself wins ties.
        // Shared 8 pools contribute each entry, and a winning entry's key is returned. HashSet
        // order is unspecified, so among partners with equal prices the winner is not fixed.
        String result = adzCode;
        AdzBaseConfig adsConfig = getAdsConfig(adzCode);
        if (adsConfig == null || adsConfig.sharedCachePoolCode.isEmpty()) {
            return adzCode;
        }
        double bestPrice = getAdzCodeBestPrice(adzCode);
        HashSet<String> shareCodes = new HashSet<>(adsConfig.sharedCachePoolCode);
        shareCodes.remove(adzCode);
        double maxPrice = bestPrice;
        for (String shareCode : shareCodes) {
            if (TextUtils.isEmpty(shareCode)) {
                continue;
            }
            if (TextUtils.equals(shareCode, "INTERSTITAL8") || TextUtils.equals(shareCode, "VIDEO8")) {
                for (Map.Entry<String, Double> entry : getShare8CachePriceMap(shareCode).entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null && entry.getValue() > maxPrice) {
                        maxPrice = entry.getValue();
                        result = entry.getKey();
                    }
                }
                continue;
            }
            double sharePrice = getAdzCodeBestPrice(shareCode);
            // A code containing VIDEO can replace INTERSTITAL only when the price, interval and
            // threshold rules all pass. With video_int_multiple 2, INTERSTITAL at 2.0 and the
            // video at 5.0, 5.0 / 2.0 = 2.5 exceeds 2 and passes; a multiple of 1 or less, or a
            // zero INTERSTITAL price, skips the price rule.
            if (TextUtils.equals(adzCode, "INTERSTITAL") && shareCode.contains("VIDEO")) {
                // 视频挂载到插屏1时需满足价格倍数、间隔和次数的条件
                boolean exceedInterstitialPrice = !(video_int_multiple > 1 && bestPrice > 0 && !(sharePrice / bestPrice > video_int_multiple));
                int showInt1Count = getCurrentInt1Count();
                boolean atInterstitialInterval = true;
                if (video_int_interval > 0) {
                    // With interval 3, counts 3, 6 and 9 pass and 5 fails; a count of 0 never
                    // passes. With threshold 4, counts below 4 fail.
                    atInterstitialInterval = showInt1Count > 0 && showInt1Count % video_int_interval == 0;
                }
                boolean overInterstitialTime = true;
                if (video_int_time > 0) {
                    overInterstitialTime = showInt1Count >= video_int_time;
                }
                if (!exceedInterstitialPrice || !atInterstitialInterval || !overInterstitialTime) {
                    continue;
                }
            }
            // A code containing INTERSTITAL can replace VIDEO only when int_video_lifetime is 0 or
            // less or SessionIntervalProvider.getVideo1ShowCount has reached it; every other
            // pairing just needs a higher price.
            if ((!TextUtils.equals(adzCode, "VIDEO") || !shareCode.contains("INTERSTITAL") || int_video_lifetime <= 0
                    || SessionIntervalProvider.getVideo1ShowCount() >= int_video_lifetime) && sharePrice > maxPrice) {
                result = shareCode;
                maxPrice = sharePrice;
            }
        }
        return result;
    }

    /**
     * 获取插屏/视屏的原始二价
     *
     * @param autoClose
     * @return
     */
    public HashMap<String, Double> getIntVideoSecondPrice(BaseAdapter baseAdapter, String autoClose) {
        // Null for a null adapter, an empty code, a missing share manager or a code with no slot
        // manager; the shared codes are matched exactly here.
        if (baseAdapter == null || TextUtils.isEmpty(autoClose)) {
            return null;
        }


        if (TextUtils.equals(autoClose, "INTERSTITAL8")) {
            if (inters8ShareManager != null) {
                return inters8ShareManager.getIntVideoSecondPrice(baseAdapter, autoClose);
            } else {
                return null;
            }
        } else if (TextUtils.equals(autoClose, "VIDEO8")) {
            if (video8ShareManager != null) {
                return video8ShareManager.getIntVideoSecondPrice(baseAdapter, autoClose);
            } else {
                return null;
            }
        } else {
            BaseAdAdapter adsManagerBase = getInterVideoAdsManagerBase(autoClose);
            if (adsManagerBase == null) {
                return null;
            } else {
                return adsManagerBase.getIntVideoSecondPrice(baseAdapter, autoClose);
            }
        }

    }

    /**
     * 获取插屏/视频共享配置
     *
     * @param adzCode
     * @return
     */
    public HashSet<String> getIntVideoSharedCachePoolCode(String adzCode) {
        // Returns the config's own set rather than a copy, so changes by the caller alter the
        // config; null for an empty code or missing config.
        if (TextUtils.isEmpty(adzCode)) {
            return null;
        }
        AdzBaseConfig adsConfig = getAdsConfig(adzCode);
        if (adsConfig == null) {
            return null;
        } else {
            return adsConfig.sharedCachePoolCode;
        }
    }

    public HashSet<String> getIntVideoShareCachePools(String adzCode) {
        // An empty code or missing pool gives a new empty set, so writes to it are not kept. Any
        // code containing INTERSTITAL8 or VIDEO8 is looked up under that plain key.
        if (TextUtils.isEmpty(adzCode)) {
            return new HashSet<>();
        }
        if (adzCode.contains("INTERSTITAL8")) {
            adzCode = "INTERSTITAL8";
        } else if (adzCode.contains("VIDEO8")) {
            adzCode = "VIDEO8";
        }
        HashSet<String> pools = intVideoShareCachePools.get(adzCode);
        return pools == null ? new HashSet<>() : pools;
    }

    public void setIntVideoShareCachePools(HashMap<String, HashSet<String>> intVideoShareCachePools) {
        // Replaces the whole pool map with the caller's map itself.
        this.intVideoShareCachePools = intVideoShareCachePools;
    }

    public String convertShare8AdzCode(String adzCode) {
        // Maps any code containing INTERSTITAL8 to INTERSTITAL and any containing VIDEO8 to VIDEO,
        // checking INTERSTITAL8 first; other codes, and empty ones, come back unchanged.
        if (TextUtils.isEmpty(adzCode)) {
            return adzCode;
        }
        if (adzCode.contains("INTERSTITAL8")) {
            return "INTERSTITAL";
        }
        return adzCode.contains("VIDEO8") ? "VIDEO" : adzCode;
    }

    private void resetSpaceTime() {
        // Forwarded to the config manager after each config change; nothing happens without one.
        if (configManager != null) {
            configManager.resetSpaceTime();
        }
    }

    public void setBanner3Close() {
        AdsUtil.getInstance().setBanner3Close();
    }

    public void setCollaspBannerClose() {
        AdsUtil.getInstance().setCollaspBannerClose();
    }

    public boolean isInters8ShareOpen() {
        // Needs both a created share manager and a config that still lists a valid INTERSTITAL8
        // pool; after a config drops the pool the manager stays set but this returns false.
        return inters8ShareManager != null && isInters8ShareConfigured();
    }

    public HashSet<String> getAdVantaSet() {
        return adVantaSet;
    }

    public void setAdVantaSet(HashSet<String> adVantaSet) {
        // The old set is emptied before the reference is swapped, so anyone still holding the
        // previous set sees it empty.
        this.adVantaSet.clear();
        this.adVantaSet = adVantaSet;
    }

    private double getAdzCodeBestPriceInternal(String adzCode, boolean isRealPrice) {
        // Empty codes give 0. Codes containing INTERSTITAL8 or VIDEO8 are priced by the open share
        // manager, which has no separate real price; other codes go to the slot's head manager,
        // and a code without one, including a share code whose pool is closed, gives 0.
        if (TextUtils.isEmpty(adzCode)) {
            return 0;
        }
        if (adzCode.contains("INTERSTITAL8") && isInters8ShareOpen()) {
            return inters8ShareManager.getCacheBestPrice(adzCode);
        } else if (adzCode.contains("VIDEO8") && isVideo8ShareOpen()) {
            return video8ShareManager.getCacheBestPrice(adzCode);
        } else {
            BaseAdAdapter adsManagerBase = getInterVideoAdsManagerBase(adzCode);
            if (adsManagerBase == null) {
                return 0;
            } else {
                double ecpm = 0.0;
                if (isRealPrice) {
                    ecpm = adsManagerBase.getCacheBestRealPrice(adzCode);
                } else {
                    ecpm = adsManagerBase.getCacheBestPrice(adzCode);
                }
                LogUtil.LogDByDebug((isRealPrice ? " getAdzCodeBestRealPrice adzCode " : " getAdzCodeBestPrice adzCode ") + adzCode + " price " + ecpm);
                return ecpm;
            }
        }
    }

    public void showNativeOverAds() {
        if (nativeOverManager != null) {
            nativeOverManager.showNativeOverAds();
        }
    }

    public void startRquestAds(Context context) {
        // Starts requests on every registered manager.
        Set<Map.Entry<String, BaseAdAdapter>> entries = mManagerMap.entrySet();
        for (Map.Entry<String, BaseAdAdapter> entry : entries) {
            entry.getValue().startRquestAds(context);
        }
    }

    /**
     *
     * @param appPlatId
     * @return 是否为限制广告平台
     */
    public boolean isProhibitedAdzPlat(int appPlatId){
        // Lookup in the set installed by setProhibitedAdzPlat; empty until that is called.
        return prohibitedAdzPlat.contains(appPlatId);
    }

    public void setProhibitedAdzPlat(Set<Integer> prohibitedAdzPlat) {
        this.prohibitedAdzPlat = new CopyOnWriteArraySet<>(prohibitedAdzPlat);
    }

    public void onDestroy() {
        // Destroys every manager, clears the show counter, empties the configs, destroys the
        // config manager and finally clears the singleton, so the next getInstance starts from
        // scratch.
        Set<Map.Entry<String, BaseAdAdapter>> entries = mManagerMap.entrySet();
        for (Map.Entry<String, BaseAdAdapter> entry : entries) {
            entry.getValue().onDestroy();
        }
        AdShowCounter.getInstance().clear();
        adzConfigs = new HashMap<>();
        if (configManager != null) {
            configManager.onDestroy();
            configManager = null;
        }
        instance = null;

    }

    public void onDestroySplash(Context context) {
        // Removes every decor view child after the first. Any exception, including a
        // ClassCastException for a non-Activity context, is caught and ignored.
        try {
            ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (parent != null && parent.getChildCount() > 1) {
                parent.removeViews(1, parent.getChildCount() - 1);
            }
        } catch (Exception e) {
        }
    }

    public void runMainThread(Runnable runnable) {
        // Runs the task inline when already on the main thread, so callers there see it finish
        // before returning; otherwise posts it to the main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    public AdzBaseConfig getAdsConfig(String adzCode) {
        // Exact key lookup in the current map; null for an empty code.
        return TextUtils.isEmpty(adzCode) ? null : adzConfigs.get(adzCode);
    }

    public boolean isInters8ShareConfigured() {
        return isShare8Configured("INTERSTITAL", "INTERSTITAL8");

    }

    public boolean isVideo8ShareOpen() {
        // Beyond the config check, needs the VIDEO8 share manager created by initVideo8.
        return video8ShareManager != null && isVideo8ShareConfigured();
    }

    public boolean isVideo8ShareConfigured() {
        return isShare8Configured("VIDEO", "VIDEO8");

    }

    private boolean isShare8Configured(String parentAdzCode, String share8AdzCode) {
        AdzBaseConfig config = getAdsConfig(parentAdzCode);
        // Needs the parent config, the share code in its sharedCachePoolCode, and a valid config
        // stored under the share code itself.
        return config != null && config.sharedCachePoolCode.contains(share8AdzCode) && isValidShare8Config(getAdsConfig(share8AdzCode));

    }

    public boolean isValidShare8Config(AdzBaseConfig config) {
        // A config qualifies only with adzUnionType equal to
        // LocalConfigManager.CUSTOM_ADZ_UNION_TYPE and reqOpzRule equal to 777; null fails.
        return config != null && config.adzUnionType == LocalConfigManager.CUSTOM_ADZ_UNION_TYPE && config.reqOpzRule == 777;
    }

    /**
     * 当前是否不拦截活动弹出
     * <p>
     * 插屏/视频展示中、热启动广告展示中、冷启动广告展示中、折叠Banner展示中、Banner3展示中，
     * 以及natgame或banner1点击后的一段时间内，均不拦截
     *
     * @return
     */
    public boolean isActivityNonInterceptShow() {
        // True when any one source applies. With the default 2000 ms window, a click at time t
        // keeps the click term true up to and including t + 2000. The click time starts at
        // construction, so the first two seconds after the singleton is built also count.
        boolean isIntVideoShow = DauShowAdsManager.getInstance().isIntVideoShow();
        // 热启动广告正在展示
        boolean isHotSplashShow = hotSplashManager != null && hotSplashManager.isHotSplashShow();
        // 冷启动广告正在展示
        boolean isColdSplashNonInterceptShow = this.isColdSplashNonInterceptShow;
        // 折叠Banner（Banner2）正在展示
        boolean isBanner2Show = collaspBannerManager != null && collaspBannerManager.isBanner2Show();
        // Banner3正在展示
        boolean isBanner3Show = banner3Manager != null && banner3Manager.isBanner3Show();
        // natgame或者banner1点击后一段时间内不拦截
        boolean isNatgameOrBanner1ClickNonIntercept = System.currentTimeMillis() - lastNatGameOrBanner1ClickTime <= natGameOrBanner1ClickNonInterceptTime;

        return isIntVideoShow || isHotSplashShow || isColdSplashNonInterceptShow || isBanner2Show || isBanner3Show || isNatgameOrBanner1ClickNonIntercept;
    }

    public void showNatGameAd(NativeAdContainer.AdShowParams showParams) {
        // Ignored when initNatGameAd found no manager; hideNatGameAd behaves the same way.
        if (natGameManager != null) {
            natGameManager.showNatGameAd(showParams);
        }
    }

    public void loadNatGameAd() {
        isRequestNatGameAd = true;
        if (natGameManager != null) {
            natGameManager.loadNatGameAd();
        }
    }

    public void initNatGameAd(Context context, VideoListener listener) {
        // Uses adzType 3 with ShowRefreshAdzConfig; the listener is stored first so initAdsManager
        // can repeat this after a config change.
        this.natGameAdListener = listener;
        ShowRefreshAdzConfig adzConfig = getNatGameAdConfig(3);
        if (adzConfig != null && AdShowCounter.getInstance().canBaseConfigReqMaxNum(adzConfig)) {
            BaseAdAdapter adsManager = getAdsManager(adzConfig.adzUnionType);
            this.natGameManager = adsManager;
            if (adsManager != null) {
                adsManager.initNatGameAd(adzConfig, context, listener);
            }
        }
    }

    /**
     * Declared here but read by initAdsManager like the other listener fields.
     */
    private VideoListener natGameAdListener;

    public void hideNatGameAd() {
        if (natGameManager != null) {
            natGameManager.hideNatGameAd();
        }
    }

    public void setIntersClose(String scene,String result) {
        AdsUtil.getInstance().setIntersClose(scene,result);
    }

    public void setVideoClose() {
        AdsUtil.getInstance().setVideoClose();
    }


    /**
     * 重置SDK视频行为
     */
    public void checkVideoButtonStatus() {
        // Pushes status 2 to AdsManagerImp when isVideoReady is true and 1 otherwise, then does
        // the same for VIDEO3 with 202 and 201.
        if (isVideoReady()) {
            AdsManagerImp.getInstance().setVideoStatus(2);
        } else {
            AdsManagerImp.getInstance().setVideoStatus(1);
        }
        checkVideo3ButtonStatus();
    }

    /**
     * 重置新激励的SDK视频行为
     */
    public void checkVideo3ButtonStatus() {
        // Uses isCustomVideoReady, so a ready partner slot in the VIDEO3 shared pool also yields
        // 202.
        if (isCustomVideoReady()) {
            AdsManagerImp.getInstance().setVideoStatus(202);
        } else {
            AdsManagerImp.getInstance().setVideoStatus(201);
        }
    }

    /**
     * 获取视频广告允许视频插屏互挂的价格底线策略
     * @param price
     * @return true 表示允许挂载
     */
    public boolean currentSceneCanVideoAllToIn1(double price) {
        //插屏单价
        double intPrice = price == 0 ? getAdzCodeBestPrice("INTERSTITAL") : price;

        // 配置了倍数时，视频与新激励的最高单价需超过插屏单价的k倍，视频才可挂
        boolean exceedInterstitialPrice = true;
        // Three rules are checked against the current interstitial-1 count and any failure returns
        // false. With multiple 1.5, INTERSTITAL at 2.0, VIDEO at 2.5 and VIDEO3 at 3.5, the higher
        // video price gives 3.5 / 2.0 = 1.75, above 1.5, so the price rule passes; a multiple of 1
        // or less or a zero interstitial price skips it.
        if (video_int_multiple > 1 && intPrice > 0 && !(Math.max(getAdzCodeBestPrice("VIDEO"), getAdzCodeBestPrice("VIDEO3")) / intPrice > video_int_multiple)) {
            exceedInterstitialPrice = false;

        }

        int showInt1Count = getCurrentInt1Count();

        boolean atInterstitialInterval = true;
        //当前插屏1的播放次数，每n次插屏，可展示1次视屏。
        if (video_int_interval > 0 && (showInt1Count <= 0 || showInt1Count % video_int_interval != 0)) {
            // With interval 4, counts 4 and 8 pass and 6 fails; a count of 0 fails whenever an
            // interval is set, and a value of 0 or less turns the rule off.
            atInterstitialInterval = false;
        }
        boolean overInterstitialTime = true;
        //插屏1次数达到n次，视屏才可挂插屏1
        if (video_int_time > 0 && showInt1Count < video_int_time) {
            // With a threshold of 10 and a count of 8 this rule fails, and the method returns
            // false even when the others pass.
            overInterstitialTime = false;
        }

        //如果当前不能用视频挂载到插屏1了，就直接返回false
        if (!exceedInterstitialPrice) {
            return false;
        }
        if (!atInterstitialInterval) {
            return false;
        }
        if (!overInterstitialTime) {
            return false;
        }

        return true;
    }
    /**
     * 获取插屏广告允许插屏挂视频的价格底线策略
     * @return true 表示允许挂载
     */
    public boolean currentSceneCanIntAllToVideo1() {
        // With int_video_lifetime of 0 or less there is no gate; otherwise the video show count
        // must have reached it, so a lifetime of 3 blocks at counts 0 to 2 and allows from 3.
        if (int_video_lifetime > 0) {
            //视频展示次数
            int count = SessionIntervalProvider.getVideo1ShowCount();
            if (count < int_video_lifetime) {
                //如当前不符合条件则返回false
                return false;
            }
        }
        return true;
    }


    /**
     * Same as checkVideoButtonStatus without the VIDEO3 update.
     */
    public void checkVideo1ButtonStatus() {
        if (isVideoReady()) {
            AdsManagerImp.getInstance().setVideoStatus(2);
        } else {
            AdsManagerImp.getInstance().setVideoStatus(1);
        }
    }

    public void setVideoClick() {
        // Reported through the head of the VIDEO list only.
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdAdapter adsManager = videoManagers.get(0);
        if (adsManager != null) {
            adsManager.reportVideoClick();
        }
    }

    public void setClickValuesToString(String clickValuesToString) {
        this.clickValuesToString = clickValuesToString;
    }

    public long getLastNatGameOrBanner1ClickTime() {
        return lastNatGameOrBanner1ClickTime;
    }

    /**
     *
     * @param lastNatGameOrBanner1ClickTime ms
     */
    public void setLastNatGameOrBanner1ClickTime(long lastNatGameOrBanner1ClickTime) {
        // Takes milliseconds; isActivityNonInterceptShow measures its window from this value.
        this.lastNatGameOrBanner1ClickTime = lastNatGameOrBanner1ClickTime;
    }

    /**
     *
     * @param natGameOrBanner1ClickNonInterceptTime s
     */
    public void setNatGameOrBanner1ClickNonInterceptTime(long natGameOrBanner1ClickNonInterceptTime) {
        // Takes seconds and stores milliseconds, raising anything under 2000 ms to 2000: 5 becomes
        // 5000, while 1, 0 or a negative value become 2000.
        long time_ms = natGameOrBanner1ClickNonInterceptTime * 1000;
        if (time_ms < 2000) {
            time_ms = 2000;
        }
        this.natGameOrBanner1ClickNonInterceptTime = time_ms;
    }

    /**
     * 冷启动广告展示时设置是否不拦截活动弹出
     * @param coldSplashNonInterceptShow
     */
    public void setColdSplashNonInterceptShow(boolean coldSplashNonInterceptShow) {
        // Also set by showColdSplash; read by isActivityNonInterceptShow.
        isColdSplashNonInterceptShow = coldSplashNonInterceptShow;
    }

    public void upDateIntVideoExploratoryPrice(String adzCode, double price) {
        // Empty codes and codes without a slot manager are ignored; the shared 8 codes have no
        // slot manager here, so they do nothing.
        if(TextUtils.isEmpty(adzCode)){
            return;
        }
        BaseAdAdapter baseAdAdapter = getInterVideoAdsManagerBase(adzCode);
        if(baseAdAdapter != null){
            baseAdAdapter.saveExploratoryPrice(adzCode, price);
        }
    }


    /**
     * 共享池的插屏视频需要修改探测价格。
     * @param intVideoShareAdzCode 非共享池的插屏视频adzcode
     */
    public void resetIntVideoShareExploratoryPrice(String intVideoShareAdzCode, String shareAdzCode, double price) {
        // Forwards only INTERSTITAL and VIDEO, each to its shared pool manager when open; other
        // codes do nothing.
        if (TextUtils.isEmpty(intVideoShareAdzCode)) {
            return;
        }
        if (TextUtils.equals(intVideoShareAdzCode, "INTERSTITAL") && isInters8ShareOpen()) {
            //修改插屏共享池最大二价
            inters8ShareManager.resetIntVideoShareExploratoryPrice(intVideoShareAdzCode, shareAdzCode, price);
        } else if (TextUtils.equals(intVideoShareAdzCode, "VIDEO") && isVideo8ShareOpen()) {
            //修改视频共享池最大二价
            video8ShareManager.resetIntVideoShareExploratoryPrice(intVideoShareAdzCode, shareAdzCode, price);
        }
    }

    private void initInterstitial8(Context context) {
        // Needs the INTERSTITAL config to list a valid INTERSTITAL8 pool and at least one
        // qualifying config. The share manager is created once and reused, and receives the full
        // config list on every call.
        if (!isInters8ShareConfigured()) {
            return;
        }
        List<InterstitialAdzConfig> inters8Configs = getInters8Configs();
        if (inters8Configs.isEmpty()) {
            return;
        }
        if (inters8ShareManager == null) {
            inters8ShareManager = getAdsManager(LocalConfigManager.CUSTOM_ADZ_UNION_TYPE);
        }
        if (inters8ShareManager != null) {
            inters8ShareManager.initInterstitial8(inters8Configs, context, proxyInterstitialVideoListener);
        }
    }

    private void initVideo8(Context context) {
        // Same steps for the VIDEO8 pool: configured check, non-empty config list, one reused
        // share manager.
        if (!isVideo8ShareConfigured()) {
            return;
        }
        List<RewardAdzConfig> video8Configs = getVideo8Configs();
        if (video8Configs.isEmpty()) {
            return;
        }
        if (video8ShareManager == null) {
            video8ShareManager = getAdsManager(LocalConfigManager.CUSTOM_ADZ_UNION_TYPE);
        }
        if (video8ShareManager != null) {
            video8ShareManager.initVideo8(video8Configs, context, proxyInterstitialVideoListener);
        }
    }

    public String getClickValuesToString() {
        // Returns the last value passed to setClickValuesToString, or an empty string before any.
        return clickValuesToString;
    }
}

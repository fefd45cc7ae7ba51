/*
 * Decides whether interstitial, rewarded video, splash, banner and native ads may be requested or
 * shown. It compares seconds elapsed since close, pause and foreground timestamps held in this
 * singleton against intervals from slot configs, online params and pay constants. Callers record
 * events through the set*Close, pause and recordEnter* methods, then ask the can* methods, which
 * read those timestamps. Slot 1 and slot 4 intervals can come from level or show-count ranges plus
 * penalty cooldowns scaled by a sensitivity multiplier. Per-session load permissions are cached in
 * fields and mirrored to SessionIntervalProvider. Price conversions, platform-id helpers and a
 * per-pid request backoff map sit alongside.
 */
package com.ads.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.AppConfig2;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.BaseAdapter;
import com.jh.bean.MaxPriceBean;
import com.jh.sdk.AdzManager;
import com.jh.sdk.DauShowAdsManager;
import com.jh.sdk.GameParamProvider;

import lorveno.AdPlatDistribConfig;
import lorveno.AdzBaseConfig;
import lorveno.BannerAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.NativeAdzConfig;
import lorveno.PlatformConfig;
import lorveno.PriceFilterConfig;
import lorveno.ShowRefreshAdzConfig;
import app.config.AdNetworkIds;
import ad.cooldown.InterstitialCooldownManager;
import app.bidding.PriceTier;
import onlinetime.OnlineTimeAgent;
import app.ads.bridge.StatisticFilter;

import gson.config.bean.local.ItstShowIntervalRange;
import gson.config.bean.local.Times;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton reached through getInstance. Most state is plain fields written by the
 * record/set methods and read by the can* checks; only the two interval overrides are volatile and
 * the backoff map is concurrent.
 */
public class AdsUtil {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    static volatile AdsUtil instance = null;
    private static final String TAG = "AdsUtil  ";

    /**
     * Bounds in seconds for getShowOutTime; values outside 2..10 are clamped before conversion to
     * milliseconds.
     */
    private static final int MIN_SHOW_OUT_TIME = 2;
    private static final int MAX_SHOW_OUT_TIME = 10;

    /**
     * A key equal to "1" marks the game-time interstitial (code INTERSTITAL5). setIntersClose,
     * getSelectAdzCode and canShowIntertitial all branch on it before looking at the scene.
     */
    private static final String GAME_TIME_INTER_TYPE = "1";

    /**
     * Millisecond timestamps; 0 means never closed, so elapsed seconds come out very large and
     * every interval check against them passes.
     */
    private long mInterCloseTime = 0;//插屏关闭时间
    private long mGamePlayInterCloseTime = 0;//游戏过程插屏关闭时间
    /**
     * Written by pause(); canShowSplash measures the hot-splash gap from it.
     */
    private long mPlayInterPauseTime = 0;                  //Pause事件发生时间戳
    private long mInter4CloseTime = 0;
    /**
     * Stays 0 until the app has gone to background at least once and then returned, which keeps
     * the return cooldown off on a cold start.
     */
    private long mEnterForegroundTime = 0;//int1逻辑，记录最近一次回前台时间戳，用于计算回前台CD；
    /**
     * Only ever set to true, by recordEnterBackground; it gates recordEnterForegroundTime.
     */
    private boolean mHasEnterBackground = false;

    private long mVideoCloseTime = 0;
    private long mInsertVideoCloseTime = 0;
    private long mCustomVideoCloseTime = 0;

    /**
     * Also read by canShowBanner3, which must keep banShowInterTime seconds away from the last
     * collapsible banner close.
     */
    private long mCollaspBannerCloseTime = 0;
    private long mBanner3CloseTime = 0;

    /**
     * Sticky per-session permission: once true, canIntersLoad returns true without re-checking
     * game conditions. The value is mirrored to SessionIntervalProvider and restored by
     * initAllIntersReqStatus.
     */
    private boolean mCanIntersReq = false;
    private boolean mCanInters4Req = false;
    private boolean mCanGameIntersReq = false;

    /**
     * Server-returned overrides in seconds; 0 means unset. The setters clamp them to at least 5,
     * so once set they can never read 0 again.
     */
    private volatile int adsIntInterval = 0;//返回的插屏间隔时间

    private volatile int videoIntInterval = 0;//返回的激励间隔时间

    /**
     * Key is "platId_adzType_scene", value is "timestampMillis_failureCount". It is written by
     * recordAdReqInterReceiveMessage and read by canReqInterAd.
     */
    private final ConcurrentHashMap<String, String> reqInterMessages = new ConcurrentHashMap<>();//重复请求异常乱报警过滤

    private AdsUtil() {
    }

    /**
     * 是否满足配置的请求限制
     */
    private boolean canConfigLimit(AdzBaseConfig config) {
        // A null config leaves both delays at 0, so only the max-request check can still block.
        float delayTime = 0;//单次延迟
        float dayDelayTime = 0;//日延迟
        if (config != null) {
            delayTime = (float) config.delayTime;
            dayDelayTime = (float) config.dayDelayTime;
        }

        // delayTime is in minutes and is compared with the saved live time in seconds inside
        // isShowDelay.
        if (isShowDelay(delayTime)) {
            return false;
        }
        if (isShowDayDelay(dayDelayTime)) {
            return false;
        }

        // The config is passed through even when null; AdShowCounter decides what a missing config
        // means.
        if (!AdShowCounter.getInstance().canBaseConfigReqMaxNum(config)) {// 是否超出最大请求次数限制
            return false;
        }
        return true;
    }

    /**
     * 回前台 插屏1
     *
     * @param reportBlock 主动调用时记录报警msg（内部轮询调用取消报警上报）
     * @return boolean
     */
    private boolean canInter1ShowByReturnCooltime(AdzBaseConfig config, boolean reportBlock) {
        // Defaults to allowing the show. The cooldown only applies when int1_dependent_parameters
        // is 3 and int1_return_cooltime is positive. Example: returned to foreground 40s ago with
        // a cooltime of 60 gives 40 >= 60 false, reported as type 0.
        boolean canReqByReturnCooltime = true;
        //服务器配置向后兼容，后台没加配置默认关闭逻辑
        if (config != null && config.customParams != null) {
            //1，4同一个分层策略
            int showMode = PriceFormatter.parseIntOrDefault(config.customParams.get("int1_dependent_parameters"), 0);
            int minInterval = PriceFormatter.parseIntOrDefault(config.customParams.get("int1_return_cooltime"), 0);
            if (showMode == 3 && minInterval > 0) {
                // No foreground return has been recorded yet, so there is nothing to cool down
                // from.
                if (mEnterForegroundTime <= 0) {
                    return canReqByReturnCooltime;
                }
                //回前台后已过秒数
                long cdTime = (System.currentTimeMillis() - mEnterForegroundTime) / 1000;
                log(" canInter1ShowByReturnCooltime 回前台已过秒数 " + cdTime + " int1_return_cooltime（最低冷却，单位秒） " + minInterval);
                canReqByReturnCooltime = cdTime >= minInterval;
                if (!canReqByReturnCooltime && reportBlock) {
                    String reportMsg = String.format(Locale.ENGLISH, "int1 show failure，canInter1ShowByReturnCooltime false");
                    reportInterBlock(0, reportMsg, true);
                }
            }
        }
        return canReqByReturnCooltime;
    }

    /**
     * 插屏1是否可以请求 rules
     *
     * @param reportBlock 主动调用时记录报警msg（内部轮询调用取消报警上报）
     * @return boolean
     */
    private boolean canInter1ShowByLevel(boolean reportBlock) {
        // The user's mode level and interstitial sensitivity tier together decide, in
        // InterstitialRulesUtil, whether slot 1 may show.
        int modeLevel = StatisticFilter.getInstance().getModeLevel();
        String userTier = AdSensitivityManager.getInstance().getTier("INTERSTITAL");
        //根据用户分层策略过滤插屏1
        boolean userCanLoad = InterstitialRulesUtil.getInstance().canShowByLevel(modeLevel, userTier);
        if (!userCanLoad && reportBlock) {
            String reportMsg = String.format(Locale.ENGLISH, "int1 show failure，canInter1ShowByLevel false");
            reportInterBlock(0, reportMsg, true);
        }
        return userCanLoad;
    }

    /**
     * Gates slot 4 (config 1,2). It needs a config, passing request limits and a resolvable slot-4
     * interval. Then slot 1/3 and game-time closes must be at least the other-type gap old, and
     * the last slot-4 close at least the computed slot-4 interval old.
     */
    private boolean canInter4Show() {
        InterstitialAdzConfig config1 = AdzManager.getInstance().getIntersConfig(1, 2);
        if (null == config1)  {
            return false;
        }
        if (!canConfigLimit(config1)) {
            return false;
        }

        int inter1PlayTime = (int)((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int inter4PlayTime = (int)((System.currentTimeMillis() - mInter4CloseTime) / 1000);

        int inter4IntervalTime = getInter4ConfigSpace(config1);
        // -1 means no range list or no range hit, and here that blocks slot 4 outright.
        if (-1 == inter4IntervalTime) {
            return false;
        }

        int gamePlayInterdTime = (int)((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        // The slot 4 config's interOtherItst, falling back to OtherShowIntersTime (default 30)
        // when it is 0.
        int intervalTime = getPlayInterOtherTime(2);
        LogUtil.LogDByDebug(String.format(Locale.ENGLISH,"canInter4Show 插屏1、3展示间隔：%d，插屏4关闭间隔时间：%d, 插屏5展示间隔：%d", inter1PlayTime, inter4PlayTime, gamePlayInterdTime));
        LogUtil.LogDByDebug(String.format(Locale.ENGLISH,"canInter4Show 插屏展示间隔配置时间:%d ", intervalTime));
        // Example: intervalTime 30 and slot-4 interval 45. The last slot 1 close 40s ago, game
        // close never, and slot 4 close 50s ago gives true.
        if (inter1PlayTime >= intervalTime && gamePlayInterdTime >= intervalTime && inter4PlayTime >= inter4IntervalTime) {
            return true;
        }
        return false;
    }

    /**
     * 是否可以展示 插屏1
     *
     * @param reportBlock 主动调用时记录报警msg（内部轮询调用取消报警上报）
     * @return boolean
     */
    private boolean canInterShow(boolean reportBlock) {
        // Slot 1 check, in order: config limits and play-time delay (type 4), background cooldown
        // (type 1), interval (type 2), then rule-mode filter (type 0). Block reports are only sent
        // when reportBlock is true.
        InterstitialAdzConfig interstitialConf = AdzManager.getInstance().getIntersConfig(1,
                0);
        if (!canConfigLimit(interstitialConf)) {
            String reportMsg = String.format(Locale.ENGLISH, "config_limit");
            reportInterBlock(4, reportMsg, reportBlock);
            return false;
        }
        if (!canShowDelayInter()) {
            String reportMsg = String.format(Locale.ENGLISH, "delay_control");
            reportInterBlock(4, reportMsg, reportBlock);
            return false;
        }


        int inter1PlayTime = (int)((System.currentTimeMillis() - mInterCloseTime) / 1000);
        // Base interval comes from the slot config spaceTime, or the online/constant fallback when
        // that is 0.
        int configSpaceTime = getInterSpaceTime();
        //插屏1是新逻辑时，获取插屏1间隔策略
        if (InterstitialRulesUtil.isTimeMode()) {
            int space = getInter1ConfigSpace(interstitialConf);
            if (space >= 0) {
                configSpaceTime = space;
            }
        }

        // A positive server override wins over every interval computed above.
        if (getAdsIntInterval() > 0) {
            configSpaceTime = getAdsIntInterval();
        }


        int gamePlayInterdTime = (int)((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        int otherTime = getPlayInterOtherTime(0);
        //插屏后台冷却管理
        if (!InterstitialCooldownManager.getInstance().canShowInterstitial()) {
            reportInterBlock(1, "background_skip", reportBlock);
            return false;
        }
        //插屏CD间隔(秒)，例如上次插屏1展示间隔不够
        if (inter1PlayTime < configSpaceTime || gamePlayInterdTime < otherTime) {
            String reportMsg = String.format(Locale.ENGLISH,
                    "interstitial_interval_not_enough interInterval=%ds configInterSpace=%ds gamePlayInterInterval=%ds configOtherSpace=%ds",
                    inter1PlayTime, configSpaceTime, gamePlayInterdTime,
                    otherTime);
            reportInterBlock(2, reportMsg, reportBlock);
            return false;
        }
        // Only one rule mode applies: level filtering, foreground-return cooldown, or neither.
        if (InterstitialRulesUtil.isLevelMode()) {
            return canInter1ShowByLevel(reportBlock);
        } else if (InterstitialRulesUtil.isTimeMode()) {
            return canInter1ShowByReturnCooltime(interstitialConf, reportBlock);
        } else {
            return true;
        }
    }

    private boolean canShowDelayInter() {
        // Play time must be strictly greater than InterstititalDelayTime, so with the default 0 at
        // least some play time must have been saved.
        int delayTime = PayConstantReader.getIntConstant("InterstititalDelayTime", 0);
        return AdShowCounter.getInstance().getSavePlayTime() > delayTime;
    }

    private boolean isShowDayDelay(float dayDelayTime) {
        // dayDelayTime in minutes becomes seconds, e.g. 2 minutes means blocked while saved play
        // time is under 120.
        float delayMs = 60 * dayDelayTime;
        if (AdShowCounter.getInstance().getSavePlayTime() < delayMs) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Minutes become seconds, compared with the saved live time. An unparsable value leaves
     * delayLogin at 0, which blocks whenever delayTime is positive.
     */
    private boolean isShowDelay(float delayTime) {
        float delaySec = 60 * delayTime;
        int delayLogin = 0;
        try {
            delayLogin = Integer.parseInt(OnlineTimeAgent.getInstance().readSavedLiveTime());
        } catch (Exception e) {

        }
        return delayLogin < delaySec;
    }

    /**
     * 查看订单上报过滤是否要执行
     *
     * @return true上报，false不上报
     */
    public static boolean canReportPurchase(double price, String key, HashMap<String, PriceFilterConfig> priceFilterConfigHashMap) {
        // Keys with no filter always report. A positive maxPrice drops prices above it, and
        // invalidPrice drops exact string matches.
        PriceFilterConfig priceFilterConfig = priceFilterConfigHashMap.get(key);
        if (null == priceFilterConfig) {
            return true;
        }
        if (priceFilterConfig.getMaxPrice() > 0 && price > priceFilterConfig.getMaxPrice()) {
            return false;
        }
        List<String> invalidPrice = priceFilterConfig.getInvalidPrice();
        // The match uses Double's string form, so a price of 1.0 becomes "1.0" and does not match
        // an entry of "1".
        if (invalidPrice != null && invalidPrice.contains(price + "")) {
            return false;
        }
        return true;
    }

    public static AdsUtil getInstance() {
        // Double-checked locking: the unsynchronized read is the fast path, and the second check
        // inside the lock stops two threads from both creating instances.
        if (instance == null) {
            synchronized (AdsUtil.class) {
                if (instance == null) {
                    instance = new AdsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Lowercases the name and returns the value of the first map key, in the map's iteration
     * order, found as a substring. Returns "" when none matches.
     */
    public static String getAdzPlatByName(String name) {
        String tmpValue = name.toLowerCase();
        for (String key : AdNetworkIds.networkIdMap.keySet()) {
            if (tmpValue.contains(key)) {
                return AdNetworkIds.networkIdMap.get(key);
            }
        }
        return "";
    }

    /**
     * Each public overload unwraps its own type to a plat id and KV config; a null argument yields
     * 0.
     */
    public static int getAdmobKVExecutionKey(final AdPlatDistribConfig distribConfig) {
        if (distribConfig == null) return 0;
        return getAdmobKVExecutionKey(distribConfig.platId, distribConfig.admobKVExploreConfig);
    }

    public static int getAdmobKVExecutionKey(final BaseAdapter baseAdapter) {
        if (baseAdapter == null) return 0;
        return getAdmobKVExecutionKey(baseAdapter.getAdPlatId(),
                baseAdapter.getAdPlatConfig() == null ? null : baseAdapter.getAdPlatConfig().admobKVExploreConfig);
    }

    public static int getAdmobKVExecutionKey(final PlatformConfig platformConfig) {
        if (platformConfig == null) return 0;
        return getAdmobKVExecutionKey(platformConfig.platformId, platformConfig.admobKVExploreConfig);
    }

    /**
     * Uses the KV explore requestKey when present and non-zero, otherwise the plat id, e.g. plat
     * 123 with key 0 gives 123.
     */
    private static int getAdmobKVExecutionKey(int platId, PriceTier admobKVExploreConfig) {
        return admobKVExploreConfig == null || admobKVExploreConfig.getRequestKey() == 0 ?
                platId : admobKVExploreConfig.getRequestKey();
    }

    /**
     * Online percent value: 1..100 gives pos/100 (75 gives 0.75); anything else, including
     * unparsable, gives 1.
     */
    public static double getAdmobBannerScale() {
        String onlinePos = AppConfig2.getOnlineConfigParams("admob_banner_scale");
        int pos = PriceFormatter.parseIntOrDefault(onlinePos, 0);

        if (pos == 100) {
            return 1;
        } else if (pos > 0 && pos <= 100) {
            return pos / 100D;
        }
        return 1;
    }

    /**
     * Accepts 0..30 from online params; out-of-range values become 0. Non-zero values are
     * converted with DisplayUtils.toPixels.
     */
    public static int getAdmobBannerBottomMargin() {
        String onlinePos = AppConfig2.getOnlineConfigParams("admob_banner_bottom_margin");
        int pos = PriceFormatter.parseIntOrDefault(onlinePos, 0);

        if (pos < 0 || pos > 30) {
            pos = 0;
        }
        if (0 != pos) {
            pos = DisplayUtils.toPixels(UserAppHelper.getApplication(), pos);
        }
        return pos;
    }

    /**
     * Insert video (video config 4,1): passes request limits and at least spaceTime seconds since
     * its last close; spaceTime is truncated to whole seconds.
     */
    public boolean canShowInsertVideo(Context context) {
        if (!canConfigLimit(AdzManager.getInstance().getVideoConfig(4, 1))) {
            return false;
        }
        int videoPlayTime = (int)((System.currentTimeMillis() - mInsertVideoCloseTime) / 1000);
        int intervalTime = (int) getVideoConfigSpace(4, 1);
        if (videoPlayTime >= intervalTime) {
            return true;
        }
        return false;
    }

    /**
     * Custom video (video config 4,2), same shape as canShowInsertVideo but timed from the custom
     * video close.
     */
    public boolean canShowCustomVideo(Context context) {
        if (!canConfigLimit(AdzManager.getInstance().getVideoConfig(4, 2))) {
            return false;
        }
        int customVideoPlayTime = (int)((System.currentTimeMillis() - mCustomVideoCloseTime) / 1000);
        int intervalTime = (int) getVideoConfigSpace(4, 2);

        if (customVideoPlayTime >= intervalTime) {
            return true;
        }
        return false;
    }

    /**
     * Main rewarded video (video config 4,0), timed from setVideoClose.
     */
    public boolean canShowVideo(Context context) {
        if (!canConfigLimit(AdzManager.getInstance().getVideoConfig(4, 0))) {
            return false;
        }
        int videoPlayTime = (int)((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int intervalTime = (int) getVideoConfigSpace(4, 0);

        if (videoPlayTime >= intervalTime) {
            return true;
        }
        return false;
    }

    /**
     * A missing or empty mode config allows the load without caching it. Only a met game condition
     * sets the sticky session flag.
     */
    public boolean canGameIntersLoad() {
        log(" Game插屏是否可请求 " + mCanGameIntersReq);
        if (mCanGameIntersReq) {//同次session 再次调用以SessionIntervalProvider维持为准
            return true;
        }
        List<HashMap<String, Object>> s = AdzManager.getInstance().getGameIntersModeConfig();
        if (s == null || s.isEmpty()) {
            log("无配置参数 直接请求");
            return true;
        }

        if (isGameConditionMet(s)) {
            setGameIntersReqStatus(true);
            return true;
        }

        return false;
    }

    /**
     * Same flow as canGameIntersLoad but for slot 4, using the slot 4 mode config and flag.
     */
    public boolean canInters4Load() {
        log(" 插屏4是否可请求 " + mCanInters4Req);
        if (mCanInters4Req) {//同次session 再次调用以SessionIntervalProvider维持为准
            return true;
        }
        List<HashMap<String, Object>> s = AdzManager.getInstance().getInters4ModeConfig();
        if (s == null || s.isEmpty()) {
            log("无配置参数 直接请求");
            return true;
        }

        if (isGameConditionMet(s)) {
            setInters4ReqStatus(true);
            return true;
        }

        return false;
    }

    /**
     * Same flow for slot 1; once met in a session, later calls skip isGameConditionMet.
     */
    public boolean canIntersLoad() {
        log(" 插屏是否可请求 " + mCanIntersReq);
        if (mCanIntersReq) {//同次session 再次调用以SessionIntervalProvider维持为准
            return true;
        }
        List<HashMap<String, Object>> s = AdzManager.getInstance().getIntersModeConfig();
        if (s == null || s.isEmpty()) {
            log("无配置参数 直接请求");
            return true;
        }

        if (isGameConditionMet(s)) {
            setIntersReqStatus(true);
            return true;
        }

        return false;
    }

    /**
     * Only the creative types listed in the switch return true; every other value returns false.
     */
    public boolean canReportCreativeId(int creativeId) {
        switch (creativeId) {
            case 2:
            case 3:
            case 4:
            case 13:
            case 22:
            case 16:
            case 24:
                return true;
            default:
                return false;
        }
    }

    private static void log(String log) {
    }

    /**
     * Writes through to SessionIntervalProvider only on an actual change, so repeated true results
     * cost no extra writes.
     */
    private void setIntersReqStatus(boolean canReq) {
        if (mCanIntersReq == canReq) {
            return;
        }
        mCanIntersReq = canReq;
        SessionIntervalProvider.setIntersLoadStatus(mCanIntersReq);
    }

    private void setInters4ReqStatus(boolean canReq) {
        if (mCanInters4Req == canReq) {
            return;
        }
        mCanInters4Req = canReq;
        SessionIntervalProvider.setInters4LoadStatus(mCanInters4Req);
    }

    private void setGameIntersReqStatus(boolean canReq) {
        if (mCanGameIntersReq == canReq) {
            return;
        }
        mCanGameIntersReq = canReq;
        SessionIntervalProvider.setGameIntersLoadStatus(mCanGameIntersReq);
    }

    /**
     * Reloads the three sticky flags from SessionIntervalProvider; it must run before the can*Load
     * checks for a restored session to skip re-evaluation.
     */
    public void initAllIntersReqStatus() {
        mCanIntersReq = SessionIntervalProvider.getIntersLoadStatus();
        mCanInters4Req = SessionIntervalProvider.getInters4LoadStatus();
        mCanGameIntersReq = SessionIntervalProvider.getGameIntersLoadStatus();
    }

    /**
     * The id is first normalized by OnlineParamsProvider.getRealPlatId, then matched against the
     * fixed list; ids not listed return false.
     */
    public boolean isMaxId(int adType) {
        adType = OnlineParamsProvider.getRealPlatId(adType);

        switch (adType) {
            case 657:
                return true;
            case 658:
                return true;
            case 659:
                return true;
            case 760:
                return true;
            case 805:
                return true;
            case 786:
                return true;
            case 859:
                return true;
            case 145:
                return true;
            case 243:
                return true;
            case 242:
                return true;
        }

        return false;
    }

    /**
     * 返回原价
     *
     * @param price       聚合报的供应商价格
     * @param alliancePer 分润比例 参数 0-100
     */
    public double getAdRealPrice(double price, int alliancePer) {

        // Removes the share, e.g. price 10 with alliancePer 30 gives 10 × 0.7 = 7.0. Percentages
        // outside 1..99 leave the price unchanged.
        if (alliancePer > 0 && alliancePer < 100) {
            price = price * (1 - alliancePer / 100D);
        }

        return price;
    }

    /**
     * Inverse of getAdRealPrice: 7 with 30 gives 7 / 0.7 = 10. The same 1..99 range applies, which
     * avoids dividing by zero at 100.
     */
    public double getReceiveBidPrice(double price, int alliancePer) {
        double i = price;
        if (alliancePer < 100 && alliancePer > 0) {
            i = price / (1 - alliancePer / 100D);
        }
        return i;
    }

    /**
     * The INTERSTITAL4 scene wins over the key; then key "1" maps to INTERSTITAL5; everything else
     * is INTERSTITAL.
     */
    public String getSelectAdzCode(String scene, String key) {
        if (TextUtils.equals(scene, "INTERSTITAL4")) {
            return "INTERSTITAL4";
        } else if (GAME_TIME_INTER_TYPE.equals(key)) {
            return "INTERSTITAL5";
        } else {
            return "INTERSTITAL";
        }
    }

    /**
     * These three helpers return the slot config's spaceTime, or 0 when the config is missing.
     */
    private double getInterConfigSpace(int showType, int loadType) {
        AdzBaseConfig config = AdzManager.getInstance().getIntersConfig(showType, loadType);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }

    private double getSplashConfigSpace(int showType, int loadType) {
        AdzBaseConfig config = AdzManager.getInstance().getSplashConfig(showType, loadType);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }

    private double getVideoConfigSpace(int showType, int loadType) {
        AdzBaseConfig config = AdzManager.getInstance().getVideoConfig(showType, loadType);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }

    /**
     * "home" selects the hot splash config (type 1); other types only need the request limits. Hot
     * splash also needs the slot 1 interval since the last slot 1 close and the hot interval since
     * the last pause.
     */
    public boolean canShowSplash(String cacheType) {
        int type = 0;
        if (TextUtils.equals(cacheType, "home")) {
            type = 1;
        }
        if (!canConfigLimit(AdzManager.getInstance().getSplashConfig(2, type))) {
            return false;
        }
        if (type == 0) {
            return true;
        }

        int inter1PlayTime = (int)((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int configSpaceTime = getInterSpaceTime();
        //插屏CD间隔(秒)，例如上次插屏1展示间隔不够
        if (inter1PlayTime < configSpaceTime) {
            return false;
        }

        int configHotSpaceTime = getHotSplashSpaceTime();
        // Zero only when both the config and the online fallback give 0, which turns off the
        // pause-gap check.
        if (configHotSpaceTime == 0) {
            return true;
        }

        // Example: paused 20s ago with a hot interval of 30 gives 20 >= 30 false, so no splash.
        int splashHotTime = (int)((System.currentTimeMillis() - mPlayInterPauseTime) / 1000);

        return splashHotTime >= configHotSpaceTime;
    }

    /**
     * The collapsible banner (banner 0,1) needs its own close gap of spaceTime. Both interstitial
     * close gaps must also reach the config's interOtherItst.
     */
    public boolean canShowCollaspBanner() {
        BannerAdzConfig config = AdzManager.getInstance().getBannerConfig(0, 1);

        if (config == null) {
            return false;
        }

        if (!canConfigLimit(config)) {
            return false;
        }

        int bannerCloseTime = (int)((System.currentTimeMillis() - mCollaspBannerCloseTime) / 1000);
        int configSpaceTime = (int)config.spaceTime;

        int inter1PlayTime = (int)((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int gamePlayInterdTime = (int)((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        int interOtherItst = (int)config.interOtherItst;

        if (bannerCloseTime >= configSpaceTime && inter1PlayTime >= interOtherItst && gamePlayInterdTime >= interOtherItst) {
            return true;
        }
        return false;
    }

    /**
     * Banner 3 (banner 0,2) uses the same gaps as the collapsible banner. It also needs
     * banShowInterTime since the collapsible banner closed, and a full slot 1 check without block
     * reports.
     */
    public boolean canShowBanner3() {
        BannerAdzConfig config = AdzManager.getInstance().getBannerConfig(0, 2);

        if (config == null) {
            return false;
        }

        if (!canConfigLimit(config)) {
            return false;
        }

        int bannerCloseTime = (int)((System.currentTimeMillis() - mBanner3CloseTime) / 1000);
        int configSpaceTime = (int)config.spaceTime;

        int inter1PlayTime = (int)((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int gamePlayInterdTime = (int)((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        int interOtherItst = (int)config.interOtherItst;

        int collBannerCloseTime = (int)((System.currentTimeMillis() - mCollaspBannerCloseTime) / 1000);
        int banShowInterTime = (int)config.banShowInterTime;

        if (bannerCloseTime >= configSpaceTime && inter1PlayTime >= interOtherItst && gamePlayInterdTime >= interOtherItst) {
            //和折叠banner互斥
            if (collBannerCloseTime >= banShowInterTime) {
                return canInterShow(false);
            }
        }
        return false;
    }

    /**
     * The normal banner (0,0) and both native checks only need a config to exist and to pass the
     * request limits.
     */
    public boolean canShowNormalBanner() {
        BannerAdzConfig config = AdzManager.getInstance().getBannerConfig(0, 0);
        if (config == null) {
            return false;
        }
        return canConfigLimit(config);
    }

    public boolean canShowNative() {
        ShowRefreshAdzConfig config = AdzManager.getInstance().getNatGameAdConfig(3);
        if (config == null) {
            return false;
        }
        return canConfigLimit(config);
    }

    public boolean canShowNativeOver() {
        NativeAdzConfig config = AdzManager.getInstance().getNativeOverConfig(3);
        if (config == null) {
            return false;
        }
        return canConfigLimit(config);
    }

    /**
     * Entry point for interstitial shows: first keeps distance from rewarded and custom video
     * closes, then routes by key and scene. Key "1" goes to game-time, scene INTERSTITAL4 to slot
     * 4, and anything else to slot 1.
     */
    public boolean canShowIntertitial(Context context, String scene, String key, boolean reportBlock) {
        int inter1PlayTime = (int)((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int inter2PlayTime = (int)((System.currentTimeMillis() - mCustomVideoCloseTime) / 1000);
        // Online video_inter_space_time, default 30 seconds.
        int configSpaceTime = PriceFormatter.parseIntOrDefault(AppConfig2.getOnlineConfigParams(UserAppHelper.getApplication(), "video_inter_space_time"), 30);

        //防止插屏出现过于频繁
        int interval = isInt1Type(scene, key)
                ? getVideoIntInterval() > 0 ? getVideoIntInterval() : configSpaceTime
                : configSpaceTime;

        // The custom video gap always uses configSpaceTime, whatever the override.
        if (inter1PlayTime >= interval && inter2PlayTime >= configSpaceTime) {
            if (GAME_TIME_INTER_TYPE.equals(key)) {
                return canGamePlayInterShow();
            }
            if (TextUtils.equals(scene, "INTERSTITAL4")) {
                return canInter4Show();
            }
            if (canInterShow(reportBlock)) {
                return true;
            }
        } else {
            // Video-gap blocks are reported (type 3) only for slot 1 requests, not for game-time
            // or slot 4.
            if (!"1".equals(key) && !TextUtils.equals("INTERSTITAL4", scene)) {
                String reportMsg = String.format(Locale.ENGLISH, "video_interval_not_enough interval=%ds customInterval=%ds configSpace=%ds",
                        inter1PlayTime, inter2PlayTime, configSpaceTime);
                reportInterBlock(3, reportMsg, reportBlock);
            }
        }

        return false;
    }

    /**
     * True for ordinary slot 1 requests, i.e. neither game-time key nor INTERSTITAL4 scene.
     */
    private boolean isInt1Type(String scene, String key) {
        return !GAME_TIME_INTER_TYPE.equals(key) && !TextUtils.equals("INTERSTITAL4", scene);
    }

    /**
     * Sends an ad_insert_skip event whose type is the reason code used by callers: 0 rule filter,
     * 1 background, 2 interval, 3 video gap, 4 config or delay.
     */
    private void reportInterBlock(int type, String msg, boolean shouldReport) {
        if (!shouldReport) return;
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("type", String.valueOf(type));
        map.put("msg", msg);
        AppInitHelper.reportEvent("ad_insert_skip", map);
    }

    /**
     * Slot 1 config spaceTime truncated to whole seconds; when it is 0, falls back to
     * getOnlineInterTime.
     */
    private int getInterSpaceTime() {
        int adzConfigTime = (int) getInterConfigSpace(1, 0);
        if (adzConfigTime != 0) {
            return adzConfigTime;
        } else {
            return getOnlineInterTime();
        }
    }

    /**
     * interOtherItst of the slot config for loadType, or OtherShowIntersTime (default 30) when
     * missing or 0.
     */
    private int getPlayInterOtherTime(int loadType) {
        InterstitialAdzConfig config = AdzManager.getInstance().getIntersConfig(1, loadType);
        int adzConfigTime = config != null ? (int) config.interOtherItst : 0;
        if (adzConfigTime != 0) {
            return adzConfigTime;
        } else {
            return PayConstantReader.getIntConstant("OtherShowIntersTime", 30);
        }
    }

    /**
     * Hot splash config spaceTime, or getOnlineInterTime when 0.
     */
    private int getHotSplashSpaceTime() {
        int adzConfigTime = (int) getSplashConfigSpace(2, 1);
        if (adzConfigTime != 0) {
            return adzConfigTime;
        } else {
            return getOnlineInterTime();
        }
    }

    /**
     * Online chapin_time_v2 wins; when it is absent or unparsable, InterstititalIntervalTime
     * (default 30) is used.
     */
    private int getOnlineInterTime() {
        int delay = PayConstantReader.getIntConstant("InterstititalIntervalTime", 30);
        return PriceFormatter.parseIntOrDefault(AppConfig2.getOnlineConfigParams(UserAppHelper.getApplication(), "chapin_time_v2"), delay);
    }

    /**
     * Clamps seconds to 2..10 and returns milliseconds, e.g. 15 gives 10000 and 0 gives 2000.
     */
    public int getShowOutTime(int i) {
        if (i < MIN_SHOW_OUT_TIME) {
            i = MIN_SHOW_OUT_TIME;
        } else if (i > MAX_SHOW_OUT_TIME) {
            i = MAX_SHOW_OUT_TIME;
        }
        return i * 1000;
    }


    /**
     * VIDEO is tested before INTERSTITAL, so a key containing both maps to 4.
     */
    public int getIntVideoAdzType(String key, int adType) {
        if (TextUtils.isEmpty(key)) {
            return adType;
        }
        if (key.contains("VIDEO")) {
            return 4;
        } else if (key.contains("INTERSTITAL")) {
            return 1;
        } else {
            return adType;
        }
    }

    /**
     * 服务器对应的es拉取code转化本地code
     */
    public int getAdzCodeNum(String code) {
        // Unknown codes return -1.
        int num = -1;
        switch (code) {
            case "INTERSTITAL":
                num = 6;
                break;
            case "INTERSTITAL5":
                num = 10;
                break;
            case "VIDEO":
                num = 1;
                break;
            case "VIDEO3":
                num = 3;
                break;
            case "SPLASH2":
                num = 14;
                break;
            default:
                break;
        }
        return num;
    }

    /**
     * Any name containing INTERSTITAL8 or VIDEO8 collapses to that base code; other names pass
     * through unchanged.
     */
    public String getSceneAdzCode(String adName) {
        if (TextUtils.isEmpty(adName)) {
            return "";
        }
        if (adName.contains("INTERSTITAL8")) {
            return "INTERSTITAL8";
        } else if (adName.contains("VIDEO8")) {
            return "VIDEO8";
        } else {
            return adName;
        }
    }

    /**
     * Checked after getRealPlatId, so extended ids map back to their base id first.
     */
    public boolean isApiAdsPlat(int adPlatId) {
        adPlatId = getRealPlatId(adPlatId);
        switch (adPlatId) {
            case 998:
            case 528:
                return true;
        }
        return false;
    }

    /**
     * Ids above 10000 drop their last two digits by integer division, e.g. 65712 becomes 657;
     * smaller ids pass through.
     */
    public int getRealPlatId(int adPlatId) {
        if (adPlatId > 10000) {
            adPlatId = adPlatId / 100;
        }
        return adPlatId;
    }

    /**
     * Overwrites "scene" only for the listed ad types and only when the value contains INTERSTITAL
     * or VIDEO; other inputs leave the map untouched.
     */
    public void updateSceneAdzCode(HashMap<String, Object> adzParams, int adType, String value) {
        if (adzParams == null || TextUtils.isEmpty(value)) {
            return;
        }
        if (!value.contains("INTERSTITAL") && !value.contains("VIDEO")) {
            return;
        }
        switch (adType) {
            case 3:
            case 4:
            case 13:
            case 16:
            case 22:
            case 24:
            case 26:
                String scene = DauShowAdsManager.getInstance().getCurrentShowAdsCode(value);
                adzParams.put("scene", scene);
                break;
        }
    }

    public void recordEnterBackground() {
        mHasEnterBackground = true;
    }

    /**
     * Ignored until a background was recorded, so the cold-start launch does not start the return
     * cooldown.
     */
    public void recordEnterForegroundTime() {
        if (!mHasEnterBackground) return;
        mEnterForegroundTime = System.currentTimeMillis();
    }

    /**
     * Each close updates exactly one timestamp; the key is tested before the scene, matching
     * getSelectAdzCode.
     */
    public void setIntersClose(String scene, String key) {
        if (GAME_TIME_INTER_TYPE.equals(key)) {
            mGamePlayInterCloseTime = System.currentTimeMillis();
        } else if (TextUtils.equals("INTERSTITAL4", scene)) {
            mInter4CloseTime = System.currentTimeMillis();
        } else {
            mInterCloseTime = System.currentTimeMillis();
        }
    }

    /**
     * These setters stamp the close time read by the matching can* checks.
     */
    public void setVideoClose() {
        mVideoCloseTime = System.currentTimeMillis();
    }

    public void setInsertVideoClose() {
        mInsertVideoCloseTime = System.currentTimeMillis();
    }

    public void setCustomVideoClose() {
        mCustomVideoCloseTime = System.currentTimeMillis();
    }

    public void setCollaspBannerClose() {
        mCollaspBannerCloseTime = System.currentTimeMillis();
    }

    public void setBanner3Close() {
        mBanner3CloseTime = System.currentTimeMillis();
    }

    /**
     * Pause time is the reference for the hot splash interval.
     */
    public void pause() {
        mPlayInterPauseTime = System.currentTimeMillis();
    }

    public void resume() {
    }

    /**
     * 游戏名、模式名、关卡数满足服务器配置时才请求对应的广告
     */
    private boolean isGameConditionMet(List<HashMap<String, Object>> gameModeParams) {
        // Needs game name, mode name and a level of 0 or more from the current game params. Then
        // any config entry with matching names and a level threshold at or below the current level
        // passes.
        HashMap<String, Object> startGamePramas = GameParamProvider.getInstance().getGameParam();
        String gameName = PriceFormatter.getStringOrDefault(startGamePramas.get("game_name"), "undefine");
        String modeName = PriceFormatter.getStringOrDefault(startGamePramas.get("mode_name"), "undefine");
        int modelLevel = PriceFormatter.parseIntOrDefault(startGamePramas.get("mode_level"), -1);
        gameName = gameName.trim();
        modeName = modeName.trim();
        log(" gameName " + gameName + " modeName " + modeName + " modelLevel " + modelLevel);
        // "undefine" is the default for a missing name, so missing params never match.
        if ("undefine".equals(gameName) || "undefine".equals(modeName) || modelLevel <= -1) {
            return false;
        }

        log(" 服务器配置 " + gameModeParams);

        for (HashMap<String, Object> gameModeParam : gameModeParams) {
            // Entries with fewer than four keys are skipped as incomplete.
            if (null == gameModeParam || gameModeParam.size() < 4) {
                continue;
            }
            String gameNameTar = PriceFormatter.getStringOrDefault(gameModeParam.get("gameName"), "undefine");
            String modeNameTar = PriceFormatter.getStringOrDefault(gameModeParam.get("modeName"), "undefine");
            if (!gameName.equals(gameNameTar) || !modeName.equals(modeNameTar)) continue;

            int modelLevelTar = PriceFormatter.parseIntOrDefault(gameModeParam.get("modelLevel"), -1);
            // Example: threshold 5 and current level 7 gives true; a threshold missing or below 0
            // never matches.
            if (modelLevelTar > -1 && modelLevel >= modelLevelTar) {
                log(" 达到请求关卡开始请求");
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when the slot 4 config is missing, otherwise the range-derived slot 4 interval.
     */
    public int getInter4ConfigSpace() {
        InterstitialAdzConfig config = AdzManager.getInstance().getIntersConfig(1, 2);
        if (config == null) {
            return -1;
        }
        return getInter4ConfigSpace(config);
    }

    /**
     * Game-time slot (config 1,3): the last slot 1 close must be otherTime old and the last
     * game-time close spaceTime old; slot 4 closes are not considered.
     */
    private boolean canGamePlayInterShow() {
        if (!canConfigLimit(AdzManager.getInstance().getIntersConfig(1, 3))) {
            return false;
        }
        int inter1PlayTime = (int)((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int otherTime = getPlayInterOtherTime(3);
        int gamePlayInterdTime = (int)((System.currentTimeMillis() - mGamePlayInterCloseTime) / 1000);
        int spaceTime = (int) getInterConfigSpace(1, 3);
        if (inter1PlayTime >= otherTime && gamePlayInterdTime >= spaceTime) {
            return true;
        }
        return false;
    }

    /**
     * Mode 3 only: finds the range holding the user's level, adds penalty cooldown, scales by the
     * sensitivity multiplier and floors at 6. It returns -1 for a missing config, empty ranges,
     * another mode or no hit.
     */
    public int getInter1ConfigSpace(AdzBaseConfig config) {
        if (config == null) {
            return -1;
        }
        //配置为空默认不干预
        List<ItstShowIntervalRange> ranges = config.itstShowIntervalRanges;
        if (ranges == null || ranges.isEmpty()) {
            log(" getInter1ConfigSpace itstShowIntervalRanges empty，不执行插屏1模式2间隔计算 ");
            return -1;
        }
        int showMode = PriceFormatter.parseIntOrDefault(config.customParams.get("int1_dependent_parameters"), 0);
        //与插屏4相同的分层策略
        if (showMode != 3) {//仅处理分层策略 模式3
            log(" getInter1ConfigSpace showMode（展示模式）非3，不执行插屏1模式2间隔计算 " + showMode);
            return -1;
        }
        int time1 = -1;
        int level = StatisticFilter.getInstance().getModeLevel();

        // The first non-null range hit wins, so list order matters when ranges overlap.
        for (ItstShowIntervalRange r : ranges) {
            if (null == r) continue;
            int min = PriceFormatter.parseIntOrDefault(r.getEcpmEpFrom(), -1);
            int max = PriceFormatter.parseIntOrDefault(r.getEcpmEpto(), -1);
            // A missing upper bound becomes level + 1, so the range is open-ended; the MAX_VALUE
            // guard stops the +1 from overflowing.
            if (-1 == max) {
                max = level == Integer.MAX_VALUE ? level : level + 1;
            }
            //区间为左开右闭
            if (min < level && level <= max) {
                time1 = PriceFormatter.parseIntOrDefault(r.getIntervalTime(), -1);
                log(" getInter1ConfigSpace 最终命中区间 hit range (" + min + "," + max + "] time1 " + time1);
                break;
            }
        }
        //关卡未命中区间，不执行
        if (time1 < 0) {
            log(" getInter1ConfigSpace 关卡未命中区间，不执行插屏1模式2间隔计算 level " + level);
            return -1;
        }

        //最终时间=(区间时间+额外时间)*分层倍率
        int returnSpace = time1;
        int extraTime = getInt4ExtraTime(config.customParams.get("int1_penalty_points"), config.int1CoolingTimes);
        float cd = AdSensitivityManager.getInstance().getCdMult("INTERSTITAL");

        // Example: range time 20, extra 10 and multiplier 1.5 give round(30 × 1.5) = 45.
        returnSpace = Math.round((returnSpace + extraTime) * cd);

        //计算值不能低于6秒
        if (returnSpace <= 5) {
            log(" getInter1ConfigSpace 计算值小于等于5置为6 原值 " + returnSpace);
            returnSpace = 6;
        }
        // The value saved for the session is the floored one.
        SessionIntervalProvider.setSessionInt1ShowIntervalTime(returnSpace);

        log(" getInter1ConfigSpace time1 " + time1 + " extraTime（惩戒额外冷却） " + extraTime + " cdMult（分层倍率） " + cd
                + " returnSpace（最终计算的插屏1间隔时间） " + returnSpace);

        return returnSpace;
    }

    /**
     * Picks a counter by int4_dependent_parameters: 1 is slot 1+4 shows, 2 is video 1 shows, 3 is
     * the mode level, anything else is slot 1 shows. Then it finds the range containing it,
     * returning -1 for empty ranges or no hit.
     */
    public int getInter4ConfigSpace(AdzBaseConfig config) {
        //配置为空默认不干预
        List<ItstShowIntervalRange> ranges = config.itstShowIntervalRanges;
        if (ranges == null || ranges.isEmpty()) {
            log(" getInter4ConfigSpace itstShowIntervalRanges empty，不执行插屏4相关逻辑 ");
            return -1; //-1表示不判断，走之前逻辑
        }

        int time4 = -1;
        int showCount;
        int showMode = PriceFormatter.parseIntOrDefault(config.customParams.get("int4_dependent_parameters"), 0);

        switch (showMode) {
            case 1://插屏1与插屏4展示次数
                showCount = SessionIntervalProvider.getInt1AndInt4ShowCount();
                break;
            case 2://激励1展示次数
                showCount = SessionIntervalProvider.getVideo1ShowCount();
                break;
            case 3://与插屏1相同的分层策略
                showCount = StatisticFilter.getInstance().getModeLevel();
                break;
            default://插屏1展示次数
                showCount = SessionIntervalProvider.getInt1ShowCount();
                break;
        }
        log(" getInt4ConfigSpace showMode（展示模式） " + showMode + " showCount(模式3为获取到的关卡数) " + showCount);

        for (ItstShowIntervalRange r : ranges) {
            if (null == r) continue;
            int min = PriceFormatter.parseIntOrDefault(r.getEcpmEpFrom(), -1);
            int max = PriceFormatter.parseIntOrDefault(r.getEcpmEpto(), -1);
            // Open-ended upper bound, same as in getInter1ConfigSpace, with the overflow guard.
            if (-1 == max) {
                max = showCount == Integer.MAX_VALUE ? showCount : showCount + 1;
            }
            //区间为左开右闭
            if (min < showCount && showCount <= max) {
                time4 = PriceFormatter.parseIntOrDefault(r.getIntervalTime(), -1);
                log(" getInt4ConfigSpace 最终命中区间 hit range (" + min + "," + max + "] intervalTime " + time4);
                break;
            }
        }

        //模式3：最终时间=(区间时间+额外时间)*CD倍率
        int returnSpace = time4;
        // Only mode 3 with a hit adds penalty time and the INTERSTITAL4 multiplier; no floor is
        // applied here, unlike slot 1.
        if (showMode == 3 && time4 > -1) {
            int extraTime = getInt4ExtraTime(config.customParams.get("int4_penalty_points"), config.int4CoolingTimes);
            log(" getInt4ConfigSpace 模式3需要增加的额外时间：extraTime " + extraTime);
            float cd = AdSensitivityManager.getInstance().getCdMult("INTERSTITAL4");
            returnSpace = Math.round((returnSpace + extraTime) * cd);
            log(" getInt4ConfigSpace 模式3挂敏感度CD倍率 cdMult " + cd);
        }

        log(" getInt4ConfigSpace showMode（展示模式） " + showMode + " showCount " + showCount + " returnSpace（最终计算的插屏4间隔时间） " + returnSpace);
        return returnSpace;
    }

    /**
     * 插屏额外冷却时间
     *
     * @param asOptions 插屏1、插屏4、激励1各自的惩戒系数，以;分隔
     */
    public int getInt4ExtraTime(String asOptions, List<Times> penaltyTimes) {
        if (TextUtils.isEmpty(asOptions)) {
            log(" getInt4ExtraTime int4_penalty_points（额外冷却时间配置） empty, use default 0;0;0");
            // Empty options behave as all-zero weights, so the sum is 0 and only a tier covering 0
            // can apply.
            asOptions = "0;0;0";
        }
        if (null == penaltyTimes || penaltyTimes.isEmpty()) {
            log(" getInt4ExtraTime int4CoolingTimes（冷却时间配置为空） empty");
            return 0;
        }
        String[] opSplit = asOptions.split(";");
        // Exactly three parts are required; String.split drops trailing empties, so "1;2;" also
        // fails and returns 0.
        if (opSplit.length != 3) {
            log(" getInt4ExtraTime int4_penalty_points format invalid " + asOptions);
            return 0;
        }
        int os1 = 0;//插屏1惩戒系数
        int os4 = 0;//插屏4惩戒系数
        int osv1 = 0;//激励1惩戒系数
        int index = 0; //解析的下标，用于映射相应的值
        for (String s : opSplit) {
            int value = PriceFormatter.parseIntOrDefault(s, -1);
            // A negative or unparsable factor aborts with 0 rather than using partial weights.
            if (value < 0) {
                log(" getInt4ExtraTime int4_penalty_points 存在配置异常值 value invalid " + asOptions);
                return 0;
            }
            if (index == 0) {
                os1 = value;
            } else if (index == 1) {
                os4 = value;
            } else {
                osv1 = value;
            }
            index++;
        }
        int result = os1 * SessionIntervalProvider.getSessionInt1ShowCount()
                + os4 * SessionIntervalProvider.getSessionInt4ShowCount()
                + osv1 * SessionIntervalProvider.getSessionVideo1ShowCount();
        log(" getInt4ExtraTime int1 show " + SessionIntervalProvider.getSessionInt1ShowCount() + " int4 show " + SessionIntervalProvider.getSessionInt4ShowCount() + " video1 show " + SessionIntervalProvider.getSessionVideo1ShowCount());
        log(" getInt4ExtraTime int4_penalty_points（最终计算值）" + result + " nmp配置值 " + asOptions);
        //负数不处理
        if (result < 0) {
            return 0;
        }

        // 若没有命中时间范围，以 0秒 处理
        int penaltyTime = 0;

        int rangeStart = 0;
        // Tiers are scanned in list order and the first one whose [start, end) holds the result
        // wins; negative bounds are treated as 0.
        for (Times t : penaltyTimes) {
            if (t == null) continue;
            //起始值不能为负
            rangeStart = PriceFormatter.parseIntOrDefault(t.getStart(), 0);
            rangeStart = rangeStart < 0 ? 0 : rangeStart;
            if (result < rangeStart) {
                continue;
            }
            //无上范围
            if (null == t.getEnd()) {
                penaltyTime = t.getCoolingTime();
                log(" getInt4ExtraTime 额外时间命中：hit range [" + rangeStart + ",null) coolingTime " + penaltyTime);
                break;
            }
            //有上范围，禁止负范围
            int rangeEnd = PriceFormatter.parseIntOrDefault(t.getEnd(), 0);
            rangeEnd = rangeEnd < 0 ? 0 : rangeEnd;
            if (result < rangeEnd) {
                penaltyTime = t.getCoolingTime();
                log(" getInt4ExtraTime 额外时间命中：hit range [" + rangeStart + "," + rangeEnd + ") coolingTime " + penaltyTime);
                break;
            }
        }
        // A negative cooling time from config is returned as 0.
        return penaltyTime > 0 ? penaltyTime : 0;
    }

    public int getAdsIntInterval() {
        return adsIntInterval;
    }

    public int getVideoIntInterval() {
        return videoIntInterval;
    }

    public void setAdsIntInterval(int adsIntInterval) {
        // Values below 5, including 0, become 5.
        this.adsIntInterval = Math.max(adsIntInterval, 5);
        log(" setAdsIntInterval adsIntInterval " + this.adsIntInterval);
    }

    public void setVideoIntInterval(int videoIntInterval) {
        this.videoIntInterval = Math.max(videoIntInterval, 5);
        log(" setVideoIntInterval videoIntInterval " + this.videoIntInterval);
    }

    /**
     * Custom params of the slot 4 config (1,2), or null when that config is missing.
     */
    public HashMap<String, String> getCustomHashMap() {
        InterstitialAdzConfig config = AdzManager.getInstance().getIntersConfig(1, 2);
        if (config == null) {
            return null;
        }
        return config.customParams;
    }

    public int getInterstitialInterval() {
        return getInterSpaceTime();
    }

    /**
     * Builds a bean from platId and index. config must be non-null because its customParams are
     * read.
     */
    public MaxPriceBean getMaxPriceBean(Object o, AdzBaseConfig config, boolean b, int index, int
            platId, double price) {
        MaxPriceBean maxBidPriceBean = new MaxPriceBean(platId, index);

        maxBidPriceBean.getMaxPriceSuccessPlat();
        PriceFormatter.parseLongOrDefault(config.customParams.get("maxbid_report"), 1);
        return maxBidPriceBean;
    }

    /**
     * Records the last callback per pid as "time_failures": success resets failures to 0 and
     * failure adds one. Example: "t_2" after a failure becomes "now_3". A non-positive sensitivity
     * drops the record.
     */
    public void recordAdReqInterReceiveMessage(@NonNull String pid, boolean isSuccess, int
            sensitivityCd) {
        //重复失败过滤
        if (sensitivityCd <= 0) {//策略不存在，delete
            reqInterMessages.remove(pid); //避免服务器设置无效值，清空请求历史记录；
            return;
        }

        String times = reqInterMessages.get(pid);
        String newValue;
        // With no valid record, the first entry starts at 0 failures for success or 1 for failure.
        if (TextUtils.isEmpty(times) || times.split("_").length < 2) {//未存在请求-回调最新记录
            newValue = System.currentTimeMillis() + "_" + (isSuccess ? 0 : 1);
        } else {
            int failureTime;
            String[] split = times.split("_");
            if (isSuccess) {//成功，失败次数清零
                failureTime = 0;
            } else {//失败叠加
                failureTime = PriceFormatter.parseIntOrDefault(split[1], 0);
                failureTime++;
            }
            newValue = System.currentTimeMillis() + "_" + failureTime;
        }
        reqInterMessages.put(pid, newValue);
    }

    public boolean canReqInterAd(int platId, int adzType, String scene, int sensitivityCd) {

        // The pid must match the key format used by recordAdReqInterReceiveMessage for the backoff
        // to apply.
        String pid = platId + "_" + adzType + "_" + scene;
        return canReqInterAd(pid, sensitivityCd, adzType);
    }

    /**
     * Sensitivity rules: 0 or less clears the record and allows; 999 always blocks. 99 backs off
     * by failure count: 30s per failure, 60s for types 1 and 4, capped at 1800s from the third
     * failure. Any other value is a fixed cooldown in seconds since the last callback.
     */
    private boolean canReqInterAd(@NonNull String pid, int sensitivityCd, int adzType) {
        if (sensitivityCd <= 0) {//策略不存在，delete
            reqInterMessages.remove(pid); //避免服务器设置无效值，清空请求历史记录；
            return true;
        }

        if (sensitivityCd == 999) {
            return false;//已屏蔽
        }

        String resp = reqInterMessages.get(pid);
        long reqTime = 0;
        int reqFailureCount = 0;
        if (!TextUtils.isEmpty(resp) && resp.split("_").length >= 2) {
            String[] split = resp.split("_");
            reqTime = PriceFormatter.parseLongOrDefault(split[0], 0);
            reqFailureCount = PriceFormatter.parseIntOrDefault(split[1], 0);
        }
        // With no record, or with code 99 and no failures, there is nothing to wait for.
        if (reqTime == 0 || (sensitivityCd == 99 && reqFailureCount == 0)) {
            return true;//无请求记录或无失败记录，不拦截
        }
        long cdMillis;
        //插屏基础cd单位秒
        int interSpace = 30;
        if (sensitivityCd == 99) {
            if (adzType == 4 || adzType == 1) {
                interSpace = 60;
            }
            // Example with type 1: 1 failure waits 60s, 2 wait 120s, 3 or more wait 1800s.
            if (reqFailureCount <= 2) {
                cdMillis = interSpace * reqFailureCount * 1000;
            } else {
                cdMillis = 1800 * 1000;
            }
        } else {
            // Non-99 codes wait the full cooldown even after a success, because the record still
            // holds a timestamp.
            cdMillis = sensitivityCd * 1000;
        }
        // Strictly greater, so a request at exactly the cooldown boundary is still blocked.
        return System.currentTimeMillis() - reqTime > cdMillis;
    }
}

/*
 * Builds a map from zone key to ad zone configuration, either from a stored AdzConfig or from an
 * app config read from assets, and pushes derived values into shared singletons such as
 * AdzManager, ActivityManagerUtil, TestPlatFilter and AdQualityPolicyProvider. readLocalConfig
 * picks the source. The assets path matches each zone's rules against LocalParam to choose a rota
 * id and global custom params, then writes the assembled AdzConfig back. The other path converts
 * an AdzConfig directly in jsonBeanToConfig. Both run loadAdzConfig per zone, prune shared cache
 * pool codes and fold custom params into app-wide switches; the two share flags make zone order
 * matter.
 */
package com.jh.configmanager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synovan.adapters.BaseSdkAdapter;
import com.jh.adquality.AdQualityPolicyProvider;
import com.jh.sdk.AdzManager;
import com.ads.utils.ActivityManagerUtil;
import com.ads.utils.CollectionUtils;
import com.ads.utils.GsonUtils;
import com.ads.utils.LogUtil;
import com.ads.utils.MaxNetworkUtils;
import com.ads.utils.RequestSwitchManager;
import com.ads.utils.TestPlatFilter;

import codec.ByteStringDecoder;

import lorveno.AdPlatDistribConfig;
import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;
import lorveno.BannerAdzConfig;
import lorveno.CallbackAdzConfig;
import lorveno.InterstitialAdzConfig;
import lorveno.NativeAdzConfig;
import lorveno.NativeDrawAdzConfig;
import lorveno.PlatformConfig;
import lorveno.PriceFilterConfig;
import lorveno.RewardAdzConfig;
import lorveno.ShowRefreshAdzConfig;
import lorveno.SplashAdzConfig;
import adrule.LocalParam;
import adrule.RuleJudge;

import gson.config.bean.local.AdzConfig;
import gson.config.bean.local.Adzs;
import gson.config.bean.local.BidIdsInfo;
import gson.config.bean.local.IdsInfo;
import gson.config.bean.local.Int4CoolingTime;
import gson.config.bean.local.ItstShowIntervalRange;
import gson.config.bean.local.Times;
import gson.config.bean.local.VirIds;
import gson.config.bean.newconfig.AdzList;
import gson.config.bean.newconfig.AppConfig;
import gson.config.bean.newconfig.CustomParam;
import gson.config.bean.newconfig.ParamMatchRule;
import gson.config.bean.newconfig.RotaConfigRule;
import gson.config.bean.newconfig.Rule;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton holding no parsed result of its own. Each parse pass rebuilds the
 * returned map and overwrites the global state it pushes into other singletons. The share flags
 * and firstLaunchAssets persist between calls.
 */
public class LocalConfigManager {
    private static final String TAG = "DAULocalConfig";
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a reference
     * to a partly constructed object.
     */
    private static volatile LocalConfigManager instance = null;

    /**
     * Zone keys compared with Adzs.getZkey(). Several checks use contains rather than equals: any
     * key containing INTERSTITAL8 or VIDEO8 is treated as an 8-group zone. In
     * checkSharedCachePoolCode, any key containing INTERSTITAL or VIDEO qualifies, so INTERSTITAL4
     * and VIDEO3 match too.
     */
    public static final String ADS_CODE_BANNER = "BANNER";
    public static final String ADS_CODE_BANNER2 = "BANNER2";
    public static final String ADS_CODE_BANNER3 = "BANNER3";
    public static final String ADS_CODE_NATIVE = "NATIVE";
    public static final String ADS_CODE_NATIVE_BIG = "NATIVE_BIG";
    public static final String ADS_CODE_NATIVE_OVER = "NATIVE_OVER";
    public static final String ADS_CODE_INTERSTITAL = "INTERSTITAL";
    public static final String ADS_CODE_INTERSTITAL4 = "INTERSTITAL4";
    public static final String ADS_CODE_INTERSTITAL5 = "INTERSTITAL5";
    public static final String ADS_CODE_INTERSTITAL8 = "INTERSTITAL8";
    public static final String ADS_CODE_VIDEO = "VIDEO";
    public static final String ADS_CODE_VIDEO3 = "VIDEO3";
    public static final String ADS_CODE_VIDEO8 = "VIDEO8";
    public static final String ADS_CODE_SPLASH = "SPLASH";
    public static final String ADS_CODE_SPLASH2 = "SPLASH2";
    public static final String ADS_CODE_ICON = "ICON";
    public static final String ADS_CODE_VIDEO2 = "VIDEO2";

    /**
     * Values compared with Adzs.getZoneType() in loadAdzConfig. Any other value, including 5 and
     * 6, falls through to a plain AdzBaseConfig.
     */
    public static final int ADS_TYPE_BANNER = 0;
    public static final int ADS_TYPE_INTERS = 1;
    public static final int ADS_TYPE_SPLASH = 2;
    public static final int ADS_TYPE_NATIVE = 3;
    public static final int ADS_TYPE_VIDEO = 4;
    public static final int ADS_TYPE_ICON = 7;
    /**
     * Public, static and not final, so it is 0 unless some code assigns it. INTERSTITAL8 and
     * VIDEO8 zones register child ids only when their jhType equals this value.
     */
    public static int CUSTOM_ADZ_UNION_TYPE;
    /**
     * Both flags start true and are set back to true before each parse pass.
     * setSharedCachePoolCode overwrites them while handling the INTERSTITAL or VIDEO zone.
     * loadAdzConfig reads them for 8-group zones, so an 8-group zone handled before its base zone
     * still sees true.
     */
    private volatile boolean isInters8ShareConfigured = true;
    private volatile boolean isVideo8ShareConfigured = true;

    /**
     * Limits the first-launch assets shortcut in readLocalConfig to one use per process. A second
     * call made while the launch count is still zero reads the stored config instead.
     */
    private boolean firstLaunchAssets = false;

    /**
     * playinters value given to the INTERSTITAL4 zone. getDauChildConfig and
     * setErrorPlatJhMainPlatConfig copy it into each AdzInfo.
     */
    public static final int INTERSTITAL4_FLAG = 2;

    private LocalConfigManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from both constructing an instance.
     */
    public static LocalConfigManager getInstance() {
        if (null == instance) {
            synchronized (LocalConfigManager.class) {
                if (null == instance) {
                    instance = new LocalConfigManager();
                }
            }
        }
        return instance;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + msg);
    }

    /**
     * When given a non-null map, overwrites the zone's customParam string with that map as JSON,
     * then appends the zone to adzConfig's list. getAdzs must return a non-null list here.
     * createLocalConfigMap passes the already merged params, so the persisted zone carries global
     * and zone values together.
     */
    private void addAdzsToAdzConfig(AdzConfig adzConfig, Adzs adz, HashMap<String, String> globalCustomParam) {
        if (null != globalCustomParam) {
            adz.setCustomParam(GsonUtils.getInstance().toJson(globalCustomParam));
        }
        List<Adzs> adzs = adzConfig.getAdzs();
        adzs.add(adz);
    }

    /**
     * Rule 666 is rewritten to 777 in loadAdzConfig, so a zone configured with 666 also counts as
     * a cluster request here.
     */
    public boolean isClusterReqRule(int reqOpzRule) {
        return reqOpzRule == 777 || reqOpzRule == 168;
    }

    /**
     * The per-type summary is built only in debug flag or debug builds. The last log call runs
     * either way, and its output is gated inside LogUtil.
     */
    private void printConfigInfo(Map<String, AdzBaseConfig> configMap) {
        if (DebugFlags.isDebug ||
                UserAppHelper.isDebugBuild()) {
            Map<Integer, String> show = new HashMap<>();
            if (null != configMap) {
                Set<Map.Entry<String, AdzBaseConfig>> entrySet = configMap.entrySet();
                for (Map.Entry<String, AdzBaseConfig> entry : entrySet) {
                    AdzBaseConfig value = entry.getValue();
                    boolean hasConfig = false;
                    // A zone counts as configured when it has any waterfall, fallback or bidding
                    // entry, or a non-zero union type.
                    if (!value.adPlatDistribConfigs.isEmpty() || !value.outAdPlatDistribConfigs.isEmpty() || !value.bidPlatVirIds.isEmpty() || value.adzUnionType != 0) {
                        hasConfig = true;
                    }

                    // Keyed by adzType, so two zones of the same type overwrite each other in this
                    // debug summary.
                    show.put(value.adzType, "jhType：" + value.adzUnionType + "，config：" + hasConfig + "\n");
                }
            }
            LogUtil.LogDByDebug(" adzxxx " + show);
            LogUtil.LogDByDebug(" adzxxx ver " + AdzManager.getInstance().cfgVer);
        }
        log("解析配置 loadConfig configMap " + configMap);
    }

    /**
     * Key used for the child-config maps. It is the location id with every space removed, and for
     * the listed platform families the zone type is appended. For example, platformId 64712
     * (64712/100 = 647), location "ab c" and adzType 1 give "abc1". The same id used by a banner
     * zone gives "abc0", so the two do not collide. Returns null when no location id can be
     * derived.
     */
    public String getVirIdKey(VirIds ids, AdzBaseConfig adzBaseConfig) {
        String virId = getLocationId(ids);
        if (TextUtils.isEmpty(virId)) {
            return null;
        }
        int platformId = ids.getPlatformId();
        String virIdKey = virId.replaceAll(" ", "");
        if (isSpecialPlatform(platformId, 647) || isSpecialPlatform(platformId, 709) || isSpecialPlatform(
                platformId, 657) || isSpecialPlatform(platformId, 658) || isSpecialPlatform(platformId, 659) || isSpecialPlatform(
                platformId, 814) || isSpecialPlatform(platformId, 355)) {
            virIdKey += adzBaseConfig.adzType;
        }
        return virIdKey;
    }

    /**
     * Matches the id itself or the id followed by two more digits. For example, both 814 and 81405
     * match 814, but 8140 does not, because 8140/100 = 81.
     */
    private boolean isSpecialPlatform(int platformId, int specialPlatformId) {
        return platformId == specialPlatformId ||
                platformId / 100 == specialPlatformId;
    }

    /**
     * Extracts the location id from a vir id string. For adzPlat 48, 70, 618 or 577, at least two
     * comma fields are required. The first two are rejoined, except that 577 with a first field of
     * "1" returns the second field. So "1,abc,x" gives "abc" under 577 and "1,abc" under 48, while
     * "abc" alone gives null.
     */
    private String getLocationId(VirIds ids) {
        String virId = ids.getVirId();
        if (TextUtils.isEmpty(virId)) {
            return null;
        }
        int platformId = ids.getPlatformId();
        int adzPlat = ids.getAdzPlat();
        if (adzPlat == 48 || adzPlat == 70 || adzPlat == 618 || adzPlat == 577) {
            String[] splitArray = virId.split(",");
            if (splitArray.length >= 2) {
                if (adzPlat == 577 && splitArray[0].equals("1")) {
                    return splitArray[1];
                } else {
                    return splitArray[0] + "," + splitArray[1];
                }
            } else {
                return null;
            }
        } else if (virId.contains(",")) {
            String[] splitArray = virId.split(",");
            if (splitArray == null || splitArray.length == 0) {
                return "";
            }
            // With two or more fields: "a,b,c" returns "c", "a,b,1" returns "a", and the 814
            // family keeps "1". A first field holding the marker tested below is kept whatever
            // follows.
            String showListId = splitArray[0];
            if (splitArray.length < 2) {
                return showListId;
            }
            if (showListId.contains("applovin")) {
                return showListId;
            }
            // 末位为空或为 "1"（814 平台除外）时使用首位 id
            String linkId = splitArray[splitArray.length - 1];
            return TextUtils.isEmpty(linkId) || (TextUtils.equals(linkId, "1") && !isSpecialPlatform(
                    platformId, 814)) ? showListId : linkId;
        } else {
            return virId;
        }
    }

    /**
     * Logical AND over the rules: a null or empty list matches, null rules are skipped, and the
     * first failing rule stops the scan and is logged. Each rule is judged by RuleJudge.judgeRules
     * on its column id and column rules against the local parameters.
     */
    private boolean isMatchRule(List<Rule> ruleList, LocalParam localParam) {

        boolean isMatch = true;
        if (!CollectionUtils.isEmpty(ruleList)) {
            for (Rule rule : ruleList) {
                if (rule == null) {
                    continue;
                }
                boolean result = RuleJudge.judgeRules(localParam, rule.getColumnId(), rule.getColumnsRule());
                if (!result) {
                    isMatch = false;
                    log("not match rule : " + rule.getColumnId());
                    break;
                }
            }
        }
        return isMatch;

    }

    /**
     * Returns the match value of the first entry whose rules all pass, in list order. An entry
     * with no rules matches unconditionally. Returns null when nothing matches, and the caller
     * then keeps the default value.
     */
    private String getParamValueByRule(List<ParamMatchRule> matchRuleList, LocalParam localParam) {
        for (ParamMatchRule paramMatchRule : matchRuleList) {
            if (paramMatchRule == null) {
                continue;
            }

            String value = paramMatchRule.getMatchValue();
            List<Rule> ruleList = paramMatchRule.getRule();
            boolean match = isMatchRule(ruleList, localParam);
            if (match) {
                return value;
            }
        }
        return null;
    }

    /**
     * First rule, in list order, with a positive rota id whose conditions all match wins. Rules
     * with a rota id of 0 or less are skipped before evaluation. Returns -1 when none qualifies.
     */
    private int getRotaIdByRule(List<RotaConfigRule> rotaConfigRuleList, LocalParam localParam, String zKey) {

        for (RotaConfigRule rotaConfigRule : rotaConfigRuleList) {
            if (rotaConfigRule == null) {
                continue;
            }

            int rotaId = rotaConfigRule.getRotaId();
            log("getRotaIdByRule : " + rotaId + " zKey : " + zKey);
            if (rotaId <= 0) {
                continue;
            }
            List<Rule> ruleList = rotaConfigRule.getCondition();
            boolean match = isMatchRule(ruleList, localParam);
            if (match) {
                log("isMatch : " + rotaId + " zKey : " + zKey);
                return rotaId;
            }
        }
        return -1;
    }

    /**
     * Used for configs that are already concrete per zone. Conversion and global side effects
     * happen in jsonBeanToConfig; this wrapper only adds the debug dump.
     */
    public Map<String, AdzBaseConfig> loadConfig(AdzConfig adzConfig) {

        Map<String, AdzBaseConfig> configMap = jsonBeanToConfig(adzConfig);
        printConfigInfo(configMap);
        return configMap;
    }

    /**
     * 首次启动读取 assets 下的配置文件，否则读取本地配置文件，本地配置为空时读取 assets 下的配置文件
     */
    public Map<String, AdzBaseConfig> readLocalConfig(Context context) {
        log("readLocalConfig");
        // A count of 0 or less is treated as the first launch.
        int launcherCount = LaunchDayTracker.getInstance().getLauncherCount();

        // On the first launch, the bundled assets are read once. Setting the flag first means a
        // later call in the same process falls through to the stored config, which
        // readAssetsConfig has just written.
        if (launcherCount <= 0 && !firstLaunchAssets) {
            firstLaunchAssets = true;
            return readAssetsConfig(context);
        }

        AdzConfig adzConfig = AdzJsonStore.getInstance().readLocalAdzJson(context);

        // A missing or unreadable stored config also falls back to assets. That fallback ignores
        // firstLaunchAssets, so it can run any number of times.
        if (null == adzConfig) {
            log("本地配置为空 读取assets目录下的配置文件");
            return readAssetsConfig(context);
        }

        return loadConfig(adzConfig);

    }

    /**
     * Returns null when there is no app config or it has no app id. Otherwise the rule-matched map
     * is returned, app-level fields are pushed to AdzManager, and the assembled config is saved.
     */
    private Map<String, AdzBaseConfig> readAssetsConfig(Context context) {
        AppConfig appConfig = AdzJsonStore.getInstance().readAssetsAppJson(context);
        if (null == appConfig || TextUtils.isEmpty(appConfig.getAppId())) {
            return null;
        }
        // Starts from the app config; createLocalConfigMap appends each chosen zone to it.
        // writeAdzConfig therefore has to run after createLocalConfigMap, or the saved JSON would
        // lack the zones.
        AdzConfig adzConfig = new AdzConfig(appConfig);
        Map<String, AdzBaseConfig> configMap = createLocalConfigMap(appConfig, context, adzConfig);
        printConfigInfo(configMap);
        saveGlobalConfigParam(adzConfig);
        writeAdzConfig(adzConfig, context);
        return configMap;
    }

    /**
     * Rule-driven build. Zone rules are matched to get a rota id and global params per zone key,
     * each Adzs is loaded by rota id, global and zone params are merged, and the zone is appended
     * to adzConfig. Pool codes and switches are then applied globally. Any exception is logged and
     * the map built so far is returned, possibly empty. Quality policies cleared at the start stay
     * cleared if the exception comes before the update.
     */
    private Map<String, AdzBaseConfig> createLocalConfigMap(AppConfig appConfig, Context context, AdzConfig adzConfig) {
        Map<String, AdzBaseConfig> configMap = new HashMap<>();
        AdQualityPolicyProvider.clear();
        try {
            if (!CollectionUtils.isEmpty(appConfig.getAdzList())) {
                LocalParam asserLocalParam = new LocalParam(context);
                log("localParam: " + asserLocalParam);
                HashMap<String, HashMap<String, String>> zKeyCustomParamMap = new HashMap<>();
                HashMap<String, Integer> rotaIdList = new HashMap<>();
                matchAdzListRule(appConfig, asserLocalParam, zKeyCustomParamMap, rotaIdList);

                log("createLocalConfigMap rotaIdList : " + rotaIdList);
                HashMap<String, HashSet<String>> sharedCachePoolCodes = new HashMap<>();
                HashSet<String> adVantaSet = new HashSet<>();
                // Reset before any zone is handled so that flags from a previous pass do not leak
                // in. The loop below walks a HashMap, so whether INTERSTITAL is seen before
                // INTERSTITAL8 is not fixed.
                isInters8ShareConfigured = true;
                isVideo8ShareConfigured = true;
                Set<Map.Entry<String, Integer>> entries = rotaIdList.entrySet();
                for (Map.Entry<String, Integer> entry : entries) {
                    String zKey = entry.getKey();
                    int rotaId = entry.getValue();
                    // Looks up the stored zone under its rota id. A missing entry, or one whose
                    // zone key differs from the key that chose the rota id, is skipped, and that
                    // zone is left out of the map.
                    Adzs adz = AdzJsonStore.getInstance().readLocalAdzJson(context, rotaId + "");
                    if (adz == null || !TextUtils.equals(adz.getZkey(), zKey)) {
                        continue;
                    }
                    log("createLocalConfigMap zKey : " + zKey + " rotaId : " + rotaId);
                    AdzBaseConfig baseConfig = loadAdzConfig(adz, appConfig.getAdmobAppid(), adVantaSet, sharedCachePoolCodes);
                    // Zone values override global ones because the zone map is put into the global
                    // map, not the reverse. For example, global {a:1, b:2} and zone {b:3} become
                    // {a:1, b:3}. loadAdzConfig has already read its int cooling times and
                    // Rename_Network from zone-only params, so global values for those keys do not
                    // reach them.
                    if (zKeyCustomParamMap.containsKey(zKey)) {
                        HashMap<String, String> globalParam = zKeyCustomParamMap.get(zKey);
                        globalParam.putAll(baseConfig.customParams);
                        baseConfig.customParams = globalParam;
                    }
                    addAdzsToAdzConfig(adzConfig, adz, baseConfig.customParams);
                    configMap.put(zKey, baseConfig);
                }
                // Policies are rebuilt from the zones actually loaded in this pass, after the
                // earlier clear.
                AdQualityPolicyProvider.updatePoliciesFromAdzs(adzConfig.getAdzs());
                //检查sharedCachePoolCode进行修正
                checkSharedCachePoolCode(configMap, sharedCachePoolCodes);
                // The pool map is handed over only after checkSharedCachePoolCode has removed
                // pools that point at zones missing from this pass.
                AdzManager.getInstance().setIntVideoShareCachePools(sharedCachePoolCodes);
                AdzManager.getInstance().setAdVantaSet(adVantaSet);
                // Runs after the merge, so global custom params can drive the app-wide switches.
                parsingBlockAdConfig(configMap);
                parsingProhibitedConfig(configMap);
            }
        } catch (Exception e) {
            LogUtil.LogDByDebug("createLocalConfigMap error " + e.getMessage());
        }
        return configMap;
    }

    //检查sharedCachePoolCode进行修正
    private void checkSharedCachePoolCode(Map<String, AdzBaseConfig> configMap, HashMap<String, HashSet<String>> sharedCachePoolCodes) {
        // Only keys containing INTERSTITAL or VIDEO are checked, and only when their set holds
        // more than their own key, which setSharedCachePoolCode always adds first. A listed pool
        // code with no loaded zone is removed from that zone's set and from the global pool map.
        // For example, INTERSTITAL holding {INTERSTITAL, VIDEO} with no VIDEO zone loaded loses
        // VIDEO, and the VIDEO pool disappears for every member.
        if (configMap == null || configMap.isEmpty()) {
            return;
        }
        Set<String> strings = configMap.keySet();
        for (String key : strings) {
            if (TextUtils.isEmpty(key) || (!key.contains(ADS_CODE_INTERSTITAL) && !key.contains(ADS_CODE_VIDEO))) {
                continue;
            }
            AdzBaseConfig baseConfig = configMap.get(key);
            if (baseConfig != null && baseConfig.sharedCachePoolCode.size() > 1) {
                Iterator<String> iterator=baseConfig.sharedCachePoolCode.iterator();
                while (iterator.hasNext()){
                    String sharedCachePoolCode=iterator.next();
                    if(!strings.contains(sharedCachePoolCode)){
                        iterator.remove();
                        sharedCachePoolCodes.remove(sharedCachePoolCode);
                    }
                }
            }
        }
    }

    /**
     * Resolves each custom parameter to its default value, replaced by the first rule-matched
     * value that is non-null. Entries with no name, or whose final value is empty, are left out.
     * The map's own keys are ignored and paramName is used. For example, default "5" with a
     * matching rule value "9" puts name=9, and if no rule matches it puts name=5.
     */
    private HashMap<String, String> parseGlobalCustomParam(AdzList adzList, LocalParam localParam) {
        HashMap<String, CustomParam> customParamMap = adzList.getCustomParamMap();
        HashMap<String, String> globalCustomParam = new HashMap<>();
        if (!CollectionUtils.isEmpty(customParamMap)) {
            for (Map.Entry<String, CustomParam> entry : customParamMap.entrySet()) {
                CustomParam customParam = entry.getValue();
                if (customParam == null) {
                    continue;
                }
                String paramName = customParam.getParamName();
                if (TextUtils.isEmpty(paramName)) {
                    continue;
                }
                String paramValue = customParam.getDefaultValue();
                List<ParamMatchRule> matchRuleList = customParam.getMatchRuleList();
                if (!CollectionUtils.isEmpty(matchRuleList)) {
                    String value = getParamValueByRule(matchRuleList, localParam);
                    if (value != null) {
                        paramValue = value;
                    }
                }
                if (!TextUtils.isEmpty(paramValue)) {
                    globalCustomParam.put(paramName, paramValue);
                }
            }
        }
        return globalCustomParam;
    }

    /**
     * Returns -1 when the zone has no rota rules. When no rule matches, it falls back to the first
     * rule's rota id, which may itself be 0 or less, and the caller then drops the zone. For
     * example, rules [{rota 4, condition fails}, {rota 7, condition fails}] give 4.
     */
    private int parseRotaConfig(AdzList adzList, LocalParam localParam, String zKey) {
        int rotaId = -1;
        List<RotaConfigRule> rotaConfigRuleList = adzList.getRotaList();
        if (!CollectionUtils.isEmpty(rotaConfigRuleList)) {
            rotaId = getRotaIdByRule(rotaConfigRuleList, localParam, zKey);
            if (rotaId <= 0) {
                RotaConfigRule rotaConfigRule = rotaConfigRuleList.get(0);
                if (rotaConfigRule != null) {
                    rotaId = rotaConfigRule.getRotaId();
                }
            }
        }
        return rotaId;
    }

    /**
     * Fills the two output maps keyed by zone key, skipping null lists and blank keys. A zone gets
     * a params entry only when it resolved at least one param, and a rota entry only when its rota
     * id is positive. A repeated zone key overwrites the earlier entry in each map it reaches.
     */
    private void matchAdzListRule(AppConfig appConfig, LocalParam localParam, HashMap<String, HashMap<String, String>> zKeyGlobalParamMap, HashMap<String, Integer> rotaIdList) {
        List<AdzList> adzLists = appConfig.getAdzList();

        for (AdzList adzList : adzLists) {
            if (adzList == null) {
                continue;
            }
            String zKey = adzList.getZkey();
            if (TextUtils.isEmpty(zKey)) {
                continue;
            }

            LogUtil.LogDByDebug("matchAdzRule = " + zKey);

            HashMap<String, String> globalCustomParam = parseGlobalCustomParam(adzList, localParam);
            if (!CollectionUtils.isEmpty(globalCustomParam)) {
                zKeyGlobalParamMap.put(zKey, globalCustomParam);
                LogUtil.LogDByDebug("zKeyCustomParamMap = " + zKeyGlobalParamMap);
            }

            int rotaId = parseRotaConfig(adzList, localParam, zKey);

            if (rotaId > 0) {
                rotaIdList.put(zKey, rotaId);
                LogUtil.LogDByDebug("rotaIdList = " + rotaIdList);
            }

        }

    }

    private void saveGlobalConfigParam(AdzConfig adzConfig) {
        // A checkMedia value of 1 turns the request switch on, and any other value turns it off.
        RequestSwitchManager.getInstance().setRequestSwitch(adzConfig.getCheckMedia() == 1);
        AdzManager.getInstance().appId = adzConfig.getAppId();
        AdzManager.getInstance().adsUpMoreDtl = adzConfig.getAdsUpMoreDtl();
        AdzManager.getInstance().cfgVer = adzConfig.getCfgVer();
        AdzManager.getInstance().storeUrl = adzConfig.getStoreUrl();
        AdzManager.getInstance().category = adzConfig.getCategory();
        log("saveGlobalConfigParam appId : " + AdzManager.getInstance().appId);
        // The app id is also persisted in SharedPreferences under the key produced by
        // ByteStringDecoder, so it outlives this process.
        SharedPreferencesUtil.getInstance().setString(ByteStringDecoder.decode(new byte[]{107, 101, 121, 127, 100, 98,
                116, 127, 106, 104, 127, 97, 112, 112, 105, 100}, new byte[]{32}), AdzManager.getInstance().appId);
    }

    /**
     * Appends to config.delayRequestConfig rather than replacing it. A parse failure is logged and
     * leaves the list as it was.
     */
    private void parsingDelayRequestConfig(Adzs adz, InterstitialAdzConfig config, Gson gson) {
        String delayRequestConfigStr = adz.getDelayReqConfig();
        if (!TextUtils.isEmpty(delayRequestConfigStr)) {
            // Each \" is replaced with a plain quote before the string is parsed as a list of
            // maps.
            delayRequestConfigStr = delayRequestConfigStr.replace("\\\"", "\"");
            Type typeToken = new TypeToken<List<HashMap<String, Object>>>() {
            }.getType();
            try {
                List<HashMap<String, Object>> delayRequestConfigList = gson.fromJson(delayRequestConfigStr, typeToken);
                config.delayRequestConfig.addAll(delayRequestConfigList);
            } catch (Exception e) {
                LogUtil.LogE("parsingCustomParams error " + e.getMessage());
            }
        }
    }

    // 解析插屏间隔时间
    private void parsingInt4Params(Adzs adz, AdzBaseConfig adzBaseConfig, Gson gson) {
        // Applies only to the INTERSTITAL4 zone. The interval ranges must parse to a non-empty
        // list before cooling times are read, and a failed range parse skips the cooling step
        // entirely.
        if (!TextUtils.equals(adz.getZkey(), ADS_CODE_INTERSTITAL4)) {
            return;
        }
        String showIntervalRangeStr = adz.getItstShowIntervalRange();
        if (TextUtils.isEmpty(showIntervalRangeStr)) {
            return;
        }
        Type typeToken = new TypeToken<List<ItstShowIntervalRange>>() {
        }.getType();
        try {
            List<ItstShowIntervalRange> list = gson.fromJson(showIntervalRangeStr, typeToken);
            if (list == null || list.isEmpty()) {
                return;
            }

            for (ItstShowIntervalRange itstShowIntervalRange : list) {
            }
            adzBaseConfig.itstShowIntervalRanges = list;
        } catch (Exception e) {
            return;
        }

        // Read from the zone's own custom params, so parsingCustomParams must already have run on
        // this config, as it does in loadAdzConfig. An empty, unparsable or timeless value leaves
        // int4CoolingTimes untouched.
        String cooling_time_config = adzBaseConfig.customParams.get("int4_cooling_time");
        if (TextUtils.isEmpty(cooling_time_config)) {
            return;
        }
        try {
            Int4CoolingTime int4CoolingTime = gson.fromJson(cooling_time_config, Int4CoolingTime.class);
            if (int4CoolingTime == null || int4CoolingTime.getTimes() == null || int4CoolingTime.getTimes().isEmpty()) {
                return;
            }
            for (Times coolingTime : int4CoolingTime.getTimes()) {
            }
            adzBaseConfig.int4CoolingTimes = int4CoolingTime.getTimes();
        } catch (Exception e) {
        }

    }

    // 解析插屏间隔时间
    private void parsingInt1Params(Adzs adz, AdzBaseConfig adzBaseConfig, Gson gson) {
        // Same flow as the INTERSTITAL4 parser, but for the INTERSTITAL zone. Cooling times come
        // from the int1_cooling_time param and are stored in int1CoolingTimes.
        if (!TextUtils.equals(adz.getZkey(), ADS_CODE_INTERSTITAL)) {
            return;
        }
        String showIntervalRangeStr = adz.getItstShowIntervalRange();
        if (TextUtils.isEmpty(showIntervalRangeStr)) {
            return;
        }
        Type typeToken = new TypeToken<List<ItstShowIntervalRange>>() {
        }.getType();
        try {
            List<ItstShowIntervalRange> list = gson.fromJson(showIntervalRangeStr, typeToken);
            if (list == null || list.isEmpty()) {
                return;
            }

            for (ItstShowIntervalRange itstShowIntervalRange : list) {
            }
            adzBaseConfig.itstShowIntervalRanges = list;
        } catch (Exception e) {
            return;
        }

        String cooling_time_config = adzBaseConfig.customParams.get("int1_cooling_time");
        if (TextUtils.isEmpty(cooling_time_config)) {
            return;
        }
        try {
            Int4CoolingTime int4CoolingTime = gson.fromJson(cooling_time_config, Int4CoolingTime.class);
            if (int4CoolingTime == null || int4CoolingTime.getTimes() == null || int4CoolingTime.getTimes().isEmpty()) {
                return;
            }
            for (Times coolingTime : int4CoolingTime.getTimes()) {
            }
            adzBaseConfig.int1CoolingTimes = int4CoolingTime.getTimes();
        } catch (Exception e) {
        }

    }

    /**
     * Merges a JSON object of string pairs into the existing map, so repeated keys take the new
     * value. Unlike the platform variants, escaped quotes are not unescaped first. Bad JSON is
     * logged and the map is left unchanged.
     */
    private void parsingCustomParams(String params, HashMap<String, String> configCustomParams, Gson gson) {
        if (!TextUtils.isEmpty(params)) {
            Type typeToken = new TypeToken<HashMap<String, String>>() {
            }.getType();
            try {
                HashMap<String, String> customParams = gson.fromJson(params, typeToken);
                configCustomParams.putAll(customParams);
            } catch (Exception e) {
                LogUtil.LogE("parsingCustomParams error " + e.getMessage() + " params " + params);
            }

        }
    }

    /**
     * Folds every zone's custom params into app-wide switches. The boolean flags become true when
     * any zone sets "1". For strings and numbers, the last non-empty value seen wins, and HashMap
     * iteration order decides which zone that is. All setters run even for an empty map, so each
     * call resets the switches to these defaults.
     */
    private void parsingBlockAdConfig(@NonNull Map<String, AdzBaseConfig> configs) {
        boolean blockAutoPopUpAd = false;
        boolean reportAdsTestEvent = false;
        long clickNonInterceptTime = 0;
        long clickActivityTime = 1;
        int reflectReportDelayTime = 0;
        boolean isReportExtraMessage = true;
        boolean executeMaterialFunction = true;
        boolean fillExecuteMaterialFunction = false;
        String unRegisterAdsActivity = "";
        String addRegisterAdsActivity = "";
        String addExceptionVcActivity = "";
        for (AdzBaseConfig baseConfig : configs.values()) {
            if (TextUtils.equals(baseConfig.customParams.get("block_auto_popup_ad"), "1")) {
                blockAutoPopUpAd = true;
            }
            if (TextUtils.equals(baseConfig.customParams.get("report_ads_test_event"), "1")) {
                reportAdsTestEvent = true;
            }
            String unRegisterActivity = baseConfig.customParams.get("un_register_ads_activity");
            if (!TextUtils.isEmpty(unRegisterActivity)) {
                unRegisterAdsActivity = unRegisterActivity;
            }

            String addRegisterActivity = baseConfig.customParams.get("add_register_ads_activity");
            if (!TextUtils.isEmpty(addRegisterActivity)) {
                addRegisterAdsActivity = addRegisterActivity;
            }

            String addExceptionVcActivityStr = baseConfig.customParams.get("add_exception_vc_activity");
            if (!TextUtils.isEmpty(addExceptionVcActivityStr)) {
                addExceptionVcActivity = addExceptionVcActivityStr;
            }

            String clickNonIntercept = baseConfig.customParams.get("click_non_intercept_time");
            if (!TextUtils.isEmpty(clickNonIntercept)) {
                clickNonInterceptTime = PriceFormatter.toLong(clickNonIntercept, 0L);
            }

            String clickActivity = baseConfig.customParams.get("click_report_activity_time");
            if (!TextUtils.isEmpty(clickActivity)) {
                clickActivityTime = PriceFormatter.toLong(clickActivity, 1L);
            }
            // Keeps the report time at 1 or more. For example, a configured "0" or "-5" converts
            // to a value of 0 or less and is raised back to 1.
            if (clickActivityTime <= 0) {
                clickActivityTime = 1;
            }

            String isExtraMessage = baseConfig.customParams.get("is_report_extra_message");
            // Inverted switch: a value of "1" turns extra-message reporting off.
            if (TextUtils.equals(isExtraMessage, "1")) {
                isReportExtraMessage = false;
            }

            String materialReportDelayTime = baseConfig.customParams.get("material_report_delay_time");
            if (!TextUtils.isEmpty(materialReportDelayTime)) {
                reflectReportDelayTime = PriceFormatter.toInt(materialReportDelayTime, 0);
            }

            String executeMaterialStr = baseConfig.customParams.get("execute_material_function");
            // Any non-empty value other than "1" turns the material function off. An absent or
            // empty value keeps it on.
            if (!TextUtils.isEmpty(executeMaterialStr) && !TextUtils.equals(executeMaterialStr, "1")) {
                executeMaterialFunction = false;
            }

            String fillExecuteMaterialStr = baseConfig.customParams.get("fill_execute_material_function");
            if (TextUtils.equals(fillExecuteMaterialStr, "1")) {
                fillExecuteMaterialFunction = true;
            }
        }


        ActivityManagerUtil.getInstance().setBlockPopUpAd(blockAutoPopUpAd);
        ActivityManagerUtil.getInstance().setReportAdsTestEvent(reportAdsTestEvent);
        ActivityManagerUtil.getInstance().setReportExtraMessage(isReportExtraMessage);
        ActivityManagerUtil.getInstance().unRegisterAdsActivity(unRegisterAdsActivity);
        ActivityManagerUtil.getInstance().addRegisterAdsActivity(addRegisterAdsActivity);
        ActivityManagerUtil.getInstance().addAppAdsActivity(addExceptionVcActivity);
        ActivityManagerUtil.getInstance().setClickReportActivityTime(clickActivityTime);
        TestPlatFilter.setReflectReportDelayMs(reflectReportDelayTime);
        TestPlatFilter.setExecuteMaterialFunction(executeMaterialFunction);
        TestPlatFilter.setFillExecuteMaterialFunction(fillExecuteMaterialFunction);
        AdzManager.getInstance().setNatGameOrBanner1ClickNonInterceptTime(clickNonInterceptTime);
    }


    /**
     * Unions the comma-separated disable_sdk_init ids of all zones. Entries that convert to 0 or
     * less are skipped; for example "12,0,-3" contributes only 12. The result replaces
     * AdzManager's set every call, even when it is empty.
     */
    private void parsingProhibitedConfig(@NonNull Map<String, AdzBaseConfig> configs) {
        Set<Integer> prohibitedAdzPlat = new HashSet<>();
        for (AdzBaseConfig baseConfig : configs.values()) {
            String disableSdkInit = baseConfig.customParams.get("disable_sdk_init");
            if (!TextUtils.isEmpty(disableSdkInit)) {
                String[] splitArray = disableSdkInit.split(",");
                for (String adzPlatId : splitArray) {
                    int id = PriceFormatter.toInt(adzPlatId, 0);
                    if (id > 0) {
                        prohibitedAdzPlat.add(id);
                    }
                }
            }
        }

        AdzManager.getInstance().setProhibitedAdzPlat(prohibitedAdzPlat);
    }

    private void parsingCallBackGameParams(Adzs adz, CallbackAdzConfig callbackAdzConfig, String appId) {
        // A spaceTime that does not convert gives 30.
        int spaceTime = PriceFormatter.toInt(adz.getSpaceTime(), 30);
        callbackAdzConfig.callBackGameParams.put("splashTime", spaceTime);
        callbackAdzConfig.callBackGameParams.put("pid", PriceFormatter.toStr(adz.getJhId(), ""));
        callbackAdzConfig.callBackGameParams.put("appid", PriceFormatter.toStr(appId, ""));
        String customPartm = adz.getTimesLimit();

        // isClick comes from the fourth field only when timesLimit has exactly four comma fields.
        // For example, "a,b,c,1" gives 1, while "a,b,c" or "a,b,c,1,2" gives 0.
        String[] argsArray = customPartm.split(",");
        if (argsArray != null && argsArray.length == 4) {
            int isClick = PriceFormatter.toInt(argsArray[3], 0);
            callbackAdzConfig.callBackGameParams.put("isClick", isClick);
        } else {
            callbackAdzConfig.callBackGameParams.put("isClick", 0);
        }
    }

    /**
     * Unescapes \" before parsing a JSON object of string pairs and merges it into the platform's
     * params. Any parse failure is ignored, and the map keeps what it had.
     */
    private void parsingWfPlatCustomParams(@NonNull IdsInfo idsInfo, @NonNull AdPlatDistribConfig configIds, @NonNull Gson gson) {
        String customParam = idsInfo.getCustomParam();
        if (!TextUtils.isEmpty(customParam)) {
            customParam = customParam.replace("\\\"", "\"");
            Type typeToken = new TypeToken<HashMap<String, String>>() {
            }.getType();
            try {
                HashMap<String, String> customParams = gson.fromJson(customParam, typeToken);
                configIds.customParams.putAll(customParams);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same unescape-and-merge as the waterfall variant, applied to a bidding platform's params.
     * Failures are silently ignored.
     */
    private void parsingBiddingPlatCustomParams(@NonNull BidIdsInfo idsInfo, @NonNull PlatformConfig configIds,
                                                @NonNull Gson gson, @NonNull AdzBaseConfig baseConfig) {
        String customParam = idsInfo.getCustomParam();
        if (!TextUtils.isEmpty(customParam)) {
            customParam = customParam.replace("\\\"", "\"");
            Type typeToken = new TypeToken<HashMap<String, String>>() {
            }.getType();
            try {
                HashMap<String, String> customParams = gson.fromJson(customParam, typeToken);
                configIds.customParams.putAll(customParams);
            } catch (Exception e) {
            }
        }
    }

    /**
     * First comma field of the id list, or "" when the input is empty. For example, "a,b" gives
     * "a".
     */
    private String getUnionId(String splitId) {
        if (TextUtils.isEmpty(splitId)) {
            return "";
        }

        String unionId = "";
        String[] splitArray = splitId.split(",");
        if (splitArray.length > 0) {
            unionId = splitArray[0];
        }
        return unionId;
    }

    /**
     * Last comma field unless it is empty or "1", otherwise the first field. For example, "x,y,z"
     * gives "z", "x,1" gives "x" and "x" gives "x". Trailing empty fields are dropped by split, so
     * "x," also gives "x".
     */
    private String getIrsUnionId(String splitId) {
        if (TextUtils.isEmpty(splitId)) {
            return "";
        }

        String[] splitArray = splitId.split(",");
        if (splitArray == null || splitArray.length == 0) {
            return "";
        }
        String admobId = splitArray[0];
        if (splitArray.length < 2) {
            return admobId;
        }
        String chartBoostId = splitArray[splitArray.length - 1];
        return TextUtils.isEmpty(chartBoostId) || TextUtils.equals(chartBoostId, "1") ? admobId : chartBoostId;

    }

    // 平台id 映射 jhType，未知平台返回 -1
    private int getJhTypeByPlatId(int platId) {
        // Ids above 10000 lose their last two digits once before the lookup. For example, 10815
        // becomes 108 and maps to 1. 10000 itself is not divided and maps to -1.
        if (platId > 10000) {
            platId /= 100;
        }
        switch (platId) {
            case 108:
            case 337:
                return 1;
            case 235:
            case 734:
                return 5;
            case 284:
            case 744:
                return 6;
            case 393:
            case 439:
                return 581;
            case 760:
            case 859:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Builds a new AdzInfo for each call, copying zone-level fields from the config and
     * child-level fields from the vir ids entry. A null vir id becomes "". playinters is copied
     * only for interstitial zones. Because the object is new, callers can change one copy without
     * touching another.
     */
    @NonNull
    public AdzInfo getDauChildConfig(AdzBaseConfig adzBaseConfig, int pPlatId, VirIds platformIds) {
        AdzInfo dauChildConfig = new AdzInfo();
        dauChildConfig.virId = platformIds.getVirId() != null ? platformIds.getVirId() : "";
        dauChildConfig.adzId = adzBaseConfig.adzId;
        dauChildConfig.adzType = adzBaseConfig.adzType;
        dauChildConfig.adzCode = adzBaseConfig.adzCode;
        dauChildConfig.adzUnionType = adzBaseConfig.adzUnionType;
        dauChildConfig.timesLimit = adzBaseConfig.timesLimit;
        dauChildConfig.platformId = platformIds.getPlatformId();
        dauChildConfig.pPlatId = pPlatId;
        dauChildConfig.adzPlat = platformIds.getAdzPlat();
        dauChildConfig.bidding = platformIds.getBidding();
        dauChildConfig.setId = adzBaseConfig.setId;
        dauChildConfig.flowGroupId = adzBaseConfig.flowGroupId;
        dauChildConfig.rotaId = adzBaseConfig.rotaId;
        dauChildConfig.adzReserved = adzBaseConfig.adzReserved;
        dauChildConfig.setReserved = adzBaseConfig.setReserved;
        dauChildConfig.flowGroupReserved = adzBaseConfig.flowGroupReserved;
        dauChildConfig.rotaReserved = adzBaseConfig.rotaReserved;
        dauChildConfig.showTimeOut = platformIds.getShowTimeOut();
        if (adzBaseConfig instanceof InterstitialAdzConfig) {
            InterstitialAdzConfig config = (InterstitialAdzConfig) adzBaseConfig;
            dauChildConfig.playinters = config.playinters;
        }
        return dauChildConfig;
    }

    private void setSharedCachePoolCode(Adzs adz, AdzBaseConfig baseConfig, @NonNull HashMap<String, HashSet<String>> tempSharedCachePoolCode) {

        // A zone without a key gets no pool codes. Otherwise its own key is the first entry of its
        // set, which checkSharedCachePoolCode relies on.
        if (TextUtils.isEmpty(adz.getZkey())) {
            return;
        }
        baseConfig.sharedCachePoolCode.add(adz.getZkey());
        String sharedCachePoolCode = adz.getSharedCachePoolCode();
        if (!TextUtils.isEmpty(sharedCachePoolCode)) {
            //8组配置超级池的标记
            boolean isAddInterSupperCachePoolTag = adz.getZkey().contains(ADS_CODE_INTERSTITAL8);
            boolean isAddVideoSupperCachePoolTag = adz.getZkey().contains(ADS_CODE_VIDEO8);
            // 8-group zones ignore their own sharedCachePoolCode list. Other zones accept a code
            // containing INTERSTITAL8 only when the zone is INTERSTITAL and the code is exactly
            // INTERSTITAL8, and the same holds for VIDEO8 with VIDEO. Codes outside the seven
            // listed ones are dropped.
            if (!isAddInterSupperCachePoolTag && !isAddVideoSupperCachePoolTag) {
                String[] splitArray = sharedCachePoolCode.split(",");
                for (String poolCode : splitArray) {
                    if (!TextUtils.isEmpty(poolCode)) {
                        if (poolCode.contains(ADS_CODE_INTERSTITAL8) && !(TextUtils.equals(adz.getZkey(), ADS_CODE_INTERSTITAL) && TextUtils.equals(ADS_CODE_INTERSTITAL8, poolCode))) {
                            continue;
                        }
                        if (poolCode.contains(ADS_CODE_VIDEO8) && !(TextUtils.equals(adz.getZkey(), ADS_CODE_VIDEO) && TextUtils.equals(ADS_CODE_VIDEO8, poolCode))) {
                            continue;
                        }

                        if ((TextUtils.equals(ADS_CODE_INTERSTITAL, poolCode) || TextUtils.equals(ADS_CODE_INTERSTITAL4, poolCode) || TextUtils.equals(ADS_CODE_INTERSTITAL5, poolCode) || TextUtils.equals(ADS_CODE_INTERSTITAL8, poolCode)
                                || TextUtils.equals(ADS_CODE_VIDEO, poolCode)|| TextUtils.equals(ADS_CODE_VIDEO3, poolCode) || TextUtils.equals(ADS_CODE_VIDEO8, poolCode))) {
                            // A pool created here is seeded with convertShare8AdzCode(poolCode),
                            // then gets this zone's key. For example, INTERSTITAL with
                            // "INTERSTITAL8,VIDEO,FOO" gives pools INTERSTITAL8 {converted code,
                            // INTERSTITAL} and VIDEO {converted code, INTERSTITAL}. Its own set
                            // becomes {INTERSTITAL, INTERSTITAL8, VIDEO}, and FOO is dropped.
                            HashSet<String> adzCodes = tempSharedCachePoolCode.get(poolCode);
                            if (adzCodes == null) {
                                adzCodes = new HashSet<>();
                                adzCodes.add(AdzManager.getInstance().convertShare8AdzCode(poolCode));
                                tempSharedCachePoolCode.put(poolCode, adzCodes);
                            }
                            adzCodes.add(adz.getZkey());
                            baseConfig.sharedCachePoolCode.add(poolCode);
                        }
                    }
                }
            }

        }

        if (TextUtils.equals(ADS_CODE_INTERSTITAL, adz.getZkey())) {
            // Records whether the INTERSTITAL zone opted into the INTERSTITAL8 pool. loadAdzConfig
            // checks this before registering child ids for INTERSTITAL8 zones handled later in the
            // pass.
            isInters8ShareConfigured = baseConfig.sharedCachePoolCode.contains(ADS_CODE_INTERSTITAL8);
        }

        if (TextUtils.equals(ADS_CODE_VIDEO, adz.getZkey())) {
            // Same for VIDEO and VIDEO8.
            isVideo8ShareConfigured = baseConfig.sharedCachePoolCode.contains(ADS_CODE_VIDEO8);
        }

        LogUtil.LogDByDebug(" Zkey " + adz.getZkey() + " sharedCachePoolCode " + baseConfig.sharedCachePoolCode + " isInters8ShareConfigured " + isInters8ShareConfigured + " isVideo8ShareConfigured " + isVideo8ShareConfigured);

    }

    /**
     * Rename_Network holds groups separated by ";", and each group is split on "," and passed
     * separately to MaxNetworkUtils. For example, "a,b;c,d" makes two calls, and empty groups such
     * as in "a,b;;c" are skipped. This runs once per zone, so each zone carrying the param repeats
     * the calls.
     */
    private void parsingOnlineNetworkNames(HashMap<String, String> customParams) {
        if (customParams == null || customParams.isEmpty()) {
            return;
        }
        String networkNames = customParams.get("Rename_Network");
        if (TextUtils.isEmpty(networkNames)) {
            return;
        }

        String[] splitArray = networkNames.split(";");
        if (splitArray.length < 1) {
            return;
        }

        for (String networks : splitArray) {
            if (TextUtils.isEmpty(networks)) {
                continue;
            }
            String[] networkNameArray = networks.split(",");
            MaxNetworkUtils.setOnlineNetworkNames(networkNameArray);
        }
    }

    //竞败价格数据处理
    private void parsingPriceConfig(Adzs adz, AdzBaseConfig baseConfig) {
        // Each entry's value is a JSON object with a rate and an outlierList. Operator 7 appends
        // its comma-separated values as invalid prices, and operator 1 sets the max price, the
        // last one seen winning. Other operators are ignored. Bad JSON, or a max price that is not
        // a number, throws before the put, so that key gets no filter at all.
        HashMap<String, String> ruleMap = adz.getOutlierRuleMap();
        if (ruleMap == null || ruleMap.isEmpty()) {
            return;
        }
        Set<String> keys = ruleMap.keySet();
        for (String key : keys) {
            String rule = ruleMap.get(key);
            if (TextUtils.isEmpty(rule)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(rule);
                PriceFilterConfig config = new PriceFilterConfig();
                config.setRate(json.optDouble("rate", 0));
                JSONArray outlierJsonArray = json.optJSONArray("outlierList");
                if (outlierJsonArray != null) {
                    for (int i = 0; i < outlierJsonArray.length(); i++) {
                        JSONObject obj = outlierJsonArray.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        int operator = obj.optInt("operator");
                        String value = obj.optString("value");
                        switch (operator) {
                            case 7:
                                if (!TextUtils.isEmpty(value)) {
                                    String[] splitArray = value.split(",");
                                    List<String> list = Arrays.asList(splitArray);
                                    config.getInvalidPrice().addAll(list);
                                }
                                break;
                            case 1:
                                if (!TextUtils.isEmpty(value)) {
                                    double price = Double.parseDouble(value);
                                    config.setMaxPrice(price);
                                }
                                break;
                        }
                    }
                }
                baseConfig.priceFilterMap.put(key, config);

            } catch (Exception e) {
            }

        }
    }


    /**
     * 将下发的字符串json bean 转成 配置 map
     */
    public Map<String, AdzBaseConfig> jsonBeanToConfig(AdzConfig adzConfig) {

        Map<String, AdzBaseConfig> configMap = new HashMap<>();

        // With no config or app id, policies are cleared and null is returned rather than an empty
        // map, so callers must handle null.
        if (null == adzConfig || TextUtils.isEmpty(adzConfig.getAppId())) {
            AdQualityPolicyProvider.clear();
            return null;
        }
        saveGlobalConfigParam(adzConfig);
        HashSet<String> adVantaSet = new HashSet<>();
        // Per-union-id child maps are cleared before zones register into them again.
        AdzManager.getInstance().clearVirIds();
        HashMap<String, HashSet<String>> sharedCachePoolCodes = new HashMap<>();
        if (adzConfig.getAdzs() != null) {
            // Flags are reset per pass. Zones are handled in list order, so INTERSTITAL must come
            // before INTERSTITAL8 for its pool choice to take effect. A repeated zone key
            // overwrites the earlier config in the map.
            isInters8ShareConfigured = true;
            isVideo8ShareConfigured = true;
            for (Adzs adz : adzConfig.getAdzs()) {
                AdzBaseConfig baseConfig = loadAdzConfig(adz, adzConfig.getAdmobAppid(), adVantaSet, sharedCachePoolCodes);

                if (null != baseConfig) {
                    configMap.put(adz.getZkey(), baseConfig);
                }
            }
        }
        AdQualityPolicyProvider.updatePoliciesFromAdzs(adzConfig.getAdzs());
        //检查sharedCachePoolCode进行修正
        checkSharedCachePoolCode(configMap, sharedCachePoolCodes);
        AdzManager.getInstance().setIntVideoShareCachePools(sharedCachePoolCodes);
        AdzManager.getInstance().setAdVantaSet(adVantaSet);
        //解析的屏蔽活动配置一次性处理
        parsingProhibitedConfig(configMap);
        parsingBlockAdConfig(configMap);
        return configMap;

    }

    /**
     * Builds one zone config. The subclass and its type fields are chosen by zone type and key,
     * and so is whether child ids get registered. Common fields and custom params are then copied,
     * waterfall entries are ordered by priority, bidding entries are collected, test platforms are
     * filtered, and each platform id is registered with BaseSdkAdapter. It also adds to the shared
     * adVantaSet and pool map passed in.
     */
    private AdzBaseConfig loadAdzConfig(Adzs adz, String admobAppId, HashSet<String> adVantaSet, HashMap<String, HashSet<String>> tempSharedCachePoolCode) {

        AdzBaseConfig baseConfig;
        // Only the 8-group interstitial and video branches can leave this false. Every other
        // branch sets it to true.
        boolean needParseChildIds = false;
        int adzType = adz.getZoneType();
        String zKey = adz.getZkey();
        if (adzType == ADS_TYPE_BANNER) {
            baseConfig = new BannerAdzConfig();
            BannerAdzConfig config = (BannerAdzConfig) baseConfig;
            // bannerType is 2 for BANNER3, 1 for BANNER2, 0 for BANNER and 9 for any other banner
            // key. Only BANNER2 and BANNER3 take spaceTime and interOtherItst.
            if (TextUtils.equals(zKey, ADS_CODE_BANNER3)) {
                config.spaceTime = adz.getSpaceTime();
                config.interOtherItst = adz.getInterOtherItst();
                config.banShowInterTime = adz.getBanShowInterTime();
                config.bannerType = 2;
            } else if (TextUtils.equals(zKey, ADS_CODE_BANNER2)) {
                config.spaceTime = adz.getSpaceTime();
                config.interOtherItst = adz.getInterOtherItst();
                config.bannerType = 1;
            } else if (TextUtils.equals(zKey, ADS_CODE_BANNER)) {
                config.bannerType = 0;
            } else {
                config.bannerType = 9;
            }
            config.closeBtn = adz.getCloseBtn();
            config.banRefreshTime = adz.getBanRefreshTime();
            config.ecpmBannerList = adz.getEcpmBanner();
            config.banCloseTime = adz.getBanCloseTime();
            // A negative advance time is clamped to 0.
            config.bidAdvanceTime = Math.max(adz.getBidAdvanceTime(), 0.0);
            needParseChildIds = true;
        } else if (adzType == ADS_TYPE_INTERS) {
            baseConfig = new InterstitialAdzConfig();
            InterstitialAdzConfig config = (InterstitialAdzConfig) baseConfig;
            // playinters is 3 for INTERSTITAL5, 2 for INTERSTITAL4, 1 for INTERSTITAL2/3, 0 for
            // INTERSTITAL and 8 for any key containing INTERSTITAL8. All other keys get 9. The
            // exact-match branches come first, so INTERSTITAL8 reaches only the contains test.
            if (TextUtils.equals(zKey, ADS_CODE_INTERSTITAL5)) {
                config.playinters = 3;
                config.interOtherItst = adz.getInterOtherItst();
                needParseChildIds = true;
            } else if (TextUtils.equals(zKey, ADS_CODE_INTERSTITAL4)) {
                config.playinters = INTERSTITAL4_FLAG;
                config.interOtherItst = adz.getInterOtherItst();
                needParseChildIds = true;
            } else if (TextUtils.equals(zKey, "INTERSTITAL2") || TextUtils.equals(zKey, "INTERSTITAL3")) {
                config.playinters = 1;
                needParseChildIds = true;
            } else if (TextUtils.equals(zKey, ADS_CODE_INTERSTITAL)) {
                config.playinters = 0;
                needParseChildIds = true;
            } else if (!TextUtils.isEmpty(zKey) && zKey.contains(ADS_CODE_INTERSTITAL8)) {
                int reqOpzRule = adz.getReqOpzRule();
                // All three must hold. The raw rule is tested, so a zone configured with 666 does
                // not qualify even though reqOpzRule is stored as 777 below. The flag reflects the
                // INTERSTITAL zone only if that zone was already handled in this pass.
                needParseChildIds = isInters8ShareConfigured && reqOpzRule == 777 && adz.getJhType() == CUSTOM_ADZ_UNION_TYPE;
                config.playinters = 8;
                baseConfig.groupType = adz.getGroupType();
                baseConfig.floorPrice = adz.getFloorPrice();
                baseConfig.reqinter = adz.getReqInter();
                baseConfig.retryTimes = adz.getRetryTimes();
            } else {
                config.playinters = 9;
                needParseChildIds = true;
            }
            config.countDown = adz.getCountDown();
            baseConfig.reqInterTime = adz.getReqInterTime();
            parsingDelayRequestConfig(adz, config, GsonUtils.getInstance());
        } else if (adzType == ADS_TYPE_SPLASH) {
            baseConfig = new SplashAdzConfig();
            SplashAdzConfig config = (SplashAdzConfig) baseConfig;
            config.skipBtn = adz.getSplaClickSkip();
            config.showMaxTime = adz.getSplaMaxShowTm();
            // hotsplash is 1 for SPLASH2, 0 for SPLASH and 9 otherwise.
            if (TextUtils.equals(zKey, ADS_CODE_SPLASH2)) {
                config.hotsplash = 1;
            } else if (TextUtils.equals(zKey, ADS_CODE_SPLASH)) {
                config.hotsplash = 0;
            } else {
                config.hotsplash = 9;
            }
            needParseChildIds = true;
        } else if (adzType == ADS_TYPE_NATIVE) {
            // NATIVE_OVER, NATIVE and NATIVE_BIG each get their own subclass, and other native
            // keys get the base class. Game callback params are filled only for NATIVE with jhType
            // 1.
            if (TextUtils.equals(zKey, ADS_CODE_NATIVE_OVER)) {
                baseConfig = new NativeAdzConfig();
            } else if (TextUtils.equals(zKey, ADS_CODE_NATIVE)) {
                baseConfig = new CallbackAdzConfig();
                if (adz.getJhType() == 1) {
                    parsingCallBackGameParams(adz, (CallbackAdzConfig) baseConfig, admobAppId);
                }
            } else if (TextUtils.equals(zKey, ADS_CODE_NATIVE_BIG)) {
                baseConfig = new ShowRefreshAdzConfig();
                ((ShowRefreshAdzConfig) baseConfig).showRefreshTime = adz.getBanRefreshTime();
            } else {
                baseConfig = new AdzBaseConfig();
            }
            needParseChildIds = true;
        } else if (adzType == ADS_TYPE_VIDEO) {
            baseConfig = new RewardAdzConfig();
            RewardAdzConfig config = (RewardAdzConfig) baseConfig;
            config.closeBtn = adz.getCloseBtn();
            baseConfig.reqInterTime = adz.getReqInterTime();
            // videotype is 3 for VIDEO4, 2 for VIDEO3, 1 for VIDEO2, 0 for VIDEO and 8 for keys
            // containing VIDEO8, with the same three-part condition as INTERSTITAL8. Other keys
            // get 9.
            if (TextUtils.equals(zKey, "VIDEO4")) {
                config.videotype = 3;
                needParseChildIds = true;
            } else if (TextUtils.equals(zKey, ADS_CODE_VIDEO3)) {
                config.videotype = 2;
                needParseChildIds = true;
            } else if (TextUtils.equals(zKey, ADS_CODE_VIDEO2)) {
                config.videotype = 1;
                needParseChildIds = true;
            } else if (TextUtils.equals(zKey, ADS_CODE_VIDEO)) {
                config.videotype = 0;
                needParseChildIds = true;
            } else if (!TextUtils.isEmpty(zKey) && zKey.contains(ADS_CODE_VIDEO8)) {
                int reqOpzRule = adz.getReqOpzRule();

                needParseChildIds = isVideo8ShareConfigured && reqOpzRule == 777 && adz.getJhType() == CUSTOM_ADZ_UNION_TYPE;
                config.videotype = 8;
                baseConfig.groupType = adz.getGroupType();
                baseConfig.floorPrice = adz.getFloorPrice();
                baseConfig.reqinter = adz.getReqInter();
                baseConfig.retryTimes = adz.getRetryTimes();
            } else {
                config.videotype = 9;
                needParseChildIds = true;
            }
        } else if (adzType == ADS_TYPE_ICON) {
            baseConfig = new NativeDrawAdzConfig();
            needParseChildIds = true;
        } else {
            baseConfig = new AdzBaseConfig();
            needParseChildIds = true;
        }

        baseConfig.adzType = adz.getZoneType();
        baseConfig.adzCode = adz.getZkey();
        baseConfig.adzId = adz.getAdzId();
        baseConfig.adzUnionType = adz.getJhType();
        baseConfig.adzUnionIdVals = adz.getJhId();
        baseConfig.adzRefreshVer = adz.getAdzVer();
        baseConfig.adSize = adz.getZoneSize();
        baseConfig.acceptType = adz.getAcceptType();
        baseConfig.skipOutTime = adz.getRotaTimeout();
        baseConfig.reqOutTime = adz.getReqTimeout();
        baseConfig.spaceTime = adz.getSpaceTime();
        baseConfig.delayTime = adz.getDelayTime();
        baseConfig.dayDelayTime = adz.getDayDelayTime();
        // Rule 666 is stored as 777, so downstream checks such as isClusterReqRule treat both
        // alike.
        if (adz.getReqOpzRule() == 666) {
            baseConfig.reqOpzRule = 777;
        } else {
            baseConfig.reqOpzRule = adz.getReqOpzRule();
        }
        baseConfig.admobPlatVirIds = adz.getVirIds();
        baseConfig.priority = adz.getPriority();
        baseConfig.timesLimit = adz.getTimesLimit();
        baseConfig.setId = adz.getSetId();
        baseConfig.flowGroupId = adz.getFlowGroupId();
        baseConfig.rotaId = adz.getRotaId();
        baseConfig.adzReserved = adz.getAdzReserved();
        baseConfig.setReserved = adz.getSetReserved();
        baseConfig.flowGroupReserved = adz.getFlowGroupReserved();
        baseConfig.rotaReserved = adz.getRotaReserved();
        baseConfig.customReqTiming = adz.getCustomReqTiming();
        baseConfig.admobMediationAutoInit = adz.getAdmobMediationAutoInit();
        baseConfig.showOutTime = adz.getShowOutTime();
        //后台配置的竞败价格
        parsingPriceConfig(adz, baseConfig);
        // Must come before parsingOnlineNetworkNames and the int1/int4 parsers, which read these
        // params.
        parsingCustomParams(adz.getCustomParam(), baseConfig.customParams, GsonUtils.getInstance());
        parsingOnlineNetworkNames(baseConfig.customParams);
        //解析插屏间隔时间
        parsingInt4Params(adz, baseConfig, GsonUtils.getInstance());
        parsingInt1Params(adz, baseConfig, GsonUtils.getInstance());
        //adx超级池混排融合
        setSharedCachePoolCode(adz, baseConfig, tempSharedCachePoolCode);
        //用户总价值组配置
        if (adz.getUserValueGroup() != null) {
            baseConfig.timeLimit = adz.getUserValueGroup().getTimeLimit();
            baseConfig.timesShow = adz.getUserValueGroup().getTimesLimit();
            baseConfig.resetPeriod = adz.getUserValueGroup().getResetPeriod();
            List<String> ecpmLevels = adz.getUserValueGroup().getEcpmLevels();
            // A missing level list becomes empty. None of these four fields are touched when the
            // zone has no user value group.
            if (null == ecpmLevels) {
                ecpmLevels = new ArrayList<>();
            }
            baseConfig.ecpmLevels = ecpmLevels;
        }
        if (baseConfig.admobPlatVirIds != null) {//admob、max、irc平台处理
            // Maps the union type to a representative platform id that getJhTypeByPlatId maps back
            // to the same type. Other union types keep 0, so setErrorPlatJhMainPlatConfig returns
            // early, and child configs land only in the per-union-id map.
            int platformId = 0;
            //jhType  映射 platformId
            if (baseConfig.adzUnionType == 1) {
                platformId = 108;
            } else if (baseConfig.adzUnionType == 3) {
                platformId = 760;
            } else if (baseConfig.adzUnionType == 5) {
                platformId = 734;
            } else if (baseConfig.adzUnionType == 6) {
                platformId = 744;
            } else if (baseConfig.adzUnionType == 581) {
                platformId = 393;
            }

            // Zone-level vir ids go first. Waterfall and bidding entries below register theirs
            // under the same rule, and a later entry with the same key replaces an earlier one.
            if (needParseChildIds) {
                setInhouseAdmobMaxChildConfig(baseConfig, baseConfig.admobPlatVirIds, platformId,
                        baseConfig.adzUnionIdVals, adVantaSet);
                //设置jhType类型的广告平台信息
                setErrorPlatJhMainPlatConfig(baseConfig, platformId, baseConfig.adzUnionIdVals);
            }

        }

        List<AdPlatDistribConfig> adPlatList = new ArrayList<>();
        List<AdPlatDistribConfig> outAdPlatList = new ArrayList<>();
        if (adz.getIdsInfo() != null) {//普通平台配置信息
            // Scanning priorities 1 to 198 emits entries in ascending priority. Equal priorities
            // keep source order, and entries with a priority outside that range are dropped. For
            // example, priorities [3, 1, 3] give the 1, then the first 3, then the second 3.
            for (int priority = 1; priority < 199; priority++) {
                for (IdsInfo idsInfo : adz.getIdsInfo()) {
                    if (idsInfo.getPriority() == priority) {
                        AdPlatDistribConfig configIds = new AdPlatDistribConfig();
                        configIds.platId = idsInfo.getPlatformId();//当前平台一级id
                        // Any platform in the 521 family marks the zone as having offline ads.
                        if (configIds.platId == 521 || configIds.platId / 100 == 521) {
                            baseConfig.hasOfflineAds = true;
                        }
                        boolean isAdVanta = false;
                        // Id values of platforms in the 998 family are collected into the shared
                        // adVantaSet across zones.
                        if (configIds.platId == 998 || (configIds.platId / 100) == 998) {
                            isAdVanta = true;
                        }
                        if (isAdVanta) {
                            adVantaSet.add(idsInfo.getIdVals());
                        }
                        configIds.adzPlat = idsInfo.getAdzPlat();//广告平台id
                        configIds.adIdVals = idsInfo.getIdVals();
                        configIds.priority = idsInfo.getPriority();
                        configIds.percent = idsInfo.getPercent();
                        configIds.groupId = idsInfo.getGroupId();
                        configIds.reqInter = idsInfo.getReqInter();
                        configIds.banShowTime = idsInfo.getBanShowTime();
                        configIds.vSplaShowTm = idsInfo.getvSplaShowTm();
                        configIds.timesLimit = idsInfo.getTimesLimit();
                        configIds.clickAreaLegal = idsInfo.getClickAreaLegal();
                        configIds.doublePop = idsInfo.getDoublePop();
                        configIds.clsbtnPosition = idsInfo.getClsBtnPosition();
                        configIds.clsbtnSize = idsInfo.getClsBtnSize();
                        configIds.ensure = idsInfo.getEnsure();//0 参与瀑布流，1 保底位
                        configIds.floorBidGroup = idsInfo.getFloorBidGroup();
                        configIds.initBidGroup = idsInfo.getInitBidGroup();
                        configIds.maxReqFailTimes = idsInfo.getMaxReqFailTimes();
                        configIds.retryTimes = idsInfo.getRetryTimes();
                        configIds.admobPlatVirIds = idsInfo.getVirIds();
                        configIds.price = idsInfo.getPrice();
                        configIds.rate = idsInfo.getRate();
                        configIds.currency = idsInfo.getCurrency();
                        int closeAutoRetry = idsInfo.getCloseAutoRetry();
                        configIds.closeAutoRetry = closeAutoRetry;
                        // ensure 0 puts the entry in the waterfall and 1 in the fallback list.
                        // Other values join neither list, although child ids below are still
                        // registered. Fields set after the add still reach the listed object,
                        // because the list holds the same reference.
                        if (configIds.ensure == 0) {
                            adPlatList.add(configIds);
                        } else if (configIds.ensure == 1) {
                            outAdPlatList.add(configIds);
                        }
                        configIds.rotaTimeout = idsInfo.getRotaTimeout();//获取平台超时时间
                        configIds.showOutTime = idsInfo.getShowTimeOut();//展示平台超时
                        parsingWfPlatCustomParams(idsInfo, configIds, GsonUtils.getInstance());

                        if (configIds.admobPlatVirIds != null) {
                            if (needParseChildIds) {
                                //返回jhType类型的配置
                                setInhouseAdmobMaxChildConfig(baseConfig, configIds.admobPlatVirIds,
                                        configIds.platId, configIds.adIdVals, adVantaSet);
                                setErrorPlatJhMainPlatConfig(baseConfig, configIds.platId, configIds.adIdVals);
                            }
                        }

                    }
                }
            }
        }

        //维度测试渠道过滤
        TestPlatFilter.getInstance().filterWfTestPlat(adPlatList);
        TestPlatFilter.getInstance().filterWfTestPlat(outAdPlatList);

        // Both lists are stored only after test-platform filtering. The fallback list is assigned
        // further down, together with the bidding list.
        baseConfig.adPlatDistribConfigs = adPlatList;
        baseConfig.bidTimeOut = adz.getBidTimeOut();
        // Unlike the waterfall, every bidding entry is kept in source order whatever its priority.
        // A floor price that does not convert becomes 0.0.
        List<PlatformConfig> bidPlatList = new ArrayList<>(); //竞价策略
        if (adz.getBidIdsInfos() != null) {//竞价平台配置信息
            for (BidIdsInfo bidIdsInfo : adz.getBidIdsInfos()) {
                PlatformConfig configIds = new PlatformConfig();
                configIds.platformId = bidIdsInfo.getPlatformId();//当前平台一级id
                configIds.adzPlat = bidIdsInfo.getAdzPlat();//广告平台id
                configIds.reqInter = bidIdsInfo.getReqInter();
                configIds.adIdVals = bidIdsInfo.getIdVals();//id
                configIds.adzType = baseConfig.adzType;
                configIds.rate = bidIdsInfo.getRate();
                double floorPrice = PriceFormatter.toDouble(bidIdsInfo.getFloorPrice(), 0.0);
                configIds.floorPrice = floorPrice; //底价
                configIds.platVirIds = bidIdsInfo.getVirIds();
                configIds.showTimeOut = bidIdsInfo.getShowTimeOut();//展示平台超时
                configIds.timesLimit = bidIdsInfo.getTimesLimit();
                configIds.openRtb = bidIdsInfo.getOpenRtb();
                configIds.materialType = bidIdsInfo.getMaterialType();
                configIds.platType = bidIdsInfo.getPlatType();
                configIds.sharePercent = bidIdsInfo.getSharePercent();
                int closeAutoRetry = bidIdsInfo.getCloseAutoRetry();
                configIds.closeAutoRetry = closeAutoRetry;
                parsingBiddingPlatCustomParams(bidIdsInfo, configIds, GsonUtils.getInstance(), baseConfig);
                if (configIds.platVirIds != null) {
                    if (needParseChildIds) {
                        setInhouseAdmobMaxChildConfig(baseConfig, configIds.platVirIds,
                                configIds.platformId, configIds.adIdVals, adVantaSet);
                        setErrorPlatJhMainPlatConfig(baseConfig, configIds.platformId, configIds.adIdVals);
                    }
                }
                bidPlatList.add(configIds);
            }
        }
        //维度平台测试的渠道过滤
        TestPlatFilter.getInstance().filterBidTestPlat(bidPlatList);
        // Replaces any earlier bidding list with the filtered one.
        baseConfig.bidPlatVirIds = bidPlatList;
        baseConfig.outAdPlatDistribConfigs = outAdPlatList;

        // Runs after filtering, so platforms removed as test platforms are not registered with
        // BaseSdkAdapter.
        for (AdPlatDistribConfig adPlat : baseConfig.adPlatDistribConfigs) {
            //遍历广告配置
            BaseSdkAdapter.getInstance().setConfigPlatIdApp(adPlat.platId, adPlat.adIdVals, baseConfig);
        }

        for (AdPlatDistribConfig adPlat : baseConfig.outAdPlatDistribConfigs) {
            //遍历保底配置
            BaseSdkAdapter.getInstance().setConfigPlatIdApp(adPlat.platId, adPlat.adIdVals, baseConfig);
        }

        for (PlatformConfig src : baseConfig.bidPlatVirIds) {
            //遍历竞价配置
            BaseSdkAdapter.getInstance().setConfigPlatIdApp(src.platformId, src.adIdVals, baseConfig);
        }

        return baseConfig;
    }

    /**
     * Chooses the union id by jhType, using the last-field rule for types 5, 6 and 581 and the
     * first field otherwise. It then gets or creates AdzManager's map for that id. Each child with
     * a usable key is stored there and in the per-type map matching jhType. A child with an empty
     * key is skipped. Unknown platform ids (jhType -1) reach only the union map.
     */
    private void setInhouseAdmobMaxChildConfig(AdzBaseConfig baseConfig, List<VirIds> subPlatformIds, int platId, String adIds, HashSet<String> adVantaSet) {
        if (subPlatformIds == null || subPlatformIds.isEmpty()) {
            return;
        }
        int jhTypeByPlatId = getJhTypeByPlatId(platId);
        String unionId;
        if (jhTypeByPlatId != 5 && jhTypeByPlatId != 6 &&
                jhTypeByPlatId != 581) {
            unionId = getUnionId(adIds);
        } else {
            unionId = getIrsUnionId(adIds);
        }
        Map<String, AdzInfo> virIds = AdzManager.getInstance().getVirIds(unionId);
        if (virIds == null) {
            virIds = new HashMap<>();
            AdzManager.getInstance().putVirIds(unionId, virIds);
        }
        for (VirIds platformIds : subPlatformIds) {
            String virIdKey = getVirIdKey(platformIds, baseConfig);
            if (TextUtils.isEmpty(virIdKey)) {
                continue;
            }
            AdzInfo dauChildConfig = getDauChildConfig(baseConfig, platId, platformIds);
            if (jhTypeByPlatId == 1) {
                AdzManager.getInstance().admobChildConfigs.put(virIdKey, dauChildConfig);
            } else if (jhTypeByPlatId == 3) {
                AdzManager.getInstance().maxChildConfigs.put(virIdKey, dauChildConfig);
            } else if (jhTypeByPlatId == 5) {
                AdzManager.getInstance().ironsourceChildConfigs.put(virIdKey, dauChildConfig);
            } else if (jhTypeByPlatId == 6) {
                AdzManager.getInstance().tradplusChildConfigs.put(virIdKey, dauChildConfig);
                // For type 6, a child in the 760 family also gets a second copy with platformId
                // 805, stored under the key plus "805". For example, "abc" also yields "abc805".
                if (isSpecialPlatform(platformIds.getPlatformId(), 760)) {
                    AdzInfo dauChildConfig2 = getDauChildConfig(baseConfig, platId, platformIds);
                    dauChildConfig2.platformId = 805;
                    virIds.put(virIdKey + "805", dauChildConfig2);
                    AdzManager.getInstance().tradplusChildConfigs.put(virIdKey + "805", dauChildConfig2);
                }
            } else if (jhTypeByPlatId == 581) {
                AdzManager.getInstance().pangleChildConfigs.put(virIdKey, dauChildConfig);
            }

            virIds.put(virIdKey, dauChildConfig);

            // A child in the 820 family writes its raw vir id onto the zone. With several such
            // children, the last one wins.
            if (platformIds.getPlatformId() == 820 || (platformIds.getPlatformId() / 100) == 820) {
                //配置amazon ids
                baseConfig.amazonIds = platformIds.getVirId();
            }

            // Children in the 998 family add their vir id to the shared adVantaSet, just as
            // waterfall entries in that family do.
            if (platformIds.getPlatformId() == 998 || (platformIds.getPlatformId() / 100) == 998) {
                adVantaSet.add(platformIds.getVirId());
            }

        }
    }


    /**
     * 主平台，映射jhType类型广告平台数据
     */
    private void setErrorPlatJhMainPlatConfig(AdzBaseConfig baseConfig, int pPlatId, String adIds) {

        // Needs ids, a config and a non-zero platform id. The zone-level call passes 0 for
        // unmapped union types and so stops here.
        if (TextUtils.isEmpty(adIds) || baseConfig == null || pPlatId == 0) {
            return;
        }

        int jhTypeByPlatId = getJhTypeByPlatId(pPlatId);
        String unionId;
        if (jhTypeByPlatId != 5 && jhTypeByPlatId != 6 &&
                jhTypeByPlatId != 581) {
            unionId = getUnionId(adIds);
        } else {
            unionId = getIrsUnionId(adIds);
        }

        // Placeholder entry with fixed platformId 404, adzPlat 588, bidding 0 and showTimeOut 2,
        // carrying the zone's identifiers. The union id is picked by the same jhType rule as
        // setInhouseAdmobMaxChildConfig.
        AdzInfo errorMainPlat = new AdzInfo();
        errorMainPlat.virId = "";
        errorMainPlat.adzId = baseConfig.adzId;
        errorMainPlat.adzType = baseConfig.adzType;
        errorMainPlat.adzCode = baseConfig.adzCode;
        errorMainPlat.adzUnionType = baseConfig.adzUnionType;
        errorMainPlat.timesLimit = baseConfig.timesLimit;
        errorMainPlat.pPlatId = pPlatId;
        errorMainPlat.platformId = 404;
        errorMainPlat.adzPlat = 588;
        errorMainPlat.bidding = 0;
        errorMainPlat.setId = baseConfig.setId;
        errorMainPlat.flowGroupId = baseConfig.flowGroupId;
        errorMainPlat.rotaId = baseConfig.rotaId;
        errorMainPlat.adzReserved = baseConfig.adzReserved;
        errorMainPlat.setReserved = baseConfig.setReserved;
        errorMainPlat.flowGroupReserved = baseConfig.flowGroupReserved;
        errorMainPlat.rotaReserved = baseConfig.rotaReserved;
        errorMainPlat.showTimeOut = 2;
        if (baseConfig instanceof InterstitialAdzConfig) {
            InterstitialAdzConfig adzConfig = (InterstitialAdzConfig) baseConfig;
            errorMainPlat.playinters = adzConfig.playinters;
        }
        // Keyed by the union id repeated twice; for example "abc" becomes "abcabc". There is one
        // entry per union id, so the last zone or platform registering it wins.
        AdzManager.getInstance().errorMainConfigs.put(unionId + unionId, errorMainPlat);
    }


    /**
     * Serializes the whole assembled config, zones included, with Gson and hands the JSON to
     * AdzJsonStore.saveAssetsFile.
     */
    private void writeAdzConfig(AdzConfig adzConfig, Context context) {
        log("writeAdzConfig adzConfig : " + adzConfig);
        String jsonStr = GsonUtils.getInstance().toJson(adzConfig);
        AdzJsonStore.getInstance().saveAssetsFile(jsonStr, context);
    }
}

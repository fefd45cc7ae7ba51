/*
 * Holds one ad slot's settings as read from config JSON: scalar timing and limit values, the
 * waterfall list idsInfo, the bidder list bidIdsInfos, virtual ids, eCPM banner steps and a nested
 * UserValueGroup. Values come in through field population and go out through getters. customParam
 * is the only field with a setter, so it is the one value that can be replaced after parsing.
 * Field initializers act as the defaults for keys the JSON omits, as long as the parser runs the
 * implicit no-arg constructor. Collection and nested-object fields have no initializer and stay
 * null when omitted.
 */
package gson.config.bean.local;

import java.util.HashMap;
import java.util.List;

/**
 * One ad slot of the config (zkey "BANNER", "INTERSTITAL", "VIDEO" …): its timing, its waterfall
 * (idsInfo) and bidders (bidIdsInfos), and its custom params as JSON.
 */
public class Adzs {
    /**
     * String fields here start as "" rather than null, so an omitted key reads back as empty text.
     */
    private String zkey = "";
    /**
     * zoneType and priority start at -1, while most int fields start at 0.
     */
    private int zoneType = -1;
    private String adzId = "";
    private int jhType;
    private String jhId = "";
    private int adzVer;
    private int zoneSize;
    private int acceptType;
    /**
     * Non-zero defaults such as rotaTimeout 2 and reqTimeout 8 apply only when the key is left
     * out; a key sent as 0 overrides them.
     */
    private double rotaTimeout = 2;
    private double reqTimeout = 8;
    private double spaceTime;
    private double delayTime;
    private double dayDelayTime;
    private int reqOpzRule;
    /**
     * virIds is null, not empty, when the config has no such key, so callers check for null before
     * iterating.
     */
    private List<VirIds> virIds;
    private int priority = -1;
    /**
     * timesLimit is kept as raw comma-separated text, "0,0,0,0" by default; nothing here splits
     * it.
     */
    private String timesLimit = "0,0,0,0";
    private int setId;
    private int flowGroupId;
    private int rotaId;
    private String adzReserved = "";
    private String setReserved = "";
    private String flowGroupReserved = "";
    private String rotaReserved = "";
    private int customReqTiming;
    private int admobMediationAutoInit;
    private int showOutTime = 2;
    /**
     * outlierRuleMap is a plain String-to-String HashMap and is null when the key is absent.
     */
    private HashMap<String, String> outlierRuleMap;
    private String customParam = "";
    private String itstShowIntervalRange = "";
    private String sharedCachePoolCode = "";
    private UserValueGroup userValueGroup;
    /**
     * idsInfo and bidIdsInfos keep the order of their JSON arrays, and both are null when their
     * key is missing.
     */
    private List<IdsInfo> idsInfo;
    private List<BidIdsInfo> bidIdsInfos;
    private double bidTimeOut = 10;
    private int closeBtn;
    private double banRefreshTime = 30;
    private List<EcpmBanner> ecpmBanner;
    private double banCloseTime = 60;
    private double bidAdvanceTime = 10;
    private double interOtherItst;
    private double banShowInterTime;
    private double countDown = 5;
    private double reqInterTime = 60;
    private String delayReqConfig = "";
    private int groupType = 1;
    private double floorPrice;
    private int reqInter = 2;
    private int retryTimes;
    private int splaClickSkip = 1;
    private double splaMaxShowTm = 5;
    private String adQualityWeightConfig = "";

    public String getZkey() {
        return zkey;
    }

    public int getZoneType() {
        return zoneType;
    }

    public String getAdzId() {
        return adzId;
    }

    public int getJhType() {
        return jhType;
    }

    public String getJhId() {
        return jhId;
    }

    public int getAdzVer() {
        return adzVer;
    }

    public int getZoneSize() {
        return zoneSize;
    }

    public int getAcceptType() {
        return acceptType;
    }

    public double getRotaTimeout() {
        return rotaTimeout;
    }

    public double getReqTimeout() {
        return reqTimeout;
    }

    public double getSpaceTime() {
        return spaceTime;
    }

    public double getDelayTime() {
        return delayTime;
    }

    public double getDayDelayTime() {
        return dayDelayTime;
    }

    public int getReqOpzRule() {
        return reqOpzRule;
    }

    public List<VirIds> getVirIds() {
        return virIds;
    }

    public int getPriority() {
        return priority;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public int getSetId() {
        return setId;
    }

    public int getFlowGroupId() {
        return flowGroupId;
    }

    public int getRotaId() {
        return rotaId;
    }

    public String getAdzReserved() {
        return adzReserved;
    }

    public String getSetReserved() {
        return setReserved;
    }

    public String getFlowGroupReserved() {
        return flowGroupReserved;
    }

    public String getRotaReserved() {
        return rotaReserved;
    }

    public int getCustomReqTiming() {
        return customReqTiming;
    }

    public int getAdmobMediationAutoInit() {
        return admobMediationAutoInit;
    }

    public int getShowOutTime() {
        return showOutTime;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's changes show up in this slot.
     */
    public HashMap<String, String> getOutlierRuleMap() {
        return outlierRuleMap;
    }

    public String getCustomParam() {
        return customParam;
    }

    public String getItstShowIntervalRange() {
        return itstShowIntervalRange;
    }

    public String getSharedCachePoolCode() {
        return sharedCachePoolCode;
    }

    public UserValueGroup getUserValueGroup() {
        return userValueGroup;
    }

    /**
     * Returns the stored list itself, so a caller that sorts or filters it in place changes the
     * slot's waterfall.
     */
    public List<IdsInfo> getIdsInfo() {
        return idsInfo;
    }

    public List<BidIdsInfo> getBidIdsInfos() {
        return bidIdsInfos;
    }

    public double getBidTimeOut() {
        return bidTimeOut;
    }

    public int getCloseBtn() {
        return closeBtn;
    }

    public double getBanRefreshTime() {
        return banRefreshTime;
    }

    public List<EcpmBanner> getEcpmBanner() {
        return ecpmBanner;
    }

    public double getBanCloseTime() {
        return banCloseTime;
    }

    public double getBidAdvanceTime() {
        return bidAdvanceTime;
    }

    public double getInterOtherItst() {
        return interOtherItst;
    }

    public double getBanShowInterTime() {
        return banShowInterTime;
    }

    public double getCountDown() {
        return countDown;
    }

    public double getReqInterTime() {
        return reqInterTime;
    }

    public String getDelayReqConfig() {
        return delayReqConfig;
    }

    public int getGroupType() {
        return groupType;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public int getReqInter() {
        return reqInter;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public int getSplaClickSkip() {
        return splaClickSkip;
    }

    public double getSplaMaxShowTm() {
        return splaMaxShowTm;
    }

    public String getAdQualityWeightConfig() {
        return adQualityWeightConfig;
    }

    /**
     * The user value group of the slot: show counts and eCPM levels over a reset period.
     */
    public static class UserValueGroup {
        /**
         * Read-only like its outer class; the whole group is null when the slot config has no
         * entry for it.
         */
        private double timeLimit;
        /**
         * Here timesLimit is an int, while the outer class keeps a field of the same name as
         * comma-separated text.
         */
        private int timesLimit;
        private double resetPeriod;
        /**
         * eCPM levels are kept as strings, so any numeric comparison needs parsing by the reader.
         */
        private List<String> ecpmLevels;

        public double getTimeLimit() {
            return timeLimit;
        }

        public int getTimesLimit() {
            return timesLimit;
        }

        public double getResetPeriod() {
            return resetPeriod;
        }

        public List<String> getEcpmLevels() {
            return ecpmLevels;
        }
    }

    /**
     * The only mutator on the slot, so it is the one value code can swap after parsing.
     */
    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }
}

/*
 * Carries one waterfall platform entry of a slot, filled from config JSON and read only through
 * getters. Its fields mix scheduling values (priority, groupId, retry counts), display values
 * (close button position and size, show times) and price data (price, rate, currency). The getters
 * return the fields directly, including the virIds list.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * A waterfall platform of a slot, as the config server sends it.
 */
public class IdsInfo {
    private int platformId;
    private int adzPlat;
    private String idVals = "";
    private int priority;
    private double percent;
    /**
     * groupId starts at 1, not 0, so an entry that omits it reads as group 1.
     */
    private int groupId = 1;
    private double reqInter;
    private double banShowTime;
    private double vSplaShowTm;
    private String timesLimit = "0,0,0,0";
    private int clickAreaLegal;
    private int doublePop;
    private int clsBtnPosition;
    /**
     * clsBtnSize is two-part comma-separated text, "0,0" by default.
     */
    private String clsBtnSize = "0,0";
    private int ensure;
    private int floorBidGroup;
    private int initBidGroup;
    /**
     * maxReqFailTimes and retryTimes are typed double although they hold counts, so a JSON 3 reads
     * back as 3.0.
     */
    private double maxReqFailTimes;
    private double retryTimes;
    private List<VirIds> virIds;
    private double price;
    /**
     * rate defaults to 7.15 as a double, while BidIdsInfo stores the same default as text;
     * currency defaults to "USD".
     */
    private double rate = 7.15;
    private String currency = "USD";
    private int closeAutoRetry;
    /**
     * rotaTimeout and showTimeOut are ints here, while the slot's rotaTimeout is a double.
     */
    private int rotaTimeout;
    private int showTimeOut = 2;
    private String customParam = "";

    public int getPlatformId() {
        return platformId;
    }

    public int getAdzPlat() {
        return adzPlat;
    }

    public String getIdVals() {
        return idVals;
    }

    public int getPriority() {
        return priority;
    }

    public double getPercent() {
        return percent;
    }

    public int getGroupId() {
        return groupId;
    }

    public double getReqInter() {
        return reqInter;
    }

    public double getBanShowTime() {
        return banShowTime;
    }

    public double getvSplaShowTm() {
        return vSplaShowTm;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public int getClickAreaLegal() {
        return clickAreaLegal;
    }

    public int getDoublePop() {
        return doublePop;
    }

    public int getClsBtnPosition() {
        return clsBtnPosition;
    }

    public String getClsBtnSize() {
        return clsBtnSize;
    }

    public int getEnsure() {
        return ensure;
    }

    public int getFloorBidGroup() {
        return floorBidGroup;
    }

    public int getInitBidGroup() {
        return initBidGroup;
    }

    public double getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    public double getRetryTimes() {
        return retryTimes;
    }

    public List<VirIds> getVirIds() {
        return virIds;
    }

    public double getPrice() {
        return price;
    }

    public double getRate() {
        return rate;
    }

    public String getCurrency() {
        return currency;
    }

    public int getCloseAutoRetry() {
        return closeAutoRetry;
    }

    public int getRotaTimeout() {
        return rotaTimeout;
    }

    public int getShowTimeOut() {
        return showTimeOut;
    }

    public String getCustomParam() {
        return customParam;
    }
}

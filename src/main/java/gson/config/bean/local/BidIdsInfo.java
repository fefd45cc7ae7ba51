/*
 * Carries one bidding platform entry of a slot, filled from config JSON and read only through
 * getters. List fields stay null when absent, while rate, floorPrice, showTimeOut and timesLimit
 * have non-zero defaults.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * A bidding platform of a slot, as the config server sends it.
 */
public class BidIdsInfo {
    private int platformId;
    private int adzPlat;
    private double reqInter;
    private String idVals = "";
    /**
     * rate and floorPrice are held as text here ("7.15" and "0"), whereas IdsInfo keeps rate as a
     * double, so readers must parse them.
     */
    private String rate = "7.15";
    private String floorPrice = "0";
    private List<VirIds> virIds;
    private int showTimeOut = 2;
    /**
     * Same comma-separated four-value text as the slot's timesLimit.
     */
    private String timesLimit = "0,0,0,0";
    private int openRtb;
    private int materialType;
    private int platType;
    private int sharePercent;
    private int closeAutoRetry;
    private String customParam = "";

    public int getPlatformId() {
        return platformId;
    }

    public int getAdzPlat() {
        return adzPlat;
    }

    public double getReqInter() {
        return reqInter;
    }

    public String getIdVals() {
        return idVals;
    }

    public String getRate() {
        return rate;
    }

    public String getFloorPrice() {
        return floorPrice;
    }

    public List<VirIds> getVirIds() {
        return virIds;
    }

    public int getShowTimeOut() {
        return showTimeOut;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public int getOpenRtb() {
        return openRtb;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getPlatType() {
        return platType;
    }

    public int getSharePercent() {
        return sharePercent;
    }

    public int getCloseAutoRetry() {
        return closeAutoRetry;
    }

    public String getCustomParam() {
        return customParam;
    }
}

/*
 * Holds one bidder's fields for a remote auction request. Each setter stores its value and returns
 * this, so calls chain, as BidFloorUtil does with setBidFloor(floor).setBidFloorCur("USD").
 * Strings start empty and numbers at zero, so a field that was never set reads as "" or 0 unless a
 * setter passed null. Only the platform id, zone tag and floor can be read back.
 */
package bidding;

/**
 * One bidder's part of a remote (S2S/BKS) auction request, filled by the adapter that bids.
 */
public class BidRequest {
    private String platId = "";
    private String adzTag = "";
    private String zKey = "";
    private int adzType;
    private String appId = "";
    private String placementId = "";
    private String token = "";
    private int instl;
    private String idVal = "";
    /**
     * BidFloorUtil sets this only when the floor is positive, so 0 means no floor was applied.
     */
    private double bidFloor;
    /**
     * BidFloorUtil always sets "USD" here together with the floor.
     */
    private String bidFloorCur = "";
    private boolean s2s_return_floor_price;
    private int materialType;
    private int openRtb;
    private long timestamp;
    private String sdkVer = "";

    public BidRequest setPlatId(String platId) {
        this.platId = platId;
        return this;
    }

    public BidRequest setAdzTag(String adzTag) {
        this.adzTag = adzTag;
        return this;
    }

    public BidRequest setzKey(String zKey) {
        this.zKey = zKey;
        return this;
    }

    public BidRequest setAdzType(int adzType) {
        this.adzType = adzType;
        return this;
    }

    public BidRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BidRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public BidRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public BidRequest setInstl(int instl) {
        this.instl = instl;
        return this;
    }

    public BidRequest setIdVal(String idVal) {
        this.idVal = idVal;
        return this;
    }

    public BidRequest setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
        return this;
    }

    public BidRequest setBidFloorCur(String bidFloorCur) {
        this.bidFloorCur = bidFloorCur;
        return this;
    }

    public BidRequest setS2s_return_floor_price(boolean returnFloorPrice) {
        this.s2s_return_floor_price = returnFloorPrice;
        return this;
    }

    public BidRequest setMaterialType(int materialType) {
        this.materialType = materialType;
        return this;
    }

    public BidRequest setOpenRtb(int openRtb) {
        this.openRtb = openRtb;
        return this;
    }

    public BidRequest setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public BidRequest setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
        return this;
    }

    public String getPlatId() {
        return platId;
    }

    public String getAdzTag() {
        return adzTag;
    }

    public double getBidFloor() {
        return bidFloor;
    }
}

/*
 * Holds one answered bid: price, notice URLs and creative payload, readable through getters only.
 * Strings start empty and the price at zero.
 */
package bidding;

/**
 * One bid the remote auction answered: price, notice urls and the creative payload.
 */
public class BidResult {
    private String platformId = "";
    private String bidId = "";
    private double price;
    private String nurl = "";
    private String lurl = "";
    private String burl = "";
    private String adm = "";
    private String payLoad = "";

    public String getPlatformId() {
        return platformId;
    }

    public String getBidId() {
        return bidId;
    }

    public double getPrice() {
        return price;
    }

    public String getNurl() {
        return nurl;
    }

    public String getLurl() {
        return lurl;
    }

    public String getBurl() {
        return burl;
    }

    public String getAdm() {
        return adm;
    }

    public String getPayLoad() {
        return payLoad;
    }
}

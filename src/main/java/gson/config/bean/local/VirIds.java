package gson.config.bean.local;

/**
 * A child placement inside a mediation unit (or a platform-blocked id).
 */
public class VirIds {
    private String virId = "";
    private int platformId;
    private int adzPlat;
    private int bidding;
    private int showTimeOut = 2;

    public String getVirId() {
        return virId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getAdzPlat() {
        return adzPlat;
    }

    public int getBidding() {
        return bidding;
    }

    public int getShowTimeOut() {
        return showTimeOut;
    }
}

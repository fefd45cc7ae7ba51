package gson.config.bean.local;

/**
 * An interstitial interval by game level: levels (ecpmEpFrom, ecpmEpto] show every intervalTime
 * seconds.
 */
public class ItstShowIntervalRange {
    private String ecpmEpFrom;
    private String ecpmEpto;
    private String intervalTime;

    public String getEcpmEpFrom() {
        return ecpmEpFrom;
    }

    public String getEcpmEpto() {
        return ecpmEpto;
    }

    public String getIntervalTime() {
        return intervalTime;
    }
}

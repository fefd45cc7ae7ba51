package gson.config.bean.local;

/**
 * A penalty range of the interstitial cooldown: points from start to end (open when null) add
 * coolingTime seconds.
 */
public class Times {
    private String start;
    private String end;
    private int coolingTime;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getCoolingTime() {
        return coolingTime;
    }
}

/*
 * Keeps one shared table of thirty backoff tiers. Each tier pairs a threshold with a level from 1
 * to 30, and thresholds rise with the level. Callers get the single instance from getInstance and
 * then read the list from getTiers. The list is built on the first getTiers call. Every later call
 * returns that same list object, so a change one caller makes to it is seen by all callers.
 */
package app.ads.bridge;

import java.util.ArrayList;

public class BackoffTable {
    //单例
    private static final BackoffTable instance = new BackoffTable();
    /**
     * Stays null until the first getTiers call fills it.
     */
    private ArrayList<BackoffTier> tiers;

    // 获取单例实例
    public static BackoffTable getInstance() {
        return instance;
    }

    public ArrayList<BackoffTier> getTiers() {
        // Once built, the existing list is returned, so the tiers are added only once.
        if (tiers != null) {
            return tiers;
        }
        // Levels run 1 to 30 and thresholds rise strictly with them; for example threshold 60
        // gives level 8 and 300 gives level 10. Code that searches the list can rely on this
        // ascending order.
        tiers = new ArrayList<BackoffTier>(30);
        tiers.add(new BackoffTier(1, 1));
        tiers.add(new BackoffTier(5, 2));
        tiers.add(new BackoffTier(10, 3));
        tiers.add(new BackoffTier(15, 4));

        tiers.add(new BackoffTier(20, 5));
        tiers.add(new BackoffTier(30, 6));
        tiers.add(new BackoffTier(40, 7));
        tiers.add(new BackoffTier(60, 8));

        tiers.add(new BackoffTier(120, 9));
        tiers.add(new BackoffTier(300, 10));
        tiers.add(new BackoffTier(600, 11));
        tiers.add(new BackoffTier(900, 12));
        tiers.add(new BackoffTier(1200, 13));

        tiers.add(new BackoffTier(1500, 14));
        tiers.add(new BackoffTier(1800, 15));
        tiers.add(new BackoffTier(2400, 16));
        tiers.add(new BackoffTier(3000, 17));
        tiers.add(new BackoffTier(3600, 18));
        tiers.add(new BackoffTier(4200, 19));

        tiers.add(new BackoffTier(5400, 20));
        tiers.add(new BackoffTier(6600, 21));
        tiers.add(new BackoffTier(7800, 22));
        tiers.add(new BackoffTier(9000, 23));

        tiers.add(new BackoffTier(12000, 24));
        tiers.add(new BackoffTier(15000, 25));
        tiers.add(new BackoffTier(18000, 26));
        tiers.add(new BackoffTier(21000, 27));
        tiers.add(new BackoffTier(24000, 28));
        tiers.add(new BackoffTier(27000, 29));
        tiers.add(new BackoffTier(30000, 30));
        return tiers;
    }
}

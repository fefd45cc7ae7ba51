package app.device;

import com.common.common.utils.DebugFlags;
import com.common.device.DeviceTier;

import java.util.EnumSet;

/**
 * Device Tier Manager
 * <p>
 * Responsible for computing and caching the device tier mask.
 */
public class DeviceTierManager {

    private static final String[] tierConfigKeys = {"tierGateEnable", "tierAvailLowMB", "tierAnrHistoryThreshold", "tierPolicyMemLt1G", "tierPolicyMem12G", "tierPolicyMem23G", "tierPolicyMem34G", "tierPolicyMemGt4G", "tierPolicyModelAnr8", "tierPolicyModelAnr3", "tierPolicyAvailLow", "tierPolicyAnrHistory", "tierModelSetAnr8", "tierModelSetAnr3"};

    /**
     * Singleton Holder for lazy initialization
     */
    private static class Holder {
        /**
         * The JVM builds this on the first getInstance call, once, without explicit locking.
         */
        private static final DeviceTierManager INSTANCE = new DeviceTierManager();
    }

    /**
     * Get the singleton instance
     */
    public static DeviceTierManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final Object LOCK = new Object();

    private volatile boolean computed = false;
    private volatile int tierMask = 0; // bits: 1 = BANNER, 2 = INTER, 4 = ALL
    private volatile EnumSet<DeviceTier> tiers = EnumSet.noneOf(DeviceTier.class);

    private static String describeMask(int mask) {
        if (mask == 0) return "0(NONE)";
        StringBuilder sb = new StringBuilder();
        sb.append(mask).append('(');
        if ((mask & 4) != 0) sb.append("ALL+");
        if ((mask & 1) != 0) sb.append("BANNER+");
        if ((mask & 2) != 0) sb.append("INTER+");
        // Drops the trailing '+'; e.g. mask 5 gives "5(ALL+BANNER)" and mask 2 gives "2(INTER)".
        sb.setLength(sb.length() - 1);
        return sb.append(')').toString();
    }

    /**
     * Public method to retrieve descriptive tier string for external usage
     *
     * @return Description string of marked tiers
     */
    public String getTiers() {
        // Nothing here fills the set, so this returns "[]".
        return tiers.toString();
    }

    /**
     * Tiering is disabled for this project: caches an empty mask once.
     */
    public synchronized void computeAndCache() {
        // Runs at most once; later calls only log the cached mask.
        if (computed) {
            DebugFlags.log("DeviceTierManager", "computeAndCache already done, skip. mask=" + describeMask(tierMask));
            return;
        }
        // Mask stays 0, so every has* check returns false.
        this.tierMask = 0;
        // Set after the mask so a reader that sees computed true also sees mask 0.
        this.computed = true;
        DebugFlags.log("DeviceTierManager", "DeviceTierConstant.ENABLE=false, tier not enabled for this project");
    }

    /**
     * @return True if ALL or BANNER tier mask is set
     */
    public boolean hasAllOrBanner() {
        // ALL (bit 4) also counts as BANNER; e.g. mask 4 returns true.
        return (tierMask & 4) != 0 || (tierMask & 1) != 0;
    }

    /**
     * @return True if ALL or INTER tier mask is set
     */

    public boolean hasAllOrInter() {
        // ALL (bit 4) also counts as INTER; e.g. mask 4 or 2 returns true.
        return (tierMask & 4) != 0 || (tierMask & 2) != 0;
    }

    public int getTierMask() {
        return tierMask;
    }

    /**
     * @return True if ALL tier mask is set
     */
    public boolean hasAll() {
        return (tierMask & 4) != 0;
    }

    private DeviceTierManager() {
        // Disallow external instantiation
    }
}

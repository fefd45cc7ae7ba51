/*
 * Keeps a running total of ad revenue in shared preferences, adding each positive amount under one
 * key.
 */
package tracking;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * The ad revenue the user has earned so far, in USD, across launches.
 */
public class RevenueRecordHolder {
    private static final String KEY = "ads_total_revenue";
    private static final RevenueRecordHolder instance = new RevenueRecordHolder();

    public static RevenueRecordHolder getInstance() {
        return instance;
    }

    public synchronized void addRevenue(double revenue) {
        // Zero and negative amounts are ignored.
        if (revenue <= 0) {
            return;
        }
        // The double is stored as its long bit pattern. With no saved value the default is the
        // bits of 0.0, so a first call with 0.25 stores 0.25. Synchronization keeps this read and
        // write together.
        double total = Double.longBitsToDouble(SharedPreferencesUtil.getInstance().getLong(KEY, Double.doubleToLongBits(0))) + revenue;
        SharedPreferencesUtil.getInstance().setLong(KEY, Double.doubleToLongBits(total));
    }
}

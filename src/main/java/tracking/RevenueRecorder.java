/*
 * Reports one ad_impression_revenue event per paid impression, tagged with mediation "admob" or
 * "max" and the adzCode. The two public methods differ only in that tag.
 */
package tracking;

import com.common.common.utils.AppInitHelper;

import java.util.HashMap;

/**
 * Tracks each paid impression of the mediations (AdMob, MAX) as its own event.
 */
public class RevenueRecorder {
    private static final RevenueRecorder instance = new RevenueRecorder();

    public static RevenueRecorder getInstance() {
        return instance;
    }

    public void trackAdmobRevenue(double revenue, String adzCode) {
        track("admob", revenue, adzCode);
    }

    public void trackMaxRevenue(double revenue, String adzCode) {
        track("max", revenue, adzCode);
    }

    private void track(String mediation, double revenue, String adzCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mediation", mediation);
        params.put("revenue", revenue);
        params.put("adzCode", adzCode);
        AppInitHelper.reportEvent("ad_impression_revenue", params, 1);
    }
}

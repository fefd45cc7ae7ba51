/*
 * Builds event parameter maps for an ad's revenue and for a purchase price, and sends them through
 * AppInitHelper.reportEvent as ad_revenue and pay_revenue.
 */
package sdk.bridge;

import com.common.common.utils.AppInitHelper;

import java.util.HashMap;

/**
 * Revenue events for the attribution side: each paid ad impression, and each purchase price.
 */
public class RevenueReporter {
    private static final RevenueReporter instance = new RevenueReporter();

    public static RevenueReporter getInstance() {
        return instance;
    }

    public void reportRevenue(float revenue, int platId, String adzCode, String className, int precisionType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("revenue", revenue);
        params.put("platId", platId);
        params.put("adzCode", adzCode);
        params.put("className", className);
        params.put("precisionType", precisionType);
        // The currency field is fixed to USD for every call.
        params.put("currency", "USD");
        AppInitHelper.reportEvent("ad_revenue", params, 1);
    }

    public void reportPrice(double price) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("price", price);
        AppInitHelper.reportEvent("pay_revenue", params, 1);
    }
}

package com.jh.report;

import android.text.TextUtils;

import com.jh.sdk.AdzManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lorveno.AdzInfo;

/**
 * Child reports of the networks that serve through AdMob. A show whose child is not yet known keeps
 * its price by slot until the child's show report names it.
 */
public class ReportManager3 extends ChildReportManager {
    private static volatile ReportManager3 instance;
    private final Map<String, String> showIds = new ConcurrentHashMap<>();
    private final Map<String, String> showPrices = new ConcurrentHashMap<>();

    public static ReportManager3 getInstance() {
        if (instance == null) {
            synchronized (ReportManager3.class) {
                if (instance == null) {
                    instance = new ReportManager3();
                }
            }
        }
        return instance;
    }

    @Override
    protected Map<String, AdzInfo> getChildConfigs() {
        return AdzManager.getInstance().admobChildConfigs;
    }

    @Override
    public void reportShowAd(String childId, String creativeId, String unionId) {
        super.reportShowAd(childId, creativeId, unionId);
        AdzInfo info = getChildConfig(childId, unionId);
        if (info == null) {
            return;
        }
        showIds.put(info.adzId, childId);
        String price = showPrices.remove(info.adzId);
        if (price != null) {
            reportPrice(childId, price, unionId);
        }
    }

    /**
     * The child placement last shown in the slot.
     */
    public String getShowIdValue(String adzId) {
        String showId = TextUtils.isEmpty(adzId) ? null : showIds.get(adzId);
        return showId == null ? "" : showId;
    }

    public void saveShowPrice(String adzId, String price) {
        if (!TextUtils.isEmpty(adzId)) {
            showPrices.put(adzId, price);
        }
    }
}

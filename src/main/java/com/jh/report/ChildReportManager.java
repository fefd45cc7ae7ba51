/*
 * Builds one report per child event. Each public report method resolves the child's AdzInfo,
 * copies its slot fields into a map, adds event extras and an upType code, and sends the map
 * through GameParamProvider. Subclasses supply the mediation's own child map. Three concurrent
 * maps carry state between calls: creative ids, the last filling child of each unit, and a pending
 * auction result that the next show report uses once. An event whose child resolves to no config
 * is dropped without a report.
 */
package com.jh.report;

import android.text.TextUtils;

import com.ads.utils.AdsUtil;
import com.common.common.utils.PriceFormatter;
import com.jh.sdk.AdzManager;
import com.jh.sdk.GameParamProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lorveno.AdzInfo;

/**
 * Reports the events of a network that served through a mediation (MAX, AdMob, LevelPlay) under
 * the child placement's own config: the child is found by its placement id within the mediation
 * unit (AdzManager's vir-id configs), else the unit's stand-in entry (platform 404) is used.
 */
public abstract class ChildReportManager {
    /**
     * Keyed by child id. The value is the latest non-empty creative id seen for that child.
     */
    private final Map<String, String> creativeIds = new ConcurrentHashMap<>();
    /**
     * Keyed by union id. The value is the child whose load last succeeded in that unit.
     */
    private final Map<String, AdzInfo> loadChildConfigs = new ConcurrentHashMap<>();
    /**
     * Keyed by child id. The value is "price_losePrice_losePlat" text, removed by the first show
     * report after it is saved.
     */
    private final Map<String, String> biddingPrices = new ConcurrentHashMap<>();

    /**
     * The mediation's own child configs, by vir-id key.
     */
    protected abstract Map<String, AdzInfo> getChildConfigs();

    /**
     * Lookup order: first AdzManager's config for the union and child, then the subclass map by
     * child id, then errorMainConfigs under the union id written twice ("u1" gives "u1u1"). An
     * empty child id returns null at once, so no report is sent.
     */
    protected AdzInfo getChildConfig(String childId, String unionId) {
        if (TextUtils.isEmpty(childId)) {
            return null;
        }
        AdzInfo info = AdzManager.getInstance().getChildConfig(unionId, childId);
        if (info == null) {
            info = getChildConfigs().get(childId);
        }
        if (info == null && !TextUtils.isEmpty(unionId)) {
            info = AdzManager.getInstance().errorMainConfigs.get(unionId + unionId);
        }
        return info;
    }

    private void report(String childId, String unionId, int upType, HashMap<String, Object> extra) {
        AdzInfo info = getChildConfig(childId, unionId);
        if (info == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("adzId", info.adzId);
        map.put("adzCode", info.adzCode);
        map.put("adzType", info.adzType);
        map.put("jhType", info.adzUnionType);
        map.put("setId", info.setId);
        map.put("flowGroupId", info.flowGroupId);
        map.put("rotaId", info.rotaId);
        map.put("platformId", info.platformId);
        map.put("pPlatId", info.pPlatId);
        map.put("adzPlat", info.adzPlat);
        // Every report sets isSubPlat to 1 and virId to the child id.
        map.put("isSubPlat", 1);
        map.put("virId", childId);
        // Extras are copied after the slot fields but before upType. An extra can therefore
        // override a slot field but never upType.
        if (extra != null) {
            map.putAll(extra);
        }
        map.put("upType", upType);
        AdsUtil.getInstance().updateSceneAdzCode(map, upType, info.adzCode);
        GameParamProvider.getInstance().reportEventSever(map);
    }

    private HashMap<String, Object> error(int code, String msg) {
        HashMap<String, Object> extra = new HashMap<>();
        // The code is sent as text, so 3 becomes "3".
        extra.put("error_code", code + "");
        extra.put("error_msg", msg);
        return extra;
    }

    public void reportRequestAd(String childId, String unionId) {
        report(childId, unionId, 1, null);
    }

    public void reportRequestAdScucess(String childId, String unionId) {
        AdzInfo info = getChildConfig(childId, unionId);
        // The filling child is recorded before upType 2 is reported. An unknown child or an empty
        // union id leaves the previous entry in place.
        if (info != null && !TextUtils.isEmpty(unionId)) {
            loadChildConfigs.put(unionId, info);
        }
        report(childId, unionId, 2, null);
    }

    public void reportRequestAdScucess(String childId, String creativeId, String unionId) {
        saveCreativeId(childId, creativeId);
        reportRequestAdScucess(childId, unionId);
    }

    public void reportRequestAdError(String childId, int code, String msg, String unionId) {
        report(childId, unionId, 23, error(code, msg));
    }

    public void reportShowAd(String childId, String creativeId, String unionId) {
        saveCreativeId(childId, creativeId);
        HashMap<String, Object> extra = new HashMap<>();
        // Read back after saving, so a show with no creative id still carries one saved by an
        // earlier success, click or price report.
        String savedCreativeId = creativeIds.get(childId);
        if (!TextUtils.isEmpty(savedCreativeId)) {
            extra.put("creative_id_third", savedCreativeId);
        }
        // remove rather than get, so the auction result goes out with this one show only.
        String biddingPrice = biddingPrices.remove(childId);
        if (biddingPrice != null) {
            extra.put("bidding", biddingPrice);
        }
        report(childId, unionId, 3, extra);
    }

    public void reportShowAdAdError(String childId, int code, String msg, String unionId) {
        report(childId, unionId, 26, error(code, msg));
    }

    public void reportClickAd(String childId, String creativeId, String unionId) {
        saveCreativeId(childId, creativeId);
        report(childId, unionId, 4, null);
    }

    public void reportCloseAd(String childId, String unionId) {
        report(childId, unionId, 13, null);
    }

    public void reportVideoCompleted(String childId, String unionId) {
        report(childId, unionId, 16, null);
    }

    public void postShowTimeOut(String childId, String unionId) {
        report(childId, unionId, 24, null);
    }

    /**
     * The price of a child's show, in micros as text.
     */
    public void reportPrice(String childId, String price, String unionId) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("showPrice", PriceFormatter.parsePrice(price));
        extra.put("priceType", 1);
        String creativeId = creativeIds.get(childId);
        // Sent as "UNKNOWN" when no creative id has been saved for the child.
        extra.put("creative_id_third", TextUtils.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
        report(childId, unionId, 22, extra);
    }

    public void reportPrice(String childId, String price, String unionId, String creativeId) {
        saveCreativeId(childId, creativeId);
        reportPrice(childId, price, unionId);
    }

    /**
     * The outcome of the auction the child won, sent with its next show report.
     */
    public void saveBiddingPrice(String childId, double price, double losePrice, String losePlat) {
        if (!TextUtils.isEmpty(childId)) {
            // For example, price 1.5, losePrice 0.8 and losePlat "x" give "1.5_0.8_x". A null
            // losePlat leaves the last part empty.
            biddingPrices.put(childId, price + "_" + losePrice + "_" + (losePlat == null ? "" : losePlat));
        }
    }

    public String getCreativeId(String childId) {
        String creativeId = TextUtils.isEmpty(childId) ? null : creativeIds.get(childId);
        // Returns an empty string, never null, when the child id is empty or nothing is saved.
        return creativeId == null ? "" : creativeId;
    }

    public void cleanCreativeId(String childId) {
        if (!TextUtils.isEmpty(childId)) {
            creativeIds.remove(childId);
        }
    }

    /**
     * The child that filled the unit's last load.
     */
    public AdzInfo getLoadChildConfig(String unionId) {
        return TextUtils.isEmpty(unionId) ? null : loadChildConfigs.get(unionId);
    }

    private void saveCreativeId(String childId, String creativeId) {
        // Empty creative ids are ignored, so they never overwrite a saved one.
        if (!TextUtils.isEmpty(childId) && !TextUtils.isEmpty(creativeId)) {
            creativeIds.put(childId, creativeId);
        }
    }
}

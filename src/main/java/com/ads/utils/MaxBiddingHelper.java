package com.ads.utils;

import android.text.TextUtils;

import com.jh.sdk.AdzManager;

import java.util.HashMap;

import lorveno.AdzBaseConfig;
import lorveno.AdzInfo;

/**
 * Finds which configured child a mediation fill came from: the id its events are reported under,
 * and the child's config.
 */
public class MaxBiddingHelper {
    private static final MaxBiddingHelper instance = new MaxBiddingHelper();

    public static MaxBiddingHelper getInstance() {
        return instance;
    }

    /**
     * A fill of MAX's own network is reported under the MAX unit; any other under the child's
     * placement, keyed like the config keys it (LocalConfigManager.getVirIdKey).
     */
    public String getMaxBiddingReportPid(String networkName, String networkPlacement, AdzBaseConfig config, String unitId, boolean isBidding) {
        if (MaxNetworkUtils.isMaxMainNetWorkName(networkName) || TextUtils.isEmpty(networkPlacement)) {
            return unitId;
        }
        return childKey(networkPlacement, unitId, config);
    }

    public AdzInfo getMaxVirIdsByUnitid(String childId, String unitId) {
        return findChild(childId, unitId, AdzManager.getInstance().maxChildConfigs);
    }

    public String getIrsBiddingReportPid(String networkName, String instanceId, AdzBaseConfig config, String unitId, boolean isBidding) {
        if (MaxNetworkUtils.isLevelPlayMainNetworkName(networkName) || TextUtils.isEmpty(instanceId)) {
            return unitId;
        }
        return childKey(instanceId, unitId, config);
    }

    public AdzInfo getIrsVirIdsByUnitid(String childId, String unitId) {
        return findChild(childId, unitId, AdzManager.getInstance().ironsourceChildConfigs);
    }

    /**
     * Reports of a child go out under the child's platform, with the mediation as parent.
     */
    public static void setChildParam(HashMap<String, Object> params, AdzInfo child, int pPlatId, int mediationType) {
        if (params == null || child == null) {
            return;
        }
        params.put("platformId", child.platformId);
        params.put("adzPlat", child.adzPlat);
        params.put("pPlatId", pPlatId);
        params.put("isSubPlat", 1);
        params.put("mediationType", mediationType);
    }

    private String childKey(String placement, String unitId, AdzBaseConfig config) {
        if (AdzManager.getInstance().getChildConfig(unitId, placement) == null && config != null
                && AdzManager.getInstance().getChildConfig(unitId, placement + config.adzType) != null) {
            return placement + config.adzType;
        }
        return placement;
    }

    private AdzInfo findChild(String childId, String unitId, java.util.Map<String, AdzInfo> childConfigs) {
        if (TextUtils.isEmpty(childId)) {
            return null;
        }
        AdzInfo info = AdzManager.getInstance().getChildConfig(unitId, childId);
        return info != null ? info : childConfigs.get(childId);
    }
}

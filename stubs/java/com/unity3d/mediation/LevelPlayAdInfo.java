// Stand-in for Unity LevelPlay's (ironSource) loaded-ad info: the network instance that filled and the
// revenue of one impression.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adFormat;
    private final String adNetwork;
    private final String instanceId;
    private final String instanceName;
    private final double revenue;
    private final String creativeId;

    public LevelPlayAdInfo(String adFormat, String adNetwork, String instanceId, String instanceName,
                           double revenue, String creativeId) {
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo{" + adFormat + ", " + adNetwork + ", " + instanceId + ", revenue=" + revenue + "}";
    }
}

// Stand-in for Unity LevelPlay's (ironSource) impression data: ad unit, network, revenue and its precision.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String mediationAdUnitId;
    private final String adNetwork;
    private final double revenue;
    private final String precision;

    public LevelPlayImpressionData(String mediationAdUnitId, String adNetwork, double revenue, String precision) {
        this.mediationAdUnitId = mediationAdUnitId;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getMediationAdUnitId() {
        return mediationAdUnitId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }

    @Override
    public String toString() {
        return "LevelPlayImpressionData{" + adNetwork + ", revenue=" + revenue + ", " + precision + "}";
    }
}

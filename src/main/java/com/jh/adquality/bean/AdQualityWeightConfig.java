package com.jh.adquality.bean;

import java.util.List;

/**
 * A slot's ad quality config (adQualityWeightConfig, JSON): the monitor window in minutes, which
 * monitors are on, and the weight each abnormal-rate range gives the eCPM.
 */
public class AdQualityWeightConfig {
    public double monitorWindowValue;
    public List<MonitorRule> monitorRules;
    public List<DegradeRule> degradeRules;

    public static class MonitorRule {
        public String ruleKey;
        public boolean enabled;
    }

    public static class DegradeRule {
        public Double abnormalRateFrom;
        public Double abnormalRateTo;
        public double qualityWeightPercent;
    }
}

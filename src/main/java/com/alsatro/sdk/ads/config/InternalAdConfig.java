package com.alsatro.sdk.ads.config;

/**
 * The ad request config a mediation adapter builds: the placement's code id and the mediation the
 * request came through (its ad source).
 */
public class InternalAdConfig extends BXAdConfig {

    public static InternalAdConfig create(String codeId, String source) {
        InternalAdConfig config = new InternalAdConfig();
        config.setCodeId(codeId);
        config.setAdSource(source);
        return config;
    }
}

package com.ads.utils;

import com.common.common.AppConfig2;

/**
 * The custom GDPR setting the online config gives ("gdpr_custom"), logged by the init managers.
 */
public class GdprSettings {
    private static final GdprSettings instance = new GdprSettings();

    public static GdprSettings getInstance() {
        return instance;
    }

    public String getGDPRCustom() {
        return AppConfig2.getOnlineConfigParams("gdpr_custom");
    }
}

/*
 * Install referrer contract: init, UTM source getter, and events with an int id and a map.
 */
package com.common.route.installreferrer;

import android.content.Context;

import java.util.HashMap;

/**
 * 安装来源
 */
public interface InstallReferrerProvider {

    String getAdsUtmSource();

    void initInstallReferrer();

    void onEvent(Context context, int event, HashMap<String, Object> map);
}

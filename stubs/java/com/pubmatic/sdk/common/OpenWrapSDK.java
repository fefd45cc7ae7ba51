// Stand-in for PubMatic OpenWrap's SDK entry: the application info and initialization, which
// succeeds on the main looper.
package com.pubmatic.sdk.common;

import android.content.Context;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

import stub.ads.StubAds;

public class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;

    public static String getVersion() {
        return "4.3.0";
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static void initialize(Context context, OpenWrapSDKConfig config, OpenWrapSDKInitializer.Listener listener) {
        StubAds.post(listener::onSuccess);
    }
}

// Stand-in for AppLovin's SDK object (AppLovin MAX): one per application; it needs no set-up, so it
// is initialized as soon as it exists.
package com.applovin.sdk;

import android.content.Context;

import stub.ads.StubAdActivity;

public class AppLovinSdk {
    public static final String VERSION = "13.0.0-stub";

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public boolean isInitialized() {
        return true;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Opens the debugger screen (a plain screen naming it). */
    public void showMediationDebugger() {
        StubAdActivity.show(context, "MAX mediation debugger", null);
    }
}

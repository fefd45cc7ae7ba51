// Stand-in for LINE's FiveAd SDK entry: initialization with the app's configuration.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAdConfig config;

    public static void initialize(Context context, FiveAdConfig adConfig) {
        config = adConfig;
    }
}

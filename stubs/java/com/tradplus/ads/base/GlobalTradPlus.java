// Stand-in for TradPlus' global state: the activity the mediation shows ads in.
package com.tradplus.ads.base;

import android.app.Activity;

public class GlobalTradPlus {
    private static final GlobalTradPlus INSTANCE = new GlobalTradPlus();

    private Activity activity;

    public static GlobalTradPlus getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }
}

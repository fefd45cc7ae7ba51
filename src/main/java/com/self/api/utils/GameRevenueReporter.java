package com.self.api.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.StoreNavigator;

import java.util.HashMap;

/**
 * The game's own ads lead to the store: the page of the app the ad names ("pkg"), else this app's.
 */
public class GameRevenueReporter {
    private static final GameRevenueReporter instance = new GameRevenueReporter();

    public static GameRevenueReporter getInstance() {
        return instance;
    }

    public void goToMarket(Context context, HashMap<String, String> params) {
        if (!(context instanceof Activity)) {
            return;
        }
        String pkg = params == null ? null : params.get("pkg");
        StoreNavigator.openAppPage((Activity) context, "", TextUtils.isEmpty(pkg) ? context.getPackageName() : pkg, false);
    }
}

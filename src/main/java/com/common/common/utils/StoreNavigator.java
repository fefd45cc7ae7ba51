/*
 * Opens a store listing in two tries: first the market scheme for a store app, then the same
 * Intent pointed at the web listing.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开应用商店页面：商店应用打不开时用网页
 */
public class StoreNavigator {

    public static void openOwnStorePage(Activity activity) {
        openAppPage(activity, "", activity.getPackageName(), false);
    }

    public static void openAppPage(Activity activity, String page, String packageName, boolean newTask) {
        // A null or empty page falls back to packageName, which is how openOwnStorePage, passing
        // "", opens the app's own listing.
        String target = page == null || page.isEmpty() ? packageName : page;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same Intent, flags included, is reused with the web URL so a browser can take it
            // when no app handles the market scheme; if neither starts, only a warning is logged.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + target));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                DebugFlags.warn("COM-StoreNavigator", "no store or browser");
            }
        }
    }
}

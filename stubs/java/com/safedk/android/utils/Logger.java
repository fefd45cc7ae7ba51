// Stand-in for SafeDK's logger (the calls AppLovin's build plugin weaves in).
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

/*
 * Stores values as strings in a private SharedPreferences file obtained from the application
 * context.
 */
package app.tiktok.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsKeyStore {
    public PrefsKeyStore(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            // If this fails, prefs stays null, so put does nothing and get returns "".
            prefs = appContext.getSharedPreferences("com.tiktok.sdk.keystore", Context.MODE_PRIVATE);
        } catch (Throwable ignored){
            // do not crash the app
        }
    }

    public void put(String key, Object value) {
        if (prefs == null) return;

        // Any value is stored as its toString() text, and apply() writes it asynchronously.
        prefs.edit().putString(key, value.toString()).apply();
    }

    public String get(String key) {
        if (prefs == null) return "";

        // A missing key gives null, unlike the "" returned when prefs are unavailable.
        return prefs.getString(key, null);
    }

    private SharedPreferences prefs = null;
}

/*
 * Stand-in for Google's User Messaging Platform (consent), which cannot be had. Whether the user
 * is where consent is asked for comes from the system property stub.ump.eea (true/false, default
 * true). There the consent form is a plain dialog with "Consent" and "Do not consent"; the answer
 * is stored as the TCF purpose-consents string in the app's default preferences under the key the
 * app reads ("1111111111" or "0"), and the form is not shown again once answered (the privacy
 * options form always shows).
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    static final String PURPOSES_KEY = "IABTCF_PurposeConsents";

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.get(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = ConsentInformation.get(activity);
        if (info.isConsentFormAvailable() && !prefs(activity).contains(PURPOSES_KEY)) {
            showForm(activity, listener);
        } else {
            activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (!ConsentInformation.get(activity).isConsentFormAvailable()) {
            listener.onConsentFormDismissed(new FormError(2, "Privacy options form is not required."));
            return;
        }
        showForm(activity, listener);
    }

    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app asks for your consent to use your personal data.")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> answer(activity, "1111111111", listener))
                .setNegativeButton("Do not consent", (d, w) -> answer(activity, "0", listener))
                .show());
    }

    private static void answer(Activity activity, String purposes, ConsentForm.OnConsentFormDismissedListener listener) {
        prefs(activity).edit().putString(PURPOSES_KEY, purposes).apply();
        listener.onConsentFormDismissed(null);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

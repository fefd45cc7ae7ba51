// Stand-in for BidMachine's SDK entry: privacy flags and initialization, which completes on the main
// looper.
package io.bidmachine;

import android.content.Context;

import stub.ads.StubAds;

public class BidMachine {
    public static final String VERSION = "3.1.1";

    /**
     * These are only stored here; the real SDK sends these privacy flags with its requests.
     */
    private static boolean subjectToGdpr;
    private static boolean consentStatus;
    private static boolean coppa;

    public static void initialize(Context context, String sellerId, InitializationCallback callback) {
        StubAds.post(() -> {
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    public static void setSubjectToGDPR(boolean subject) {
        subjectToGdpr = subject;
    }

    public static void setConsentStatus(boolean consent) {
        consentStatus = consent;
    }

    public static void setCoppa(boolean value) {
        coppa = value;
    }
}

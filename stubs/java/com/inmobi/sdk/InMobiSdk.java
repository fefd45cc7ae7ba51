// Stand-in for InMobi's SDK entry: init with the account id answers on the main looper with no error,
// or an error when the id is empty.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

import stub.ads.StubAds;

public class InMobiSdk {
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        StubAds.post(() -> listener.onInitializationComplete(accountId == null || accountId.isEmpty()
                ? new Error("Account id is missing") : null));
    }
}

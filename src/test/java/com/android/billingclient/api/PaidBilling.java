/*
 * Test code only: Play Billing that pays, a Robolectric shadow of the billing stand-in (which answers
 * unpaid) for a test that needs a paid purchase (@Config(shadows = PaidBilling.class)). The flow
 * ends OK with a purchase whose Play order number the pay server stand-in then verifies as issued.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Set;

import stub.server.PayServerHandler;

@Implements(value = BillingClient.class, isInAndroidSdk = false)
public class PaidBilling {
    @RealObject
    private BillingClient client;

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase p = new Purchase(params.productDetailsParamsList.get(0).productDetails, params.obfuscatedAccountId, params.obfuscatedProfileId);
        ReflectionHelpers.<Set<String>>getStaticField(PayServerHandler.class, "ISSUED").add(p.getOrderId());
        new Handler(Looper.getMainLooper()).post(() -> client.listener.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(p)));
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}

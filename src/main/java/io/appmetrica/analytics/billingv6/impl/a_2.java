/*
 * On SafeRunnable execution, checks the stored BillingResult: a nonzero response code ends at once
 * with updater.e.onUpdateFinished(), and code 0 starts a purchase-history query for "inapp" and
 * then for "subs". Each type gets a new i_2 built from the updater's fields, added to updater.d.b
 * before use.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import io.appmetrica.analytics.coreutils.internal.executors.SafeRunnable;

import kotlin.collections.CollectionsKt;

public final class a_2 extends SafeRunnable {
    public a_2(b_2 updater, BillingResult billingResult) {
        super();
        a = updater;
        b = billingResult;
    }
    public final b_2 a;
    public final BillingResult b;
    @Override
    // io.appmetrica.analytics.coreutils.internal.executors.SafeRunnable
    public final void runSafety() {
        b_2 updater = a;
        BillingResult billingResult = b;

        if (billingResult.getResponseCode() != 0) {
            updater.e.onUpdateFinished();
        } else {
            for (String productType : CollectionsKt.listOf(new String[]{"inapp", "subs"})) {
                i_2 i = new i_2(updater.a, updater.b, updater.c, productType, updater.d, updater.e);
                d_2 d2 = updater.d;
                // The i_2 is added to updater.d.b in both the ready and the not-ready branch.
                d2.b.add(i);
                // Readiness is checked again for each type, so with both checks failing,
                // updater.d.a and onUpdateFinished each run twice.
                if (updater.b.isReady()) {
                    updater.b.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(), i);
                } else {
                    updater.d.a(i);
                    updater.e.onUpdateFinished();
                }
            }
        }
    }
}

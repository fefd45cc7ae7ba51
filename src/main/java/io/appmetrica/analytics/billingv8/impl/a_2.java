/*
 * On SafeRunnable execution, calls updater.e.onUpdateFinished() and stops if the BillingResult
 * code is nonzero or updater.b.isReady() is false. Otherwise it issues queryPurchasesAsync for
 * "inapp" and then "subs", each with a new i_2 built from the updater's fields and recorded in
 * updater.d.b before its query starts.
 */
package io.appmetrica.analytics.billingv8.impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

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
        b_2 updater = this.a;
        BillingResult billingResult = this.b;

        if (billingResult.getResponseCode() != 0) {
            updater.e.onUpdateFinished();
        } else if (!updater.b.isReady()) {
            updater.e.onUpdateFinished();
        } else {
            for (String productType : CollectionsKt.listOf(new String[]{"inapp", "subs"})) {
                i_2 i = new i_2(updater.a, updater.b, updater.c, productType, updater.d, updater.e);
                d_2 d2 = updater.d;
                d2.b.add(i);
                updater.b.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), i);
            }
        }
    }
}

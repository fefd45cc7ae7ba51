/*
 * Keeps an in-memory map of BillingInfo by productId in front of a BillingInfoStorage. The
 * constructor reads the saved first-inapp-check flag and the saved list, so storage is read once
 * per instance. After that, reads come from memory only. Each change (the first
 * markFirstInappCheckOccurred, or any update) rewrites storage with the full list of values and
 * the current flag, so storage always gets the whole set rather than a diff.
 */
package io.appmetrica.analytics.billingv8.impl;

import androidx.annotation.WorkerThread;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoStorage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class c_2 implements BillingInfoManager {
    public c_2(@NotNull BillingInfoStorage billingInfoStorage) {
        this.a = billingInfoStorage;
        // The flag is read before the list; both come from the storage passed in, which is also
        // kept for later saves.
        this.b = billingInfoStorage.isFirstInappCheckOccurred();
        Iterable<BillingInfo> billingInfo = this.a.getBillingInfo();
        LinkedHashMap LinkedHashMap = new LinkedHashMap();
        for (Object obj : billingInfo) {
            // If two stored entries share a productId, the later one wins, so the map may hold
            // fewer entries than the stored list.
            LinkedHashMap.put(((BillingInfo) obj).productId, obj);
        }
        this.c = LinkedHashMap;
    }
    public final BillingInfoStorage a;
    /**
     * Starts from the stored flag and only markFirstInappCheckOccurred changes it, always to true.
     */
    public boolean b;
    public final LinkedHashMap c;

    @Override // io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager
    @WorkerThread
    @Nullable
    public final BillingInfo get(@NotNull String productId) {
        // Reads memory only; a productId absent from both the stored list and later updates gives
        // null.
        return (BillingInfo) this.c.get(productId);
    }
    @Override // io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager
    @WorkerThread
    public final boolean isFirstInappCheckOccurred() {
        return this.b;
    }
    @Override // io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager
    @WorkerThread
    public final void markFirstInappCheckOccurred() {
        // Guarded so the write happens once: the first call flips b and saves, and later calls
        // find b true and return without touching storage.
        if (!this.b) {
            this.b = true;
            this.a.saveInfo(CollectionsKt.toList(this.c.values()), this.b);
        }
    }
    @Override // io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager
    @WorkerThread
    public final void update(@NotNull Map<String, ? extends BillingInfo> billingInfo) {
        // Each incoming entry is stored under its own productId field; the outer map's keys are
        // not used.
        Iterator<? extends BillingInfo> iterator2 = billingInfo.values().iterator();
        while (iterator2.hasNext()) {
            BillingInfo it = iterator2.next();
            this.c.put(it.productId, it);
        }
        // Saves the merged list even when the argument was empty, together with the current flag
        // unchanged.
        this.a.saveInfo(CollectionsKt.toList(this.c.values()), this.b);
    }
}

/*
 * Caches billing info in memory, keyed by productId, and writes it back to a BillingInfoStorage on
 * each change. The constructor loads the stored list and the first-inapp-check flag. get and
 * isFirstInappCheckOccurred read only the cached copies, while markFirstInappCheckOccurred and
 * update change them and then save the whole list together with the flag.
 */
package io.appmetrica.analytics.billingv6.impl;

import androidx.annotation.WorkerThread;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoStorage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class c_2 implements BillingInfoManager {
    public c_2(@NotNull BillingInfoStorage billingInfoStorage) {
        this.a = billingInfoStorage;
        this.b = billingInfoStorage.isFirstInappCheckOccurred();
        Iterable<BillingInfo> billingInfo = this.a.getBillingInfo();
        LinkedHashMap LinkedHashMap = new LinkedHashMap();
        for (Object obj : billingInfo) {
            // A later entry with the same productId replaces the earlier value, but the key keeps
            // its first position in the LinkedHashMap.
            LinkedHashMap.put(((BillingInfo) obj).productId, obj);
        }
        this.c = LinkedHashMap;
    }
    public final BillingInfoStorage a;
    /**
     * Not final because markFirstInappCheckOccurred sets it; it moves only from false to true.
     */
    public boolean b;
    public final LinkedHashMap c;

    @Override
    @WorkerThread
    @org.jetbrains.annotations.Nullable
    public final BillingInfo get(@NotNull String productId) {
        // Returns null for a productId that was never loaded or updated.
        return (BillingInfo) this.c.get(productId);
    }

    @Override
    @WorkerThread
    public final boolean isFirstInappCheckOccurred() {
        return this.b;
    }

    @Override
    @WorkerThread
    public final void markFirstInappCheckOccurred() {
        // Only the first call saves; after that b is true and later calls return with no write.
        if (!this.b) {
            this.b = true;
            this.a.saveInfo(CollectionsKt.toList(this.c.values()), this.b);
        }
    }

    @Override
    @WorkerThread
    public final void update(@NotNull Map<String, ? extends BillingInfo> billingInfo) {
        // Entries are merged, not replaced: products missing from the argument keep their old
        // entries, and an empty map still leads to a save of the unchanged list.
        Iterator<? extends BillingInfo> iterator2 = billingInfo.values().iterator();
        while (iterator2.hasNext()) {
            BillingInfo it = iterator2.next();
            this.c.put(it.productId, it);
        }
        this.a.saveInfo(CollectionsKt.toList(this.c.values()), this.b);
    }
}
